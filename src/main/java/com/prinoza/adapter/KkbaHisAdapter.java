/*
 * Renders one RsvKkbaHis record per row, copying its record number, head count, visit date, reason
 * and way into the row layout's text views; no tinting or click handling is done.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RsvKkbaHis;

import java.util.List;

public class KkbaHisAdapter extends ArrayAdapter
{

    private final int resourceId;

    /**
     * The list is handed to ArrayAdapter, which serves getItem and getCount from it.
     */
    public KkbaHisAdapter(Context context, int resource, List<RsvKkbaHis> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The local shares its type's name, so inside this method RsvKkbaHis refers to the record,
        // and the field reads below go through this instance.
        RsvKkbaHis RsvKkbaHis = (RsvKkbaHis) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_recordNo = (TextView) view.findViewById(R.id.TV_recordNo);
        TextView hst_visit_reason = (TextView) view.findViewById(R.id.hst_visit_reason);
        TextView TV_numOfPeople = (TextView) view.findViewById(R.id.TV_numOfPeople);
        TextView TV_reserveTime = (TextView) view.findViewById(R.id.TV_reserveTime);
        TextView TV_way = (TextView) view.findViewById(R.id.TV_way);

        TV_recordNo.setText(RsvKkbaHis.RecordNo);
        TV_numOfPeople.setText(RsvKkbaHis.NumOfPeople);
        TV_reserveTime.setText(RsvKkbaHis.VisitDate);
        hst_visit_reason.setText(RsvKkbaHis.Reason);
        TV_way.setText(RsvKkbaHis.Way);
        return view;
    }
}
