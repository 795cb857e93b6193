/*
 * Forwards every reported text change to onRefreshAutoComplete. A tapped suggestion reaches the
 * listener only through that same method, because completed does nothing here.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Vehicle type search. */
public class SearchVeTypeView extends SearchInput {
    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);
    }

    private SearchViewListener listener;

    public SearchVeTypeView(Context context, AttributeSet attrs) {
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
    }
}
