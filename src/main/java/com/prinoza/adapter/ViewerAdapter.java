/*
 * Fills one list row per Visitor from the layout id passed to the constructor. Each row shows a
 * 1-based index, the name, the ID type text resolved through the context, and the ID number.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Visitor;

import java.util.List;

public class ViewerAdapter extends ArrayAdapter {
    private List<Visitor> mVisitors;
    private final int resourceId;

    public ViewerAdapter(Context context, int textViewResourceId, List<Visitor> objects) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
    }

    public void setList(List<Visitor> vis) {
        this.mVisitors = vis;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Visitor visitor = (Visitor) getItem(position);
        // Each call inflates a new row from the layout id stored at construction.
        View view = LayoutInflater.from(getContext()).inflate(this.resourceId, null);
        TextView tV_index = (TextView) view.findViewById(R.id.TV_index);
        TextView tV_name = (TextView) view.findViewById(R.id.TV_name);
        TextView tV_idType = (TextView) view.findViewById(R.id.TV_idType);
        TextView tv_idNum = (TextView) view.findViewById(R.id.TV_idNum);
        // Row numbers are 1-based, so position 0 shows "1".
        tV_index.setText(String.valueOf(position + 1));
        tV_name.setText(visitor.Name);
        // The ID type label comes from Visitor through the adapter's context.
        tV_idType.setText(visitor.getStrIdType(getContext()));
        tv_idNum.setText(visitor.IdNumber);
        return view;
    }
}
