/*
 * Inflates the shared home panel and labels its single entry button for the card history query. A
 * tap hands KKBAHisRequire.class to onkkbaComplete of the listener that was set. The listener must
 * be set before the first tap, since the click calls it directly.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prinoza.R;
import com.prinoza.activity.KKBAHisRequire;

/**
 * 检查员（C）的首页面板：开卡履历查询
 */
public class KKJCBAHomeView extends LinearLayout {

    public interface KKJCBASearchViewListener {
        void onkkbaComplete(Class cls);
    }

    private KKJCBASearchViewListener listener;

    public KKJCBAHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_panel, this);
        Button entry = (Button) findViewById(R.id.B_entry);
        entry.setText(R.string.home_kkbaHistory);
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onkkbaComplete(KKBAHisRequire.class);
            }
        });
    }

    public void setSearchViewListener(KKJCBASearchViewListener listener) {
        this.listener = listener;
    }
}
