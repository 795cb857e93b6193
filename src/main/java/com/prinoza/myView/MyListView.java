package com.prinoza.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a screen's layout (collect_result).
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
