/*
 * Shows the user's score entries for a chosen month in the shared m_history layout, with the title
 * set to the score string. onCreate and onDateSet start ScoreThread on a new thread. It queries
 * scores for the year and month fields, decrypts the reply and posts a Message to ScoreHandler.
 * The handler, on the main thread, parses the JSON into scores and binds a ScoreAdapter, or shows
 * the error text in place of the list.
 */
package com.prinoza.activity;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.ScoreAdapter;
import com.prinoza.bean.Score;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.util.DateTime;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：积分界面查询
 */
public class ScoreActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    /***界面相关***/
    private ImageButton IB_back;
    private TextView TV_title;

    /***界面变量***/
    private TextView TV_date;//历史日期
    private TextView TV_totally;//报备名人次
    private TextView TV_tip;//提示用户
    private ListView LV_hstRecord;//积分列表
    /***数据变量***/
    private List<Score> scores; //存放当月出入记录，存放数据
    /**
     * Seeded from DateTime.getYear and DateTime.getMonth, then overwritten by each date the user
     * picks.
     */
    private int year;//当前年
    /**
     * Held 1-based, as the -1 in dateEvent and the +1 in onDateSet show.
     */
    private int month;//当前月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_history);
        initView();

        if (WebSE.isNetworkAvailable(ScoreActivity.this)) {
            new Thread(ScoreThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    private void initView(){
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        TV_title = (TextView) findViewById(R.id.TV_title);
        TV_title.setText(getResources().getString(R.string.home_row_score));
        TV_date = (TextView) findViewById(R.id.TV_date);
        TV_totally = (TextView) findViewById(R.id.TV_totally);
        // Cleared at start so no text from the layout shows before queryScore fills in the total.
        TV_totally.setText("");
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        LV_hstRecord = (ListView) findViewById(R.id.LV_hstRecord);
        IB_back.setOnClickListener(this);
        TV_date.setOnClickListener(this);
        LV_hstRecord.setOnItemClickListener(this);
        year = DateTime.getYear();
        month = DateTime.getMonth();
        TV_date.setText(year+getResources().getString(R.string.year)+month+getResources().getString(R.string.month));

        Drawable drawable = getResources().getDrawable(R.mipmap.return_down_white);//set drawable to right of textview
        drawable.setBounds(0, 0, 40, 40);//设置图片大小
        TV_date.setCompoundDrawables(null,null, drawable,null);
    }

    /**
     * Built during construction on the main thread, so messages from ScoreThread are handled where
     * views can be changed.
     */
    private Handler ScoreHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ErrCode.EC_ERROR://获取数据失败，网络原因
                // Both error codes take the same path and show msg.obj as text.
                case ErrCode.DATA_ERROR:
                    showErrorView(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    scores=new ArrayList<>();
                    // A null return means the list was filled; any string is shown as the error in
                    // place of the list.
                    String errStr=new DataParse().queryScore(getResources(),msg.obj.toString(), scores,TV_totally);
                    if(null!=errStr)
                        showErrorView(errStr);
                    else{
                        TV_tip.setVisibility(View.GONE);
                        LV_hstRecord.setVisibility(View.VISIBLE);
                        ScoreAdapter adapter=new ScoreAdapter(ScoreActivity.this,R.layout.hst_score_item,scores);
                        LV_hstRecord.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    private Runnable ScoreThread = new Runnable() {
        @Override
        public void run() {
            // Queries from day "01" to "31" of the selected month through DateTime.YMtoStr.
            String startDate = DateTime.YMtoStr(year,month,"01");
            String endDate = DateTime.YMtoStr(year,month,"31");

            // The user name comes from LoginToken.getUserName with this activity as context, then
            // WebSE.send posts the request built by DataBuild.queryScore.
            Message msg=WebSE.send(Value.TYPE_QUERY_SCORE, new DataBuild().queryScore(LoginToken.getUserName(ScoreActivity.this),startDate,endDate));
            // A failed send is passed on as EC_ERROR with its own obj as the text to display.
            if (msg.what != ErrCode.EC_OK) {//发送消息
                msg.what = ErrCode.EC_ERROR;
                ScoreHandler.sendMessage(msg);
                return;
            }
            // The reply is decrypted with ThriceDes and Value.DES_PWD before the handler parses
            // it.
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD,msg.obj.toString());//对Json进行解密
            msg.what = ErrCode.EC_OK;
            ScoreHandler.sendMessage(msg);
        }
    };

    /**
     * 功能：如果获取出错，给用户提示
     **/
    private void showErrorView(String msg){
        // Unlike the list path, this leaves TV_totally as it was.
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(msg);
        LV_hstRecord.setVisibility(View.GONE);
    }

    private void dateEvent(){
        // Opens on the selected year and month with today's day from DateTime.getDay.
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, ScoreActivity.this, year, month-1, DateTime.getDay());
        DatePicker dp = dialog.getDatePicker();
        dp.setMinDate(DateTime.date2Millis(2017, 0, 1));   //2017年1月1日开始
        // The upper limit is now plus 15 days, 15*24*60*60*1000 = 1,296,000,000 ms.
        dp.setMaxDate(System.currentTimeMillis() + 15*24*60*60*1000L);
        // Hides the platform's "day" spinner by its system id so only year and month can be
        // chosen.
        dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);//隐藏日期
        dialog.show();
    }

    /**
     * 功能：重写onDateSet方法，在选择完指定之后，重新获取数据，并且设置提示
     **/
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Stores the pick before starting the thread so ScoreThread reads the new month; with no
        // network, no request is made.
        this.year = year;
        this.month = month+1;
        TV_date.setText(year+getResources().getString(R.string.year)+(month+1)+getResources().getString(R.string.month));
        if (WebSE.isNetworkAvailable(ScoreActivity.this)) {
            new Thread(ScoreThread).start();
        } else {
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
