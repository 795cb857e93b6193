/*
 * Opens a screen with the send_check layout; its only behaviour is the back button, which finishes
 * the activity and returns to the previous screen.
 */
package com.prinoza.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;

public class SendCheck extends AppCompatActivity implements View.OnClickListener {

    /***界面控件***/
    private ImageButton IB_back;
    private TextView PRIVACY_Policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_check);

        initView();
    }

    /**
     * Only the back button is found and wired; everything else in send_check shows as laid out.
     */
    private void initView(){
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IB_back:
                finish();
                break;
        }
    }
}
