/*
 * Shows an RsvKkbaHis through DetailDialog by copying its eight display fields and its visitors
 * into a new Record, which the superclass constructor takes.
 */
package com.prinoza.dialog;

import android.content.Context;

import com.prinoza.bean.Record;
import com.prinoza.bean.RsvKkbaHis;

/**
 * A card-opening record's detail and its visitors, shown as DetailDialog shows a record.
 */
public class KkbaDetailDialog extends DetailDialog {

    public KkbaDetailDialog(Context context, RsvKkbaHis history) {
        super(context, record(history));
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists; visitors is
     * the same list object, not a copy.
     */
    private static Record record(RsvKkbaHis history) {
        Record record = new Record();
        record.RecordNo = history.RecordNo;
        record.NumOfPeople = history.NumOfPeople;
        record.NumOfCar = history.NumOfCar;
        record.VisitDate = history.VisitDate;
        record.EE_name = history.EE_name;
        record.EE_company = history.EE_company;
        record.Reason = history.Reason;
        record.Way = history.Way;
        record.visitors = history.visitors;
        return record;
    }
}
