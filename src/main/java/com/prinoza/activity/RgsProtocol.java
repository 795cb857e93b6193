/*
 * Shows the registration agreement screen: three links open UserNotice, LegalStatement and
 * SendCheck, and the agree button starts registration. Agreeing calls RgsBean.reset(), then asks
 * whether to register by phone or invitation code and stores the answer in the static
 * RgsBean.isCodeWay, which outlives this activity. Confirming starts Temp and finishes this
 * screen; cancelling resets the choice to phone and stays here.
 */
package com.prinoza.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RgsBean;

public class RgsProtocol extends AppCompatActivity implements View.OnClickListener{

    private Button B_agree;
    private TextView TV_userNotice;
    private TextView TV_legal;
    private TextView TV_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rgs_protocol);
        initView();
    }

    private void initView(){
        TV_userNotice = (TextView) findViewById(R.id.TV_userNotice);
        TV_legal = (TextView) findViewById(R.id.TV_legal);
        TV_privacy = (TextView) findViewById(R.id.TV_privacy);
        B_agree = (Button) findViewById(R.id.B_agree);

        /* 设置监听事件 */
        TV_userNotice.setOnClickListener(this);
        TV_legal.setOnClickListener(this);
        TV_privacy.setOnClickListener(this);
        B_agree.setOnClickListener(this);
    }

    private void killSelf(){
        // Finishing after startActivity removes this screen from the back stack, so backing out of
        // Temp does not return here.
        startActivity(new Intent(this, Temp.class));
        finish();
    }

    private void agreeEvent(){

        // reset() runs before the dialog, so the list handler below writes isCodeWay after it
        // rather than being overwritten by it.
        RgsBean.reset();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.logo_round);
        dialog.setTitle(R.string.rgs_chooseWay);

        String[] temp = new String[2];
        temp[0] = getResources().getString(R.string.rgs_phoneWay);
        temp[1] = getResources().getString(R.string.rgs_ivtCodeWay);

        // Item 0 is pre-checked; tapping an item only records isCodeWay, index 1 meaning
        // invitation code, and leaves the dialog open.
        dialog.setSingleChoiceItems(temp, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 1) {
                    RgsBean.isCodeWay = true;
                } else {
                    RgsBean.isCodeWay = false;
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel forces the phone way so a highlighted invitation choice does not linger
                // in RgsBean.
                RgsBean.isCodeWay = false;
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                killSelf();
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.B_agree:
              agreeEvent();
                break;
            case R.id.TV_userNotice:
                startActivity(new Intent(this, UserNotice.class));
                break;
            case R.id.TV_legal:
                startActivity(new Intent(this, LegalStatement.class));
                break;
            case R.id.TV_privacy:
                startActivity(new Intent(this, SendCheck.class));
                break;
            default:break;
        }
    }
}
