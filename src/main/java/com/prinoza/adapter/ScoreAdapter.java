/*
 * Renders one Score per row, showing the deducted amount, the deduction date and its reason in the
 * row layout's three text views.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Score;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter
{

    private final int resourceId;
    private List<Score> mScores;

    public ScoreAdapter(Context context, int resource, List<Score> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    public void setList(List<Score> list)
    {
        mScores = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // getItem serves from the list passed to the constructor, so the cast expects Score
        // elements there.
        Score score = (Score) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_value = (TextView) view.findViewById(R.id.TV_value);
        TextView TV_date = (TextView) view.findViewById(R.id.TV_date);
        TextView TV_reason = (TextView) view.findViewById(R.id.TV_reason);

        // Each field goes straight to setText with no formatting applied here.
        TV_value.setText(score.DeductScore);
        TV_date.setText(score.DeductDate);
        TV_reason.setText(score.DeductReason);
        return view;
    }
}
