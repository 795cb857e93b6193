/*
 * Reuses VehicleDetail's form for a new vehicle: onCreate sets add and puts a blank Vehicle with
 * plate colour "1" and use "A" into the intent under Global.vehicledetail, both before
 * super.onCreate, then retitles the screen once the layout exists.
 */
package com.prinoza.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Vehicle;
import com.prinoza.global.Global;

/**
 * 添加车辆：车辆详情的表单，从空白开始，以添加操作（"1"）提交
 */
public class VehicleAdd extends VehicleDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        add = true;
        Vehicle blank = new Vehicle();
        blank.PlateColor = "1";
        blank.UseCharacter = "A";
        getIntent().putExtra(Global.vehicledetail, blank);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.TV_title)).setText(R.string.vehicle_add);
    }
}
