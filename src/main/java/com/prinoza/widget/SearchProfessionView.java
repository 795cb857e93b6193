/*
 * Forwards typed text to ProAutoComplete and a tapped suggestion to onProComplete. A tap on an
 * empty input calls ProData and then opens the suggestion list.
 */
package com.prinoza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Occupation search; a tap on the empty input lists every occupation. */
public class SearchProfessionView extends SearchInput {
    public interface SearchProViewListener {
        void ProAutoComplete(String text);

        void onProComplete(String text);

        void ProData();
    }

    private SearchProViewListener listener;

    public SearchProfessionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        etInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an input that already holds text does nothing more. ProData runs before
                // the list opens, so the listener can fill the adapter first.
                if (etInput.length() > 0) return;
                listener.ProData();
                lvTips.setVisibility(VISIBLE);
            }
        });
    }

    public void setSearchViewListener(SearchProViewListener listener) {
        this.listener = listener;
    }

    @Override
    void changed(String text) {
        listener.ProAutoComplete(text);
    }

    @Override
    void completed(String text) {
        listener.onProComplete(text);
    }
}
