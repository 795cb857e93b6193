/*
 * Builds a vertical layout with an EditText above a ListView of suggestions and routes their
 * events to the two abstract callbacks, which subclasses forward to their listeners. The owner
 * supplies the adapter that fills the suggestions; this class only shows, hides and reads them.
 */
package com.prinoza.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A text input with its suggestions listed under it. Typing reports the text (changed); tapping a
 * suggestion puts it in the input, reports it as typed and then as chosen (completed).
 */
abstract class SearchInput extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener {
    final EditText etInput;
    final ListView lvTips;
    /**
     * While true, text set by setEtInput is not reported and does not change whether the
     * suggestion list shows.
     */
    private boolean quiet;

    SearchInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        etInput = new EditText(context);
        etInput.addTextChangedListener(this);
        lvTips = new ListView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {//在滚动页面中列出全部建议
                // Integer.MAX_VALUE >> 2 fits in the MeasureSpec's 30-bit size field without
                // spilling into the two mode bits. AT_MOST with it lets the ListView measure every
                // row instead of one screenful.
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        lvTips.setOnItemClickListener(this);
        lvTips.setVisibility(GONE);
        addView(etInput, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(lvTips, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    abstract void changed(String text);

    abstract void completed(String text);

    public void setAutoCompleteAdapter(ArrayAdapter<String> adapter) {
        lvTips.setAdapter(adapter);
    }

    /** Puts the text in without reporting it; showTips opens or closes the suggestions. */
    public void setEtInput(String text, boolean showTips) {
        quiet = true;
        etInput.setText(text);
        // The flag is cleared right after setText, because the watcher runs inside setText itself.
        quiet = false;
        lvTips.setVisibility(showTips ? VISIBLE : GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (quiet) return;
        // Empty text hides the list but is still reported, so a listener also gets "" when the
        // input is cleared.
        lvTips.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        changed(s.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = (String) parent.getItemAtPosition(position);
        // This setText is not quiet, so onTextChanged reopens the list and reports the text
        // through changed before the next line hides the list again. Swapping the two lines would
        // leave the list showing.
        etInput.setText(text);
        lvTips.setVisibility(GONE);
        completed(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
