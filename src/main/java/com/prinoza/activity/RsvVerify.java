/*
 * Shows one month of records awaiting review under the title 待审核 and lets the user pick another
 * month or open a record. onCreate and onDateSet each check the network and start RecordThread on
 * a new thread. That thread builds a query for the year and month fields, sends it through WebSE,
 * decrypts the reply and posts a Message to RecordHandler. The handler runs on the main thread,
 * parses the JSON into records and binds a RecordAdapter, or shows the error text through
 * showErrorView. Tapping a row whose visiFlg is false opens InfoPhotosResult with that Record.
 */
package com.prinoza.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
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

/**
 * Description:待审核记录界面，顶部为“待审核”标识，日期按钮默认为当前月份，点击后弹出日期选择框
 * 显示条目为所选月份的记录，每条显示为一条记录
 */
public class RsvVerify extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    /***界面相关***/
    private Calendar calendar = Calendar.getInstance();//日历
    public static Activity mActivity = null;//界面活动类

    /***界面变量***/
    private ImageButton IB_back;//返回按钮
    private TextView TV_date;//历史日期
    private TextView TV_totally;//报备名人次
    private TextView TV_tip;//提示用户
    private ListView LV_hstRecord;//列表
    private TextView TV_title;//大标题

    /***数据变量***/
    private List<Record> records; //存放当月出入记录，存放数据
    private String[] idType;
    private int year;//当前年
    /**
     * Held 1-based (January is 1), because it is passed straight to DateTime.YMtoStr; the picker
     * gets month-1 and onDateSet stores month+1.
     */
    private int month;//当前月
    private int index;//索引
    /**
     * Set by onItemClick to the tapped entry of records; showDetail displays whatever this holds.
     */
    private Record rec = new Record();//单条数据详情，点击后显示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_history);

        initView();//初始化控件
        // With no network, no thread is started and the tip view shows the no_network string in
        // place of the list.
        if (WebSE.isNetworkAvailable(RsvVerify.this)) {
            new Thread(RecordThread).start();//查询当前记录
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    /**
     * 功能：初始化控件
     **/
    private void initView(){
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        TV_date = (TextView) findViewById(R.id.TV_date);
        TV_totally = (TextView) findViewById(R.id.TV_totally);
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        LV_hstRecord = (ListView) findViewById(R.id.LV_hstRecord);
        TV_title = (TextView)findViewById(R.id.TV_title);
        IB_back.setVisibility(View.VISIBLE);

        TV_date.setOnClickListener(this);
        LV_hstRecord.setOnItemClickListener(this);
        IB_back.setOnClickListener(this);


        year = calendar.get(Calendar.YEAR);//获取当前日历年份
        // Calendar.MONTH counts from 0, so March gives 2 and is stored as 3 to match the 1-based
        // form used elsewhere.
        month = calendar.get(Calendar.MONTH)+1;//获取当前日历月份必须加1
        TV_date.setText(year+getResources().getString(R.string.year)+month+getResources().getString(R.string.month));
        // The arrow is drawn at a fixed 40x40 bounds; setCompoundDrawables uses those bounds
        // rather than the image's own size.
        Drawable drawable = getResources().getDrawable(R.mipmap.return_down_white);//set drawableright of textview
        drawable.setBounds(0, 0, 40, 40);//设置图片大小
        TV_date.setCompoundDrawables(null,null, drawable,null);
        TV_title.setText("待审核");
    }

    /**
     * 功能：日期点击事件，弹出日期选择框，最多可选到当前时间后8天
     **/
    private void dateEvent(){
        // The day is taken from today's calendar while year and month come from the current
        // selection, so the picker reopens on the last chosen month.
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, RsvVerify.this, year, month-1, calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker dp = dialog.getDatePicker();
        dp.setMinDate(DateTime.date2Millis(2017, 0, 1));   //2017年1月1日开始
        // Now plus 8 days in milliseconds (8*24*60*60*1000 = 691,200,000 ms) caps how far ahead
        // the picker can go.
        dp.setMaxDate(System.currentTimeMillis() + 8*24*60*60*1000L);
        // Looks up the platform's own "day" spinner id and hides it, so the dialog shows only year
        // and month.
        dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);//隐藏日期
        dialog.show();
    }

    /**
     * 功能：重写onDateSet方法，在选择完指定之后，重新获取数据，并且设置提示
     **/
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Both fields are written before the worker thread starts, so the query reads the newly
        // picked month; the month argument arrives 0-based and is shifted by one.
        this.year = year;
        this.month = month+1;
        TV_date.setText(year+getResources().getString(R.string.year)+(month+1)+getResources().getString(R.string.month));
        if (WebSE.isNetworkAvailable(RsvVerify.this)) {
            new Thread(RecordThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    /**
     * 功能：获取当前记录
     **/
    private Runnable RecordThread = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread; LoginToken.init is called first so the user name and
            // Manager value read for the request come from this context.
            LoginToken.init(RsvVerify.this);
            // The query spans the selected month using the day strings "01" and "31", formatted by
            // DateTime.YMtoStr.
            String startDate = DateTime.YMtoStr(year,month,"01");
            String endDate = DateTime.YMtoStr(year,month,"31");

            Message msg = WebSE.send(Value.TYPE_QUERY_RECORD, new DataBuild().rsvVerirfJson(LoginToken.getUserName(),LoginToken.Manager(),startDate,endDate));
            // Any result other than EC_OK is sent on as EC_ERROR, so the handler shows msg.obj as
            // the error text.
            if (msg.what != ErrCode.EC_OK) {//发送消息
                msg.what = ErrCode.EC_ERROR;
                RecordHandler.sendMessage(msg);
                return;
            }
            // On success the reply body is decrypted with ThriceDes using Value.DES_PWD before
            // parsing; the Message is reused to carry the plain JSON.
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD,msg.obj.toString());//对Json进行解密
            msg.what = ErrCode.EC_OK;
            RecordHandler.sendMessage(msg);
        }
    };

    /**
     * 功能：接收获取到的数据，进行解析成显示的方式
     **/
    private Handler RecordHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Created in a field initializer while the activity is built on the main thread, so
            // this Handler runs there and may touch views.
            switch (msg.what){
                case ErrCode.EC_ERROR://获取数据失败，网络原因
                    showErrorView(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    // A new list replaces the old one on each successful reply, so rows from an
                    // earlier month never mix in.
                    records=new ArrayList<>();
                    String errorStr=new DataParse().recordJson(getResources(),msg.obj.toString(), records,TV_totally);
                    // A null return from recordJson counts as success; any string is shown as the
                    // error and the list is hidden.
                    if(null!=errorStr)
                        showErrorView(errorStr);
                    else{
                        TV_tip.setVisibility(View.GONE);
                        LV_hstRecord.setVisibility(View.VISIBLE);
                        RecordAdapter adapter=new RecordAdapter(RsvVerify.this,R.layout.hst_rec_item,records);
                        LV_hstRecord.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    /**
     * 功能：如果获取出错，给用户提示
     **/
    private void showErrorView(String msg){
        // Resets the total line to its plain hst_month_totally text so a count from an earlier
        // month is not left beside the error.
        TV_totally.setText(getResources().getString(R.string.hst_month_totally));
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(msg);
        LV_hstRecord.setVisibility(View.GONE);
    }

    /**
     * 功能：点击事件
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_date:
                dateEvent();//弹出日期选择器
                break;
        }
    }

    /**
     * Opens a title-less DetailDialog for the current rec; the dismiss listener does nothing.
     */
    private void showDetail(){
        DetailDialog dialog = new DetailDialog(RsvVerify.this, rec);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 功能：点击Item触发的事件，未标记的记录跳转到照片结果界面
     **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        index = position;
        // position indexes the same records list the adapter was built from, so it selects the
        // tapped Record.
        rec=records.get(index);
        // Rows whose visiFlg is true do nothing; the others open the photo result screen.
        if(!rec.visiFlg) {
            Intent intent=new Intent(RsvVerify.this, InfoPhotosResult.class);
            Bundle bundle = new Bundle();
            // putSerializable requires Record to be Serializable; the receiver reads it back under
            // the key Global.rec.
            bundle.putSerializable(Global.rec, rec);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 功能：重写返回方法
     **/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
