/*
 * Lists the current user's cards and their states as fetched from the server. onCreate binds the
 * views and starts CardStatusThread only when a network is available; otherwise it shows the
 * no-network text. The worker builds the request, sends it through WebSE and decrypts the reply,
 * then hands it to CardStatusHandler on the main thread. The handler parses the reply into cards
 * and shows them through CardAdapter. Every failure path ends in showErrorView, which swaps the
 * list for the tip text.
 */
package com.prinoza.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.CardAdapter;
import com.prinoza.bean.Card;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.List;

public class CardStatus extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<Card>            cards;
    private ImageButton           IB_back;        //创建返回按钮
    private TextView              TV_title;       //页面标题
    private TextView              TV_tip;         //提示信息
    private ListView              LV_hstRecord;   //创建历史记录，显示

    protected void onCreate(Bundle savedInstanceState){ //初始化界面

        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_card_status);
        initView();
        // Checked before starting the thread, so an offline device gets a message at once instead
        // of a failed request.
        if(WebSE.isNetworkAvailable(this)){
            new  Thread(CardStatusThread).start();
        }else{
            showErrorView(getResources().getString(R.string.no_network));
        }
    }

    private  void  initView(){//初始化页面

        IB_back =(ImageButton)findViewById(R.id.IB_back);
        TV_title=(TextView)findViewById(R.id.TV_title);
        TV_title.setText(getResources().getString(R.string.home_row_cardSt));
        TV_tip=(TextView)findViewById(R.id.TV_tip);
        LV_hstRecord =(ListView) this.findViewById(R.id.LV_hstRecord);
        IB_back.setOnClickListener(this);
        LV_hstRecord.setOnItemClickListener(this);
        Drawable drawable;
        Resources res = this.getResources();
        drawable=res.getDrawable(R.mipmap.return_down_white);
        drawable.setBounds(0, 0,40,40);
    }

    /**
     * Network work runs here off the UI thread; parsing is left to the handler.
     */
    private Runnable CardStatusThread =new Runnable(){

        @Override
        public void run() {
            LoginToken.init(CardStatus.this);
            String userName= LoginToken.getUserName();
            DataBuild dataBuild=new DataBuild();
            String json=dataBuild.cardStatus(userName);
            Message msg=WebSE.send(Value.TYPE_CARD_STATUS,json);
            if(msg.what!=ErrCode.EC_OK)
            {
                // Failures are forwarded as EC_ERROR and keep the obj set by WebSE, which the
                // handler shows as text.
                msg.what=ErrCode.EC_ERROR;
                CardStatusHandler.sendMessage(msg);
                return;
            }
            // On success, obj is replaced by the decrypted reply string and what is set to EC_OK
            // for the handler.
            String back=ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.obj=back;
            msg.what=ErrCode.EC_OK;
            CardStatusHandler.sendMessage(msg);
        }
    };

    /**
     * Bound to the main looper because it is created while the activity is constructed, so it may
     * update views directly.
     */
    private Handler CardStatusHandler = new Handler() {//卡证状态handler
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.DATA_ERROR:// error
                case ErrCode.EC_ERROR:// error
                    showErrorView(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    // A fresh list is built each time and filled in place by dataParse.cardStatus,
                    // which returns null on success or an error string.
                    cards = new ArrayList<Card>();
                    DataParse dataParse = new DataParse();
                    String errorInfo = dataParse.cardStatus(getResources(), msg.obj.toString(), cards);
                    if (errorInfo != null) {
                        showErrorView(errorInfo);
                        return;
                    }
                    // Only one of the tip and the list is visible at a time; showErrorView does
                    // the reverse of these two lines.
                    TV_tip.setVisibility(View.GONE);
                    LV_hstRecord.setVisibility(View.VISIBLE);
                    CardAdapter adapter = new CardAdapter(CardStatus.this, R.layout.hst_card_item, cards);
                    LV_hstRecord.setAdapter(adapter);
                    break;
            }
        }
    };

    private void  showErrorView(String errorInfo){
        TV_tip.setVisibility(TextView.VISIBLE);
        TV_tip.setText(errorInfo);
        LV_hstRecord.setVisibility(View.GONE);
    }


    public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {
    }

    public void onClick(View view) { //对按钮监听
        if(view.getId()==R.id.IB_back){
            finish();
        }
    }

}
