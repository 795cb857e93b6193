/*
 * Gathers a title, divider colour, centre text colour and content text size through chained
 * setters. It then hands them, with the context and the selection listener, to an
 * OptionsPickerView constructor.
 */
package com.prinoza.util;

import android.content.Context;

import com.prinoza.listener.OnOptionsSelectListener;
import com.prinoza.myView.OptionsPickerView;

/**
 * Collects the look of a three-level picker and builds it.
 */
public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;
    /**
     * Setters left uncalled leave these at 0 and the title at null, and build passes those
     * defaults on unchanged.
     */
    private int dividerColor, textColorCenter, contentTextSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        contentTextSize = size;
        return this;
    }

    /**
     * Can be called more than once; each call makes a new view from the values set so far.
     */
    public OptionsPickerView build() {
        return new OptionsPickerView(context, title, dividerColor, textColorCenter, contentTextSize, listener);
    }
}
