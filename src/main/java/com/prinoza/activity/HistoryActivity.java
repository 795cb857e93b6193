/*
 * Shows one month of request history. At start and after each month pick it checks the network,
 * then a worker thread fetches that month's records and decrypts the reply. A main-thread handler
 * parses the reply into the list or shows an error tip. Tapping a row turns off further row taps,
 * then either shows the record's detail dialog at once or first fetches and decrypts the detail on
 * another thread. The recAble and detailAble flags are set before each thread starts and cleared
 * by its handler or by onStop, so a late reply is dropped.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.RecordAdapter;
import com.prinoza.bean.Record;
import com.prinoza.dialog.DetailDialog;
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.util.DateTime;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    private ImageButton IB_back;
    private TextView TV_date, TV_totally, TV_tip;
    private ListView LV_hstRecord;

    private Calendar calendar = Calendar.getInstance();
    private int year, month;
    /**
     * recAble and detailAble mark that a list or detail request is still wanted; each handler acts
     * on a reply only while its flag is true and clears it, and onStop clears both.
     */
    private boolean
            recAble = false,
            detailAble = false;
    /**
     * Rebuilt from each list reply; ListView row positions index into it.
     */
    private List<Record> records;
    /**
     * The tapped record, read by the detail thread and filled in by the detail parse before the
     * dialog shows it.
     */
    private Record rec;
    private int index;
    private String[] idType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_history);

        initView();
        // Without a network no request starts and the error tip replaces the list.
        if (WebSE.isNetworkAvailable(this)) {
            recAble = true;
            new Thread(RecordThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    private void initView() {
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);

        TV_date = (TextView) findViewById(R.id.TV_date);
        TV_totally = (TextView) findViewById(R.id.TV_totally);
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        LV_hstRecord = (ListView) findViewById(R.id.LV_hstRecord);
        TV_date.setOnClickListener(this);
        LV_hstRecord.setOnItemClickListener(this);
        year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added, e.g. Calendar.MONTH 2 gives month 3; year
        // and month are what RecordThread queries.
        month = calendar.get(Calendar.MONTH) + 1;
        String TV_dateContent = year + getResources().getString(R.string.year) + month + getResources().getString(R.string.month);
        TV_date.setText(TV_dateContent);

        Drawable drawable = getResources().getDrawable(R.mipmap.return_down_white);
        // setCompoundDrawables draws nothing without bounds, so the arrow is sized to 40 by 40
        // pixels here.
        drawable.setBounds(0, 0, 40, 40);
        TV_date.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Row taps are turned off while a detail is loading or shown, so a second tap cannot start
     * another request or dialog; each path that ends the detail flow turns them back on.
     */
    private void setListViewClick(boolean isOn) {
        if (isOn) {
            LV_hstRecord.setOnItemClickListener(this);
        } else {
            LV_hstRecord.setOnItemClickListener(null);
        }
    }

    //编辑内嵌在Activity中的日期对话框
    private void dateEvent() {
        // The picker takes a 0-based month, hence month - 1; the day is today's day from the
        // calendar taken when the activity was built.
        DatePickerDialog datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, year, month - 1, calendar.get(Calendar.DATE));
        DatePicker dp = datePicker.getDatePicker();
        dp.setMinDate(DateTime.date2Millis(2017, 0, 9));
        // 86400000 ms is one day, so the picker can reach 8 days past now.
        dp.setMaxDate(System.currentTimeMillis() + 8 * 86400000);
        // The platform's day spinner is found by its system id and hidden, so only year and month
        // can be picked.
        dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        datePicker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        String TV_dateContent = year + getResources().getString(R.string.year);
        // monthOfYear is 0-based; the stored month is 1-based, as in initView.
        month = monthOfYear + 1;
        TV_dateContent += month + getResources().getString(R.string.month);
        TV_date.setText(TV_dateContent);
        // Year and month are changed before the thread starts, so an older RecordThread still
        // waiting sees a different start date and drops its reply.
        if (WebSE.isNetworkAvailable(this)) {
            recAble = true;
            new Thread(RecordThread).start();
        } else
            showErrorView(getResources().getString(R.string.no_network));
    }

    //用于异常情况的提示
    private void showErrorView(String str) {
        // Resets the total label to the plain hst_month_totally text, since no month total is
        // shown with an error.
        TV_totally.setText(getResources().getString(R.string.hst_month_totally));
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(str);
        LV_hstRecord.setVisibility(View.GONE);
    }

    //用于显示明细的对话框
    private void showDetail() {
        DetailDialog detailDialog = new DetailDialog(HistoryActivity.this, rec);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Closing the dialog is what turns row taps back on after a detail has been shown.
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setListViewClick(true);
            }
        });
        detailDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_date:
                dateEvent();
                break;
            default:

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        index = position;
        // rec is kept in a field because the detail thread and its handler use it after this
        // method returns.
        rec = records.get(index);

        setListViewClick(false);
        //获取到点击对象的明细信息
        if (!rec.visiFlg) {
            detailAble = true;
            new Thread(DetailRecThread).start();
        } else
            showDetail();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; only
     * RecordThread sends to it.
     */
    private Handler RecordHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String errorInfo;

            switch (message.what) {
                case ErrCode.EC_OK://成功
                    // A false recAble means onStop ran or the reply was already handled, so the
                    // reply is ignored.
                    if (recAble) {
                        recAble = false;

                        //解析收到的历史申请的列表信息
                        records = new ArrayList<>();
                        // recordJson fills records and the total label and returns null on
                        // success, or else an error text to show.
                        errorInfo = new DataParse().recordJson(getResources(), message.obj.toString(), records, TV_totally);

                        //根据解析结果来选择展示list还是其他有效信息
                        if (errorInfo != null)
                            showErrorView(errorInfo);
                        else {
                            TV_tip.setVisibility(View.GONE);
                            LV_hstRecord.setVisibility(View.VISIBLE);
                            RecordAdapter adapter = new RecordAdapter(HistoryActivity.this, R.layout.hst_rec_item, records);
                            LV_hstRecord.setAdapter(adapter);
                        }
                    }
                    break;

                case ErrCode.EC_ERROR:
                    if (recAble) {
                        recAble = false;
                        showErrorView(message.obj.toString());
                    }
                    break;
            }
        }
    };
    private Runnable RecordThread = new Runnable() {
        @Override
        public void run() {
            // Skips the request if the flag was cleared before the thread ran.
            if (!recAble)
                return;
            LoginToken.init(HistoryActivity.this);
            // Day 31 is the end for every month, e.g. month 2 queries from day 01 to day 31 of
            // that month.
            String startDate = DateTime.YMtoStr(year, month, "01"), endDate = DateTime.YMtoStr(year, month, "31");
            Message message = WebSE.send(Value.TYPE_QUERY_RECORD, new DataBuild().
                    recordJson(LoginToken.getUserName(), LoginToken.Manager(HistoryActivity.this), startDate, endDate));
            // year and month are read again after the blocking send; if another month was picked
            // meanwhile the start date differs and this reply is dropped.
            if (!startDate.equals(DateTime.YMtoStr(year, month, "01"))) {  // 已另选月份
                return;
            }
            // A failed send goes on as EC_ERROR with its message object, whose text the handler
            // shows as the error.
            if (message.what != ErrCode.EC_OK) {
                message.what = ErrCode.EC_ERROR;
                RecordHandler.sendMessage(message);
                return;
            }

            // The reply is decrypted here, off the main thread, so the handler only gets plain
            // text.
            message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
            message.what = ErrCode.EC_OK;
            RecordHandler.sendMessage(message);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    };

    Handler DetailRecHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String errorInfo;

            switch (message.what) {
                case ErrCode.EC_OK://成功
                    // detailAble is false once onStop ran, so the dialog is not shown but taps are
                    // turned back on.
                    if (!detailAble) {                  // 已离开本页
                        setListViewClick(true);
                        break;
                    }
                    detailAble = false;
                    //解析收到的某条明细信息
                    errorInfo = new DataParse().detailJson(HistoryActivity.this, message.obj.toString(), rec);

                    if (errorInfo == null)//正常解析会返回空，否则返回错误信息
                        showDetail();
                    else {
                        // On a parse error no dialog opens, so taps are turned back on here and
                        // the error text is shown in an alert.
                        setListViewClick(true);
                        ShowAlertDialog.showAlertDialog(errorInfo, HistoryActivity.this);
                    }
                    break;

                case ErrCode.EC_ERROR:
                    // While the request is still wanted, a failed detail request only ends the
                    // flow and turns taps back on, with no message shown.
                    if (detailAble) {
                        detailAble = false;
                        setListViewClick(true);
                    }
                    break;
            }
        }
    };
    private Runnable DetailRecThread = new Runnable() {

        @Override
        public void run() {
            // The detail is asked for by the RecordNo of rec as it stands when this thread runs.
            LoginToken.init(HistoryActivity.this);
            Message message = WebSE.send(Value.TYPE_QUERY_DETAIL, new DataBuild().
                    detailJson(LoginToken.getUserName(), rec.RecordNo));

            // Failures go to the handler as EC_ERROR; only a successful reply is decrypted.
            if (message.what != ErrCode.EC_OK) {
                message.what = ErrCode.EC_ERROR;
                DetailRecHandler.sendMessage(message);
                return;
            }

            //解密,返回明文
            message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
            message.what = ErrCode.EC_OK;
            DetailRecHandler.sendMessage(message);
        }
    };

    private void exitEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(R.string.me_exitConfirm);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing both flags makes the handlers ignore replies that arrive after the activity
        // stops.
        recAble = false;
        detailAble = false;
    }
}
