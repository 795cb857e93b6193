/*
 * Menu screen linking to the personal information and vehicle information pages, with a back
 * button. Both labels share one arrow icon and one click handler that dispatches by view id. The
 * vehicle entry first sets the shared Global.vehicle_id, so the opened page knows which mode it
 * runs in.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.global.Global;
import com.prinoza.global.Value;

public class AllInformation extends AppCompatActivity implements View.OnClickListener {

    private ImageButton IB_back;
    private TextView TV_peopleapply;
    private TextView TV_cardapply;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_info);
        initView();
    }

    private void initView(){
        IB_back = (ImageButton)findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        TV_peopleapply = (TextView)findViewById(R.id.TV_peopleapply);
        TV_cardapply = (TextView)findViewById(R.id.TV_cardapply);
        //******************设置按钮图标*******************//
        Drawable drawable =getResources().getDrawable(R.mipmap.next_right);
        // The 60 by 60 bounds set the icon's drawn size, and setCompoundDrawables needs them in
        // place beforehand.
        drawable.setBounds(0,0, 60,60);
        TV_peopleapply.setCompoundDrawables(null,null,drawable,null);
        TV_cardapply.setCompoundDrawables(null,null,drawable,null);
        //******************设置按钮标签点击事件*******************//
        TV_peopleapply.setOnClickListener(this);
        TV_cardapply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_peopleapply:
                startActivity(new Intent(AllInformation.this, PersonalInfo.class));
                break;
            case R.id.TV_cardapply:
                Global.vehicle_id = Value.VEHICLE_INFO;
                // The request code is derived from the mode just stored, one less than
                // Value.VEHICLE_INFO. This class defines no onActivityResult of its own.
                startActivityForResult(new Intent(AllInformation.this, VehicleInfo.class), Global.vehicle_id-1);
                break;

        }
    }
}
