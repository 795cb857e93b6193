/*
 * Renders one Record per row: record number, pass, visit reason, the company, name and card id
 * fields, head and car counts, visit date and way. Rows are built on each call from the layout id
 * given at construction and have no click handling.
 */
package com.prinoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Record;

import java.util.List;

public class RecordAdapter extends ArrayAdapter
{

    private final int resourceId;

    public RecordAdapter(Context context, int resource, List<Record> object)
    {
        super(context, resource, object);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Naming the local after its type means Record below refers to this instance, not the
        // class, for the rest of the method.
        Record Record = (Record) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView TV_recordNo = (TextView) view.findViewById(R.id.TV_recordNo);
        TextView TV_numOfPass = (TextView) view.findViewById(R.id.TV_numOfPass);
        TextView hst_visit_reason = (TextView) view.findViewById(R.id.hst_visit_reason);
        TextView hst_company_name = (TextView) view.findViewById(R.id.hst_company_name);
        TextView hst_linkman = (TextView) view.findViewById(R.id.hst_linkman);
        TextView hst_contact = (TextView) view.findViewById(R.id.hst_contact);
        TextView TV_numOfPeople = (TextView) view.findViewById(R.id.TV_numOfPeople);
        TextView TV_numOfCar = (TextView) view.findViewById(R.id.TV_numOfCar);
        TextView TV_reserveTime = (TextView) view.findViewById(R.id.TV_reserveTime);
        TextView TV_way = (TextView) view.findViewById(R.id.TV_way);

        TV_recordNo.setText(Record.RecordNo);
        TV_numOfPeople.setText(Record.NumOfPeople);
        TV_numOfCar.setText(Record.NumOfCar);
        // The reserve-time view is filled from VisitDate and the contact view from EE_cardID; view
        // ids and bean fields do not share names, so a change on one side needs checking against
        // the other.
        TV_reserveTime.setText(Record.VisitDate);
        TV_numOfPass.setText(Record.Pass);
        hst_visit_reason.setText(Record.Reason);
        hst_company_name.setText(Record.EE_company);
        hst_linkman.setText(Record.EE_name);
        hst_contact.setText(Record.EE_cardID);
        TV_way.setText(Record.Way);
        return view;
    }
}
