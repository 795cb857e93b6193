/*
 * Renders one Recovery entry per row, copying its request number, request time, personnel count,
 * plate, location and status into the row's text views. It is display-only, with no click handling
 * and no state beyond the row layout id.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Recovery;

import java.util.List;

public class RecoveryAdapter extends ArrayAdapter
{

    private final int resourceId;

    public RecoveryAdapter(Context context, int resource, List<Recovery> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The raw ArrayAdapter returns Object, so this cast expects the constructor's list to hold
        // Recovery objects.
        Recovery recovery = (Recovery) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_recordNo = (TextView) view.findViewById(R.id.TV_recordNo);
        TextView TV_rsvCardStart = (TextView) view.findViewById(R.id.TV_rsvCardStart);
        TextView TV_numOfPeople = (TextView) view.findViewById(R.id.TV_numOfPeople);
        TextView TV_plateno = (TextView) view.findViewById(R.id.TV_plateno);
        TextView TV_RTLocation = (TextView) view.findViewById(R.id.TV_RTLocation);
        TextView TV_rsvCardStatus = (TextView) view.findViewById(R.id.TV_rsvCardStatus);

        // The record-number view shows ASKRtNo and the start view shows ASKTime, so view ids and
        // field names differ here.
        TV_recordNo.setText(recovery.ASKRtNo);
        TV_rsvCardStart.setText(recovery.ASKTime);
        TV_numOfPeople.setText(recovery.PersonnelNumber);
        TV_plateno.setText(recovery.PlateNo);
        TV_RTLocation.setText(recovery.RTLocation);
        TV_rsvCardStatus.setText(recovery.RTStatus);
        return view;
    }
}
