/*
 * Lists the notices a caller passes in the intent under Global.notice. When none are passed, it
 * fetches them on a background thread and lists them once NoticeHandler gets the reply. show keeps
 * each notice whose MessageType is not "02" in messages and builds a title/date row for it, so a
 * row's position indexes the same notice in messages, which a tap sends to InfoDetail. Back, by
 * the key or the button, starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of just
 * finishing.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prinoza.R;
import com.prinoza.bean.GetNotice;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages (the notices that are not announcements) that the home page hands over, or that it
 * queries itself when it is not handed them; a tap opens one in InfoDetail.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parallel to the list rows and only appended to; show runs once per onCreate, either directly
     * or from NoticeHandler, so the two stay aligned.
     */
    private List<GetNotice> messages = new ArrayList<GetNotice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        ((ImageButton) findViewById(R.id.IB_back)).setOnClickListener(this);

        // Unchecked cast: the extra must be a List of GetNotice; null means the caller passed
        // none.
        List<GetNotice> notices = (List<GetNotice>) getIntent().getSerializableExtra(Global.notice);
        if (notices != null) {
            show(notices);
        } else {                                                     // 从消息详情返回时自行查询
            new Thread(NoticeThread).start();
        }
    }

    private void show(List<GetNotice> notices) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (GetNotice notice : notices) {
            // Example: for notices typed "01", "02", "03", rows and messages hold the first and
            // third, at positions 0 and 1.
            if (!"02".equals(notice.MessageType)) {             // 公告不在消息列表中
                messages.add(notice);
                Map<String, String> row = new HashMap<String, String>();
                row.put("title", notice.MessageTitle);
                row.put("date", notice.OPTime);
                rows.add(row);
            }
        }
        ListView LV_message = (ListView) findViewById(R.id.LV_message);
        LV_message.setAdapter(new SimpleAdapter(this, rows, R.layout.notification_item,
                new String[]{"title", "date"}, new int[]{R.id.TV_title, R.id.TV_date}));
        LV_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotificationActivity.this, InfoDetail.class);
                // position indexes messages, not the incoming list, because the skipped notices
                // have no row; the cast needs the GetNotice to be Serializable at runtime.
                intent.putExtra(Global.noticedetail, (Serializable) messages.get(position));
                startActivity(intent);
            }
        });
    }

    private Runnable NoticeThread = new Runnable() {
        @Override
        public void run() {
            // Queries by the stored user name; on success the encrypted body is replaced by its
            // decryption before posting, so the handler gets plain text.
            Message msg = WebSE.send(Value.TYPE_GETNOTICE, new DataBuild().getnotice(LoginToken.getUserName(NotificationActivity.this), "2"));
            if (msg.what == ErrCode.EC_OK) {
                msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            }
            NoticeHandler.sendMessage(msg);
        }
    };

    private Handler NoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On failure nothing is shown and the list stays empty.
            if (msg.what == ErrCode.EC_OK) {
                List<GetNotice> notices = new ArrayList<GetNotice>();
                new DataParse().queryNotice(NotificationActivity.this, msg.obj.toString(), notices);
                show(notices);
            }
        }
    };

    @Override
    public void onBackPressed() {                                   // 回首页，首页重新查询消息
        Intent intent = new Intent(NotificationActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
