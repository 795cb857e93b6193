/*
 * Menu screen with two entries, each a text label with a right arrow icon, plus a back button. One
 * handler dispatches every click by view id. The people entry opens PeopleApply directly. The card
 * entry first writes the shared Global.vehicle_id, so CardApply starts in card-application mode.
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

public class AllCardApply extends AppCompatActivity implements View.OnClickListener {

    private ImageButton IB_back;
    private TextView TV_peopleapply;
    private TextView TV_cardapply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_card_apply);
        initView();
    }

    private void initView(){
        IB_back = (ImageButton)findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        TV_peopleapply = (TextView)findViewById(R.id.TV_peopleapply);
        TV_cardapply = (TextView)findViewById(R.id.TV_cardapply);
        //******************设置按钮图标*******************//
        Drawable drawable =getResources().getDrawable(R.mipmap.next_right);
        // setCompoundDrawables draws a drawable only inside its own bounds, so the 60 by 60 box
        // must be set first; both labels share this one instance.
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
                startActivity(new Intent(AllCardApply.this, PeopleApply.class));
                break;
            case R.id.TV_cardapply:
                // Must run before startActivity, because CardApply reads Global.vehicle_id in
                // initView and onItemClick to choose between handing back a picked vehicle and
                // opening the detail page.
                Global.vehicle_id = 7;//办证模式，而非预约页留下的选车模式 8
                startActivity(new Intent(AllCardApply.this, CardApply.class));

                break;
            default:
                break;
        }
    }
}
