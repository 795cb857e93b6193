package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prinoza.R;
import com.prinoza.bean.GetNotice;
import com.prinoza.global.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages (the notices that are not announcements) that the home page hands over; a tap
 * opens one in InfoDetail.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private List<GetNotice> messages = new ArrayList<GetNotice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        List<GetNotice> notices = (List<GetNotice>) getIntent().getSerializableExtra(Global.notice);
        if (notices != null) {
            for (GetNotice notice : notices) {
                if (!"02".equals(notice.MessageType)) {             // 公告不在消息列表中
                    messages.add(notice);
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("title", notice.MessageTitle);
                    row.put("date", notice.OPTime);
                    rows.add(row);
                }
            }
        }
        ListView LV_message = (ListView) findViewById(R.id.LV_message);
        LV_message.setAdapter(new SimpleAdapter(this, rows, R.layout.notification_item,
                new String[]{"title", "date"}, new int[]{R.id.TV_title, R.id.TV_date}));
        LV_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotificationActivity.this, InfoDetail.class);
                intent.putExtra(Global.noticedetail, (Serializable) messages.get(position));
                startActivity(intent);
            }
        });
        ((ImageButton) findViewById(R.id.IB_back)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            default:
                break;
        }
    }
}
