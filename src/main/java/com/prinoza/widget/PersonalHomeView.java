/*
 * Inflates the shared home panel and labels its single entry button for the pass application data.
 * A tap hands PeopleCardApply.class to the listener that was set, and the panel opens nothing
 * itself. The listener must be set before the first tap, since the click calls it directly.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prinoza.R;
import com.prinoza.activity.PeopleCardApply;

/**
 * 个人用户（A）的首页面板：通行证申请资料
 */
public class PersonalHomeView extends LinearLayout {

    public interface PersonalSearchViewListener {
        void onComplete(Class cls);
    }

    private PersonalSearchViewListener listener;

    public PersonalHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_panel, this);
        Button entry = (Button) findViewById(R.id.B_entry);
        entry.setText(R.string.home_peopleCardApply);
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(PeopleCardApply.class);
            }
        });
    }

    public void setSearchViewListener(PersonalSearchViewListener listener) {
        this.listener = listener;
    }
}
