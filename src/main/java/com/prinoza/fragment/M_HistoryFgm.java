/*
 * Shows one month's history records in a list and opens a detail dialog for a tapped record.
 * Picking a month starts RecordThread, which queries WebSE off the main thread, decrypts the reply
 * with ThriceDes and posts it to RecordHandler; the handler parses it into records and fills the
 * list through RecordAdapter. A tap either opens DetailDialog at once or first runs
 * DetailRecThread and DetailRecHandler to load the detail into rec. The flags recAble and
 * detailAble are set before each thread starts and cleared by the handler's first reply and by
 * onStop, so late replies change nothing.
 */
package com.prinoza.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class M_HistoryFgm extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {
    private View mView;
    private ImageButton IB_back;
    private TextView TV_date, TV_totally, TV_tip;
    private ListView LV_hstRecord;
    private String[] idType;
    //JsonHandler
    private List<Record> records;
    /**
     * The tapped record, shared by onItemClick, DetailRecThread, DetailRecHandler and showDetail;
     * item clicks stay off while it is in use, so it cannot change before its reply is handled.
     */
    private Record rec;
    //Date
    private Calendar calendar = Calendar.getInstance();
    /**
     * year and month hold the selected month, with month 1-based; index is the last tapped list
     * position.
     */
    private int year, month, index;
    //Thread Flg
    private boolean recAble = false, detailAble = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.m_history, container, false);

        initView();

        // The first query runs for the current month only when a network is available; otherwise
        // the tip text replaces the list.
        if (WebSE.isNetworkAvailable(getActivity())) {
            recAble = true;
            new Thread(RecordThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
        return mView;
    }

    private void initView() {
        IB_back = (ImageButton) mView.findViewById(R.id.IB_back);
        TV_date = (TextView) mView.findViewById(R.id.TV_date);
        TV_totally = (TextView) mView.findViewById(R.id.TV_totally);
        TV_tip = (TextView) mView.findViewById(R.id.TV_tip);
        LV_hstRecord = (ListView) mView.findViewById(R.id.LV_hstRecord);
        IB_back.setVisibility(View.GONE);
        TV_date.setOnClickListener(this);
        LV_hstRecord.setOnItemClickListener(this);
        //Date
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so a value of 2 is stored as month 3.
        month = calendar.get(Calendar.MONTH) + 1;
        String dateStr = year + getResources().getString(R.string.year) + month + getResources().getString(R.string.month);
        TV_date.setText(dateStr);
        //DrawableRight
        Drawable drawableTop = getResources().getDrawable(R.mipmap.return_down_white);
        // setCompoundDrawables draws the image only inside these bounds, so they must be set
        // first; here it is a 40 by 40 icon.
        drawableTop.setBounds(0, 0, 40, 40);
        TV_date.setCompoundDrawables(null, null, drawableTop, null);//注意：代表的是右侧显示图标设置，前两个都是null
    }

    /**
     * Turning item clicks off while a detail loads or its dialog is open stops a second tap from
     * starting another fetch.
     */
    private void setListViewClick(boolean flg) {
        if (flg) {
            LV_hstRecord.setOnItemClickListener(this);
        } else {
            LV_hstRecord.setOnItemClickListener(null);
        }
    }

    private void dateEvent() {
        //设置日期条件
        long start = DateTime.date2Millis(2017, 0, 9);
        // 8 * 24 * 60 * 60 * 1000 = 691,200,000 ms, which still fits in an int before it is added
        // to the long time.
        long end = System.currentTimeMillis() + (8 * 24 * 60 * 60 * 1000);//8日
        //Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month - 1, calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMinDate(start);
        datePicker.setMaxDate(end);
        //去除日期Day(获取该控件id，并设置隐藏)
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        View daySpinner = datePicker.findViewById(daySpinnerId);
        daySpinner.setVisibility(View.GONE);
        datePickerDialog.show();
    }

    //Date返回
    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        // m arrives 0-based and d is ignored, because the query always covers a whole month.
        year = y;
        String dateStr = y + getResources().getString(R.string.year);
        month = m + 1;
        dateStr += month + getResources().getString(R.string.month);
        TV_date.setText(dateStr);
        //查询
        if (WebSE.isNetworkAvailable(getActivity())) {
            recAble = true;
            new Thread(RecordThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    //查询ThreadHandler
    private Handler RecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    // Only the first reply after recAble was set updates the view; after onStop
                    // the flag is false and the message is ignored.
                    if (recAble) {
                        recAble = false;
                        showErrorView(msg.obj.toString());
                    }
                    break;
                case ErrCode.EC_OK:
                    if (recAble) {
                        recAble = false;
                        // recordJson fills this fresh list and TV_totally, and returns null on
                        // success or an error text that is then shown instead of the list.
                        records = new ArrayList<>();
                        String error = new DataParse().recordJson(getResources(), msg.obj.toString(), records, TV_totally);
                        if (error != null) {
                            showErrorView(error);
                        } else {
                            TV_tip.setVisibility(View.GONE);
                            LV_hstRecord.setVisibility(View.VISIBLE);
                            //adapter
                            RecordAdapter recordAdapter = new RecordAdapter(getActivity(), R.layout.hst_rec_item, records);
                            LV_hstRecord.setAdapter(recordAdapter);
                        }
                    }
                    break;
            }
        }
    };
    //查询Thread
    private Runnable RecordThread = new Runnable() {
        @Override
        public void run() {
            // After onStop clears the flag, a thread that has not yet begun ends here without
            // sending a request.
            if (!recAble) {
                return;
            }
            //Token
            LoginToken.init(M_HistoryFgm.this.getActivity());
            //Date
            String startDate, endDate;
            startDate = DateTime.YMtoStr(year, month, "01");
            // Day 31 is used as the end for every month, so each query covers the whole month.
            endDate = DateTime.YMtoStr(year, month, "31");
            //WS
            Message msg = WebSE.send(Value.TYPE_QUERY_RECORD, new DataBuild().recordJson(LoginToken.getUserName(), LoginToken.Manager(M_HistoryFgm.this.getActivity()), startDate, endDate));
            // WebSE.send blocks, so the user may have picked another month meanwhile. For example,
            // a query built for month 3 that returns after month 4 was chosen no longer matches
            // and is dropped.
            if (!startDate.equals(DateTime.YMtoStr(year, month, "01"))) {  // 已另选月份
                return;
            }
            //DataParse
            switch (msg.what) {
                case ErrCode.EC_OK:
                    // Only a successful reply is decrypted; any other code is turned into
                    // EC_ERROR, and msg.obj becomes the error text the handler shows.
                    msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                    msg.what = ErrCode.EC_OK;
                    RecordHandler.sendMessage(msg);
                    break;
                default:
                    msg.what = ErrCode.EC_ERROR;
                    RecordHandler.sendMessage(msg);
                    return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    //错误提示
    private void showErrorView(String str) {
        // Resets the total label to its plain heading, so no stale total stays next to the error.
        TV_totally.setText(getResources().getString(R.string.hst_month_totally));
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(str);
        LV_hstRecord.setVisibility(View.GONE);
    }

    private void showDetail() {
        DetailDialog detailDialog = new DetailDialog(getActivity(), rec);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dismissing the dialog turns item clicks back on after onItemClick turned them off.
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //listViewClick
                setListViewClick(true);
            }
        });
        detailDialog.show();
    }

    //ListView——Data设置
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        index = position;
        rec = records.get(index);
        setListViewClick(false);
        // When rec.visiFlg is false, the detail is fetched before the dialog opens; otherwise the
        // dialog opens with what rec already holds.
        if (!rec.visiFlg) {
            detailAble = true;
            new Thread(DetailRecThread).start();
        } else {
            showDetail();
        }
    }

    Handler DetailRecHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    // On a failed detail query no message is shown; item clicks are simply turned
                    // back on.
                    if (detailAble) {
                        detailAble = false;
                        setListViewClick(true);
                    }
                    break;
                case ErrCode.EC_OK:
                    if (detailAble) {
                        detailAble = false;
                        // detailJson writes the parsed detail into the same rec object that
                        // showDetail passes to DetailDialog.
                        String error = new DataParse().detailJson(getActivity(), msg.obj.toString(), rec);
                        if (error == null) {
                            showDetail();
                        } else {
                            setListViewClick(true);
                        }
                    }
                    break;
            }
        }
    };

    private Runnable DetailRecThread = new Runnable() {
        @Override
        public void run() {
            // Like RecordThread, this ends without a request once onStop has cleared the flag.
            if (!detailAble) {
                return;
            }
            LoginToken.init(getActivity());
            //WS
            Message msg = WebSE.send(Value.TYPE_QUERY_DETAIL, new DataBuild().detailJson(LoginToken.getUserName(), rec.RecordNo));
            //DataParse
            switch (msg.what) {
                case ErrCode.EC_OK:
                    msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                    msg.what = ErrCode.EC_OK;
                    DetailRecHandler.sendMessage(msg);
                    break;
                default:
                    msg.what = ErrCode.EC_ERROR;
                    DetailRecHandler.sendMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_date:
                dateEvent();
                break;
        }
    }

    //Back
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or its OnKeyListener receives no
        // back-key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking only ACTION_DOWN means one press opens one dialog, not a second one on
                // key release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//只需要处理一次就行
                    if (keyCode == KeyEvent.KEYCODE_BACK) {//表示监听‘back’键
                        exitEvent();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void exitEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        builder.show();
    }

    //Stop
    @Override
    public void onStop() {
        super.onStop();
        // Clearing both flags makes threads that have not started return early and makes both
        // handlers ignore replies from requests already sent.
        recAble = false;
        detailAble = false;
    }
}
