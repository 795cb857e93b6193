/*
 * Displays one notice passed in through the intent under Global.noticedetail. When the notice's
 * ProcFlag is "1", it also reports the notice to the web service on a worker thread, and the
 * decrypted network result is posted to NoticeHandler on the main thread. Back navigation, by key
 * or by IB_back, returns to NotificationActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.GetNotice;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.WebSE;

public class InfoDetail extends AppCompatActivity implements View.OnClickListener{

    GetNotice detail=new GetNotice();
    private TextView tv_Title,tv_Date,tv_Content;
    private ImageButton IB_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);

        tv_Title=findViewById(R.id.tv_Title);
        tv_Date=findViewById(R.id.tv_Date);
        tv_Content=findViewById(R.id.tv_Content);
        IB_back=findViewById(R.id.IB_back);

        IB_back.setOnClickListener(this);

        // The extra must be present and be a GetNotice, because the text fields and ProcFlag below
        // are read from it directly.
        detail=(GetNotice) getIntent().getSerializableExtra(Global.noticedetail);

        tv_Title.setText(detail.MessageTitle);
        tv_Date.setText(detail.OPTime);
        tv_Content.setText(detail.MessageContent);
        // Only the flag value "1" starts the report; any other value just shows the notice.
        if(detail.ProcFlag.equals("1")){
            new Thread(NoticeThread).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(InfoDetail.this,NotificationActivity.class);
        // CLEAR_TOP brings an existing NotificationActivity forward and removes the activities
        // above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private Runnable NoticeThread=new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread because WebSE.send makes the network call; the request
            // carries the stored user name and this notice's MessagID.
            Message msg = WebSE.send(Value.TYPE_SENDNOTICE, new DataBuild().sendnotice(LoginToken.getUserName(InfoDetail.this), detail.MessagID));
            if(msg.what != ErrCode.EC_OK){
                msg.what = ErrCode.EC_ERROR;
                NoticeHandler.sendMessage(msg);
                return;
            }
            // Only a successful reply is decrypted with Value.DES_PWD; any failure code is turned
            // into EC_ERROR and the message is sent on unchanged.
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.what=ErrCode.EC_OK;
            NoticeHandler.sendMessage(msg);
        }
    };

    private Handler  NoticeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IB_back:
                Intent intent=new Intent(InfoDetail.this,NotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
        }
    }
}
