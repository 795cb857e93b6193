/*
 * Collects a personnel number, pass number and plate number for a card recovery and submits them
 * to the server. onCreate inflates the form only when a network is available; otherwise it shows a
 * dialog that closes the screen. Tapping TV_finish checks the network and that no field is empty,
 * then runs CardThread on a new thread. The thread reports THREAD_START, sends the shared recovery
 * object via WebSE, and decrypts and parses the reply. It then posts the outcome to CardHandler,
 * which updates the button and shows a success or error dialog on the main thread.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Recovery;
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class CardRecovery extends AppCompatActivity implements View.OnClickListener{

    private ImageButton IB_back;
    private EditText ET_number, ET_passNo, ET_plateNo;
    private TextView TV_finish;


    /**
     * Written by commitCard on the main thread and read by CardThread when it builds the request;
     * the same instance is reused for every submission.
     */
    Recovery recovery = new Recovery();
    private Runnable CardThread = new Runnable() {
        @Override
        public void run() {
            LoginToken.init(CardRecovery.this);
            DataBuild checkInJson = new DataBuild();

            // Posted before the network call, so the handler disables the button and shows the
            // committing text while the request runs.
            CardHandler.sendEmptyMessage(ErrCode.THREAD_START);

            Message msg = WebSE.send(Value.TYPE_CARD_RECOVERY, checkInJson.cardRecovery(LoginToken.getUserName(), recovery));

            //whether success
            if (msg.what != ErrCode.EC_OK) {
                // Any non-OK code becomes EC_ERROR, and the msg.obj returned by WebSE is shown as
                // the alert text.
                msg.what = ErrCode.EC_ERROR;
                CardHandler.sendMessage(msg);
                return;
            }

            String decryptKey, decryptJson;
            decryptKey = "DES_KEY_PLACEHOLDER";
            // The reply body is decrypted with Value.DES_PWD before it is parsed as JSON.
            decryptJson = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());

            //parse success json
            DataParse dataParse = new DataParse();
            // reserveJson returns null when the reply reports success, or the message to show
            // otherwise.
            String responnd = dataParse.reserveJson(getResources(), decryptJson);
            //no error
            if (responnd == null) {
                CardHandler.sendEmptyMessage(ErrCode.EC_OK);
            } else {// deal with error
                msg.obj = responnd;
                // DATA_ERROR shares a branch with EC_ERROR in the handler, so a refusal in the
                // reply is shown the same way as a transport failure.
                msg.what = ErrCode.DATA_ERROR;
                CardHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Runs on the main thread. Each result code re-enables TV_finish and restores its label before
     * showing a dialog, which undoes the THREAD_START state.
     */
    private Handler CardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.THREAD_START:
                    TV_finish.setClickable(false);
                    TV_finish.setText(getResources().getString(R.string.committing));
                    break;
                case ErrCode.EC_OK://success
                    TV_finish.setClickable(true);
                    TV_finish.setText(getResources().getString(R.string.commit));
                    // Confirming this dialog finishes the activity.
                    showSuccessDialog(getResources().getString(R.string.success_recovery_card));
                    break;
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR: //  exception
                    TV_finish.setClickable(true);
                    TV_finish.setText(getResources().getString(R.string.commit));
                    showAlertDialog(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WebSE.isNetworkAvailable(this)) {
            setContentView(R.layout.card_recovery);
            initView();
        } else {
            // The layout is not inflated on this path, so initView is skipped and confirming the
            // dialog closes the screen.
            showWifiAlertDialog(getResources().getString(R.string.no_network));
        }
    }

    private void showWifiAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardRecovery.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

        });
        builder.show();
    }
    private void initView() {

        ET_number = (EditText) findViewById(R.id.ET_number);
        ET_passNo = (EditText) findViewById(R.id.ET_passNo);
        ET_plateNo = (EditText) findViewById(R.id.ET_plateNo);
        TV_finish = (TextView) findViewById(R.id.TV_finish);
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        TV_finish.setOnClickListener(this);
        IB_back.setOnClickListener(this);
    }

    private void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardRecovery.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
    /*
    * deal with commit event
    * */
    private void commitCard() {
        // Checked again at submit time because the network state may change after onCreate.
        if (!WebSE.isNetworkAvailable(this)) {
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.no_network),CardRecovery.this);

        } else {
            recovery.PersonnelNumber = ET_number.getText().toString();
            recovery.PassNo = ET_passNo.getText().toString();
            recovery.PlateNo = ET_plateNo.getText().toString();
            // The location is a fixed string and not user input.
            recovery.RTLocation = "目华路";
            // Fields are checked in form order and only the first empty one is reported. Text is
            // not trimmed, so a field holding only spaces passes.
            if (recovery.PersonnelNumber.equals("")) {
                showAlertDialog(getResources().getString(R.string.tip_recovery_peoplenum));
            } else if (recovery.PassNo.equals("")) {
                showAlertDialog(getResources().getString(R.string.tip_recovery_passno));
            } else if (recovery.PlateNo.equals("")) {
                showAlertDialog(getResources().getString(R.string.tip_recovery_plateno));
            } else {
                //send to the web
                new Thread(CardThread).start();

            }
        }

    }
    /**
     * Both buttons only dismiss the dialog, leaving the form as entered so the user can correct it
     * and submit again.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardRecovery.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_finish:
                commitCard();
                break;
        }
    }
}
