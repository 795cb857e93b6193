/*
 * Shows one notice received as a serialized GetNotice extra in the intent. For a notice whose
 * ProcFlag is "1", NoticeThread sends the user name and message ID through WebSE. It decrypts the
 * reply and hands it to NoticeHandler on the main thread. Both back routes return to MainActivity
 * with CLEAR_TOP.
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

public class NoticeDetail extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_Title, tv_Date, tv_Content;
    private ImageButton IB_back;
    /**
     * The default instance is replaced in onCreate; NoticeThread reads MessagID from the replaced
     * one, since it starts only after the assignment.
     */
    GetNotice detail = new GetNotice();

    // data
    private Runnable NoticeThread = new Runnable() {
        @Override
        public void run() {
            Message m = WebSE.send(Value.TYPE_SENDNOTICE, new DataBuild().sendnotice(LoginToken.getUserName(NoticeDetail.this), detail.MessagID));
            // Any non-OK result from WebSE is reported to the handler as EC_ERROR, so callers see
            // only two outcomes.
            if (m.what != ErrCode.EC_OK) {
                m.what = ErrCode.EC_ERROR;
                NoticeHandler.sendMessage(m);
                return;
            }

            // The reply body is decrypted with the shared DES key before it is passed on in m.obj.
            m.obj = ThriceDes.decryptMode(Value.DES_PWD, m.obj.toString());
            m.what = ErrCode.EC_OK;
            NoticeHandler.sendMessage(m);
        }
    };

    private Handler NoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; neither outcome changes the views.
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    // error
                    break;
                case ErrCode.EC_OK:
                    // success
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);

        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Date = (TextView) findViewById(R.id.tv_Date);
        tv_Content = (TextView) findViewById(R.id.tv_Content);
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);

        detail = (GetNotice) getIntent().getSerializableExtra(Global.noticedetail);
        tv_Title.setText(detail.MessageTitle);
        tv_Date.setText(detail.OPTime);
        tv_Content.setText(detail.MessageContent);

        // Only notices flagged "1" trigger the network call; the fields are shown from the extra
        // in every case.
        if(detail.ProcFlag.equals("1")){
            new Thread(NoticeThread).start();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NoticeDetail.this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above
        // it, this one included, instead of only finishing this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IB_back:
                Intent intent = new Intent(NoticeDetail.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
}
