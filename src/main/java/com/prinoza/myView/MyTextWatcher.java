/*
 * Wraps a Function in a TextWatcher: getWatcher returns a new watcher whose afterTextChanged
 * passes the whole current text to the function; the other two callbacks do nothing. Each call
 * makes a separate watcher sharing the same function.
 */
package com.prinoza.myView;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the text of an edit box to a Function after every change.
 */
public class MyTextWatcher {

    public interface Function {
        void onTextChange(String content);
    }

    private final Function function;

    public MyTextWatcher(Function function) {
        this.function = function;
    }

    public TextWatcher getWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                function.onTextChange(s.toString());
            }
        };
    }
}
