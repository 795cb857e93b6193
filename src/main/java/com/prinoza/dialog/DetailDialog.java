/*
 * Shows one Record in a dialog. The constructor keeps the record. onCreate fills eight text views
 * from its fields, lists its visitors with DetailAdapter, and dismisses the dialog on the back
 * button. KkbaDetailDialog reuses all of this by supplying a Record it builds.
 */
package com.prinoza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.DetailAdapter;
import com.prinoza.bean.Record;

/**
 * A record's detail and its visitors, on the screen's layout of a record (hst_detail).
 */
public class DetailDialog extends Dialog {
    private final Record record;

    public DetailDialog(Context context, Record record) {
        super(context);
        this.record = record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hst_detail);
        // ids and texts are parallel: the i-th text goes into the i-th view, so add or reorder
        // entries in both arrays together.
        int[] ids = {R.id.TV_recordNo, R.id.TV_numOfPeople, R.id.TV_numOfCar, R.id.TV_reserveDate, R.id.TV_eeName,
                R.id.TV_eeCompany, R.id.TV_reason, R.id.TV_way};
        String[] texts = {record.RecordNo, record.NumOfPeople, record.NumOfCar, record.VisitDate, record.EE_name,
                record.EE_company, record.Reason, record.Way};
        for (int i = 0; i < ids.length; i++) ((TextView) findViewById(ids[i])).setText(texts[i]);
        ((ListView) findViewById(R.id.LV_detail)).setAdapter(new DetailAdapter(getContext(), R.layout.hst_detail_item, record.visitors));
        findViewById(R.id.IB_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
