/*
 * Vehicle edit screen that sets its title, routes the back, delete and finish controls to onClick,
 * and underlines the finish link. Back closes the screen.
 */
package com.prinoza.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.prinoza.R;

public class VehicleEdit extends AppCompatActivity implements View.OnClickListener {

    private TextView TV_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_edit);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.TV_title)).setText(getResources().getString(R.string.vehicle_edit));
        findViewById(R.id.IB_back).setOnClickListener(this);
        findViewById(R.id.B_delete).setOnClickListener(this);
        TV_finish = (TextView) findViewById(R.id.TV_finish);
        // setFlags replaces all of the paint's flags with the underline flag alone, rather than
        // adding it to them.
        TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TV_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.B_delete:

                break;
            case R.id.IB_back:
                finish();
                break;
        }
    }

}
