/*
 * Shows the agreement screen that comes before identity verification. initView binds the title,
 * three document links and the agree button, and sends all of their clicks to the single onClick
 * switch. The links open separate screens on top of this one, while agreeing goes through
 * agreeEvent.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoza.R;

public class IDVfcProtocol extends AppCompatActivity implements View.OnClickListener {

    private TextView TV_title,TV_userNotice,TV_legal,TV_privacy;
    private Button B_agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rgs_protocol);
        initView();
    }

    private void initView(){
        TV_title = (TextView) findViewById(R.id.TV_title);
        TV_userNotice = (TextView) findViewById(R.id.TV_userNotice);
        TV_legal = (TextView) findViewById(R.id.TV_legal);
        TV_privacy = (TextView) findViewById(R.id.TV_privacy);
        B_agree = (Button) findViewById(R.id.B_agree);

        TV_userNotice.setOnClickListener(this);
        TV_legal.setOnClickListener(this);
        TV_privacy.setOnClickListener(this);
        B_agree.setOnClickListener(this);

        TV_title.setText(R.string.me_verified);

    }

    /**
     * Finishes this screen after starting IDVerification, so pressing back from verification skips
     * the agreement screen instead of returning to it.
     */
    private void agreeEvent(){
        Intent intent = new Intent(this,IDVerification.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.B_agree:
                agreeEvent();
                break;
            // These three links keep this activity on the back stack, so returning from any of
            // them lands here again.
            case R.id.TV_userNotice:
                startActivity(new Intent(this, UserNotice.class));
                break;
            case R.id.TV_legal:
                startActivity(new Intent(this, LegalStatement.class));
                break;
            case R.id.TV_privacy:
                startActivity(new Intent(this, SendCheck.class));
                break;
        }
    }
}
