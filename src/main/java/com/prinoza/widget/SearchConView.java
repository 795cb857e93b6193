/*
 * Every reported text change goes to onRefreshAutoConComplete, and a tapped suggestion goes to
 * onETcontractorComplete. SearchInput reports a tapped suggestion as typed text first, so a tap
 * reaches both methods, the refresh first.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Contractor search. */
public class SearchConView extends SearchInput {
    public interface SearchViewListener {
        void onRefreshAutoConComplete(String text);

        void onETcontractorComplete(String text);
    }

    private SearchViewListener listener;

    public SearchConView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    @Override
    void changed(String text) {
        listener.onRefreshAutoConComplete(text);
    }

    @Override
    void completed(String text) {
        listener.onETcontractorComplete(text);
    }
}
