/*
 * Inflates the shared home panel and labels its single entry button for team reservations. A tap
 * hands RsvBatch.class to the listener that was set, and the panel starts nothing itself. The
 * listener must be set before the first tap, since the click calls it directly.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prinoza.R;
import com.prinoza.activity.RsvBatch;

/**
 * 企业用户（B）的首页面板：团队预约
 */
public class BusinessHomeView extends LinearLayout {

    public interface BusinessSearchViewListener {
        void onComplete(Class cls);
    }

    private BusinessSearchViewListener listener;

    public BusinessHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_panel, this);
        Button entry = (Button) findViewById(R.id.B_entry);
        entry.setText(R.string.home_rsvBatch);
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(RsvBatch.class);
            }
        });
    }

    public void setSearchViewListener(BusinessSearchViewListener listener) {
        this.listener = listener;
    }
}
