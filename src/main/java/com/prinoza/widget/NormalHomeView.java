/*
 * Inflates the shared home panel and hides its entry button with GONE, so the button takes no
 * space and the panel offers no action.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prinoza.R;

/**
 * 其他角色的首页面板：没有专属入口
 */
public class NormalHomeView extends LinearLayout {

    public NormalHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_panel, this);
        findViewById(R.id.B_entry).setVisibility(View.GONE);
    }
}
