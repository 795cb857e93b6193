/*
 * A dialog of three Spinners where each list depends on the ones before it. setPicker stores the
 * city and area lists and fills the first Spinner with province names. Picking a province refills
 * the second Spinner from options2; picking a city refills the third from options3 for the current
 * province and that city. OK dismisses the dialog and hands the three selected positions to the
 * listener. setPicker must run before any selection, since onItemSelected reads the stored lists.
 */
package com.prinoza.myView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.JsonBean;
import com.prinoza.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with three linked lists (province, city, area); OK reports the three positions.
 */
public class OptionsPickerView extends Dialog implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private final OnOptionsSelectListener listener;
    private final int textColor, textSize;
    private final Spinner S_options1, S_options2, S_options3;
    /**
     * Indexed by province: options2.get(p) holds province p's city names, and
     * options3.get(p).get(c) holds the area names of city c in it; both must line up with the list
     * passed to setPicker.
     */
    private List<? extends List<String>> options2;
    private List<? extends List<? extends List<String>>> options3;

    public OptionsPickerView(Context context, String title, int dividerColor, int textColor, int textSize,
                             OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
        this.textColor = textColor;
        this.textSize = textSize;
        setTitle(title);
        setContentView(R.layout.options_picker);
        findViewById(R.id.V_divider).setBackgroundColor(dividerColor);
        S_options1 = (Spinner) findViewById(R.id.S_options1);
        S_options2 = (Spinner) findViewById(R.id.S_options2);
        S_options3 = (Spinner) findViewById(R.id.S_options3);
        S_options1.setOnItemSelectedListener(this);
        // The third Spinner has no listener; only province and city changes trigger refills.
        S_options2.setOnItemSelectedListener(this);
        findViewById(R.id.B_options).setOnClickListener(this);
    }

    public void setPicker(List<JsonBean> options1, List<? extends List<String>> options2,
                          List<? extends List<? extends List<String>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        List<String> names = new ArrayList<>();
        for (JsonBean bean : options1) names.add(bean.getPickerViewText());
        S_options1.setAdapter(adapter(names));
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        // Applies the constructor's text colour and size to the closed Spinner's view; drop-down
        // rows keep the stock layout unchanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                view.setTextSize(textSize);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int province = S_options1.getSelectedItemPosition();
        // A new adapter's first item becomes selected and is reported here in turn, so a province
        // change cascades to its first city and that city's areas. Example: picking province 1
        // fills cities from options2.get(1); picking city 2 then fills areas from
        // options3.get(1).get(2).
        if (parent == S_options1) S_options2.setAdapter(adapter(options2.get(province)));
        else S_options3.setAdapter(adapter(options3.get(province).get(position)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Positions are read when OK is pressed; a Spinner with no items reports -1
        // (INVALID_POSITION).
        listener.onOptionsSelect(S_options1.getSelectedItemPosition(), S_options2.getSelectedItemPosition(),
                S_options3.getSelectedItemPosition(), v);
    }
}
