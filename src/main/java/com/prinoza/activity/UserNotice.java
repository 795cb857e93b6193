/*
 * Shows a server-provided list of notices one at a time and, after the last one, lets the user
 * pick a registration method before moving on. NoticeThread fetches and decrypts the list, and
 * NoticeHandler parses it on the main thread into notices. showNotice renders the entry at index
 * flag, and that notice's InfoLevel decides how the next button is gated: by a five-second
 * countdown, by the agreement checkbox, or by both. Pressing next unchecks the box, advances flag
 * and re-renders. The checkbox listener, showNotice and MyCountDownTimer therefore all write the
 * same button state, in that order.
 */
package com.prinoza.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Notice;
import com.prinoza.bean.RgsBean;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.List;

public class UserNotice extends AppCompatActivity implements View.OnClickListener {
    private CheckBox CB_notice;
    private Button B_next;
    private TextView TV_tip, Title, USER_notice_Cotent;
    private LinearLayout LL_notice;
    /**
     * cbFlag mirrors the checkbox, llFlag is set whenever the agreement panel is shown, and
     * isTiming is true while a countdown is ticking.
     */
    private boolean cbFlag = false, llFlag = false, isTiming = false;// 状态标识
    private List<Notice> notices;
    /**
     * Index of the notice currently shown. It only moves forward, from 0 up to notices.size() - 1.
     */
    private int flag = 0;
    private boolean TimeRecord = false;
    private CountDownTimer timer;       // 当前须知的倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_notice);
        USER_notice_Cotent = (TextView) findViewById(R.id.UserNoContent);
        CB_notice = (CheckBox) findViewById(R.id.CB_notice);
        CB_notice
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking the box is what unlocks the next button on notices that show
                        // the agreement panel. Unchecking locks it again, and every press of next
                        // unchecks it.
                        if (isChecked) {
                            cbFlag = true;
                            B_next.setClickable(true);
                            B_next.setBackground(getResources().getDrawable(
                                    R.drawable.tv_act_shape));
                            B_next.setEnabled(true);
                        } else {
                            cbFlag = false;
                            B_next.setClickable(false);
                            B_next.setBackground(getResources().getDrawable(
                                    R.drawable.tv_shape));
                            B_next.setEnabled(false);
                        }
                    }
                });
        B_next = (Button) findViewById(R.id.B_next);
        TV_tip = (TextView) findViewById(R.id.TV_tip);

        LL_notice = (LinearLayout) findViewById(R.id.LL_notice);
        Title = (TextView) findViewById(R.id.Title);
        B_next.setOnClickListener(this);

        // Started once from onCreate. The next button is meaningful only after this reply has
        // filled notices.
        new Thread(NoticeThread).start();

    }

    private Runnable NoticeThread = new Runnable() {

        @Override
        public void run() {

            Message msg = WebSE.send(Value.TYPE_USER_NOTICE,
                    new DataBuild().userNotice("1"));
            if (msg.what != ErrCode.EC_OK) {
                // Transport failures become DATA_ERROR, so the handler shows msg.obj as the error
                // text. On success, only decryption happens here; the parsing is left to the
                // handler on the main thread.
                msg.what = ErrCode.DATA_ERROR;
                NoticeHandler.sendMessage(msg);

            } else {
                String data = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.obj = data;

                msg.what = ErrCode.EC_OK;
                NoticeHandler.sendMessage(msg);
            }

        }
    };

    private Handler NoticeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case ErrCode.EC_OK:
                    // A fresh list is built for each reply. userNotice fills it and returns null
                    // on success, or returns an error text that is shown in TV_tip.
                    notices = new ArrayList<Notice>();
                    String errorNotice = new DataParse().userNotice(
                            getResources(), msg.obj.toString(), notices);
                    if (errorNotice != null) {
                        showErrorView(errorNotice);
                    } else {
                        TV_tip.setVisibility(View.GONE);

                        showNotice();

                    }
                    break;
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    showErrorView(msg.obj.toString());
                    break;
            }
        }
    };

    private void showNotice() {
        // Cancels the previous notice's countdown so its onTick and onFinish cannot overwrite the
        // button of the notice shown now.
        if (timer != null) timer.cancel();
        Title.setText(notices.get(flag).Caption);
        USER_notice_Cotent.setText(notices.get(flag).Content);
        // Level "2" shows the panel, locks both the checkbox and the button, and starts a
        // countdown. onFinish re-enables the checkbox, and only checking it then enables next, so
        // the user must both wait and agree.
        if (notices.get(flag).InfoLevel.equals("2")) {
            TimeRecord = true;
            LL_notice.setVisibility(View.VISIBLE);
            llFlag = true;
            B_next.setClickable(false);
            B_next.setBackground(getResources().getDrawable(R.drawable.tv_shape));
            B_next.setEnabled(false);
            CB_notice.setEnabled(false);
            timer = new MyCountDownTimer(B_next, 5000, 1000).start();
        } else if (notices.get(flag).InfoLevel.equals("0")) {
            LL_notice.setVisibility(View.GONE);
            B_next.setClickable(true);
            B_next.setBackground(getResources().getDrawable(
                    R.drawable.tv_act_shape));
            B_next.setEnabled(true);
            timer = new MyCountDownTimer(B_next, 5000, 1000).start();
        } else {
            B_next.setClickable(false);
            LL_notice.setVisibility(View.VISIBLE);
            llFlag = true;
        }
    }

    private void showErrorView(String message) {
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.B_next:
                // Unchecking fires the listener first, which locks the button. showNotice then
                // sets whatever state the next notice needs.
                CB_notice.setChecked(false);
                cbFlag = false;
                // Example with 3 notices: presses on indexes 0 and 1 advance to 1 and 2, and the
                // press on index 2 opens the registration choice instead.
                if (flag < notices.size() - 1) {
                    flag += 1;
                    showNotice();
                } else {
                    agreeEvent();
                }
                break;
        }

    }

    private void killSelf() {
        Intent ti = new Intent(UserNotice.this, Temp.class);
        startActivity(ti);
        UserNotice.this.finish();
    }

    /**
     * Derives the button state from isTiming: disabled and grey while a countdown runs, enabled
     * and active once it has finished.
     */
    private void contentCheck() {
        if (!isTiming) {
            B_next.setClickable(true);
            B_next.setEnabled(true);
            B_next.setBackground(getResources().getDrawable(R.drawable.tv_act_shape));
        } else {
            B_next.setClickable(false);
            B_next.setEnabled(false);
            B_next.setBackground(getResources().getDrawable(R.drawable.tv_shape));
        }
    }

    private void agreeEvent() {
        // Registration state is cleared before the choice is offered, so each pass through this
        // dialog starts from a reset bean.
        RgsBean.reset();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(R.string.rgs_chooseWay);
        String[] ways = {getResources().getString(R.string.rgs_phoneWay), getResources().getString(R.string.rgs_ivtCodeWay)};
        // Item 0 (phone) is pre-selected. Choosing item 1 sets isCodeWay, and choosing item 0
        // clears it.
        builder.setSingleChoiceItems(ways, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    RgsBean.isCodeWay = true;
                } else {
                    RgsBean.isCodeWay = false;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling falls back to the phone method and keeps the user on the last notice.
                RgsBean.isCodeWay = false;
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts Temp and finishes this screen, with isCodeWay as the choice
                // list left it.
                killSelf();
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Countdown that writes the remaining whole seconds into the given view's label. On finish it
     * resets the label to the next text and re-enables the agreement checkbox.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private TextView mTextView;

        // 参数依次为TextView，要倒计时的总毫秒数，间隔，
        public MyCountDownTimer(TextView tv, long millisInFuture,
                                long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.mTextView = tv;
        }

        @Override
        public void onFinish() {
            CB_notice.setEnabled(true);
            // Clearing isTiming is what lets contentCheck enable the button after the wait.
            isTiming = false;
            mTextView.setText(R.string.next);

        }

        @Override
        public void onTick(long millisUntilFinished) {

            Log.v("CountDownTimerTest", "onTick millisUntilFinished = "
                    + millisUntilFinished);
            // 每隔countDownInterval毫秒会回调一次onTick()方法
            isTiming = true;

            // Integer division truncates, so the +1 rounds up. For example, 4990 ms shows 4+1 = 5
            // seconds and 990 ms shows 1, so the label never reads 0 before onFinish replaces it.
            String mms = String.valueOf(millisUntilFinished / 1000 + 1)+getResources().getString(R.string.second);
            mTextView.setText(mms);

        }

    }
}
