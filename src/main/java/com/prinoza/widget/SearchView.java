/*
 * Forwards text changes to onRefreshAutoComplete and a tapped suggestion to onETComplete. The
 * shared input reports a tap as a change first, so a tap calls onRefreshAutoComplete and then
 * onETComplete.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Company search. */
public class SearchView extends SearchInput {
    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onETComplete(String text);
    }

    private SearchViewListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    @Override
    void changed(String text) {
        listener.onRefreshAutoComplete(text);
    }

    @Override
    void completed(String text) {
        listener.onETComplete(text);
    }
}
