/*
 * Lets a logged-in user change their bound phone number by entering the old number, the new number
 * and the password. Each field's watcher copies its text into a string field and reruns
 * contentCheck. contentCheck shows the matching clear buttons and enables submit only when both
 * numbers and the password pass length and CharJgm checks. Submitting rejects identical numbers,
 * checks the network and starts a background Runnable. That Runnable sends the request with the
 * stored login info, decrypts and parses the reply, and posts the outcome to a main-thread
 * Handler. The Handler re-enables the button and, on success, writes the login info back and
 * closes the screen after confirmation.
 */
package com.prinoza.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.prinoza.R;
import com.prinoza.bean.LogInOut;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.myView.MyTextWatcher;
import com.prinoza.util.CharJgm;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class PhoneUpdate extends AppCompatActivity implements View.OnClickListener{

    private ImageButton IB_back;
    private EditText ET_oldPhone;
    private EditText ET_newPhone;
    private EditText ET_pwd;
    private ImageButton IB_clrOld;
    private ImageButton IB_clrNew;
    private ImageButton IB_clrPwd;
    private ImageButton IB_show;
    private Button B_update;
    /**
     * True while the password is shown as plain text; toggled only by showEvent.
     */
    private boolean pwdVisible = false;
    /**
     * Set true just before the update thread starts; the thread returns at once when it is false,
     * and the handler resets it after any outcome.
     */
    private boolean updatable = false;
    /**
     * Loaded in onCreate; sent with the update request and written back through LoginToken on
     * success.
     */
    private LogInOut logInfo;

    /**
     * These three mirror the field texts and must be non-null, since contentCheck calls equals and
     * length on them.
     */
    private String oldPhone;
    private String newPhone;
    private String cPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_update);
        initView();
        // Loaded after initView; it must be set before a submit can reach the update thread.
        logInfo = LoginToken.getLogInOut(this);
    }
//*************************************************************************************************************

    private void initView(){
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        ET_oldPhone = (EditText) findViewById(R.id.ET_oldPhone);
        ET_newPhone = (EditText) findViewById(R.id.ET_newPhone);
        ET_pwd = (EditText) findViewById(R.id.ET_pwd);
        IB_clrOld = (ImageButton)  findViewById(R.id.IB_clrOld);
        IB_clrNew = (ImageButton) findViewById(R.id.IB_clrNew);
        IB_clrPwd = (ImageButton) findViewById(R.id.IB_clrPwd);
        IB_show = (ImageButton) findViewById(R.id.IB_show);
        B_update = (Button) findViewById(R.id.B_update);

        IB_back.setOnClickListener(this);
        // Each watcher callback stores the new text and reruns contentCheck.
        ET_oldPhone.addTextChangedListener(new MyTextWatcher(oldListener).getWatcher());
        ET_newPhone.addTextChangedListener(new MyTextWatcher(newListener).getWatcher());
        ET_pwd.addTextChangedListener(new MyTextWatcher(newCListener).getWatcher());

        IB_clrOld.setOnClickListener(this);
        IB_clrNew.setOnClickListener(this);
        IB_clrPwd.setOnClickListener(this);
        IB_show.setOnClickListener(this);
        B_update.setOnClickListener(this);
        // Set to empty before the first contentCheck, which runs at the end of initView.
        oldPhone = "";
        newPhone = "";
        cPWD = "";
        contentCheck();
    }

    /**
     * INVISIBLE keeps the button's layout space, and clicks are disabled along with the hiding.
     */
    private void setIBClear(ImageButton button, boolean enb){
        button.setClickable(enb);
        if (enb) button.setVisibility(View.VISIBLE);
        else button.setVisibility(View.INVISIBLE);
    }

    /**
     * Both clickability and background drawable change together, so the button's look shows
     * whether submit is possible.
     */
    private void setButton(boolean enable){
        B_update.setClickable(enable);
        if (enable) B_update.setBackground(getResources().getDrawable(R.drawable.b_act_shape));
        else B_update.setBackground(getResources().getDrawable(R.drawable.b_shape));
    }

    public void contentCheck(){
        if (oldPhone.equals("")) setIBClear(IB_clrOld, false);
        else setIBClear(IB_clrOld, true);

        if (newPhone.equals("")) setIBClear(IB_clrNew, false);
        else setIBClear(IB_clrNew, true);

        if (cPWD.equals("")) setIBClear(IB_clrPwd, false);
        else setIBClear(IB_clrPwd, true);

        // Both numbers must be exactly 11 characters and the password at least 6; e.g. a 10-digit
        // old number disables submit without calling the CharJgm checks.
        if (oldPhone.length() > 11 || oldPhone.length() < 11 ||newPhone.length() < 11
                || newPhone.length() > 11|| cPWD.length() < 6) {
            setButton(false);
        }else {
            if ((CharJgm.checkPhone(oldPhone) && CharJgm.checkPhone(newPhone) && CharJgm.pwdCheck(cPWD)))
                setButton(true);
            else setButton(false);
        }

    }

    /**
     * Puts the message in the title; both buttons only dismiss the dialog.
     */
    private void showAlertDialog(String msg){
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.mipmap.logo_round);
        ab.setTitle(msg);
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ab.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ab.show();
    }

//*************************************************************************************************************

    MyTextWatcher.Function oldListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String string) {
            oldPhone = string;
            contentCheck();
        }
    };

    MyTextWatcher.Function newListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String string) {
            newPhone = string;
            contentCheck();
        }
    };

    MyTextWatcher.Function newCListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String string) {
            cPWD = string;
            contentCheck();
        }
    };

//*************************************************************************************************************

    private void clearEvent(int id) {
        switch (id) {
            case R.id.IB_clrNew:
                ET_newPhone.setText("");
                break;
            // IB_clrNewC shares the password-clearing branch.
            case R.id.IB_clrNewC:
            case R.id.IB_clrPwd:
                ET_pwd.setText("");
                break;
            case R.id.IB_clrOld:
                ET_oldPhone.setText("");
                break;
            default:
                break;
        }
        // Reruns the check so the clear buttons and submit state match the emptied field.
        contentCheck();
    }

    private void showEvent(){
        if(pwdVisible){
            ET_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.invisible);
            pwdVisible = false;
        }else {
            // HideReturnsTransformationMethod shows the password as plain text;
            // PasswordTransformationMethod masks it again.
            ET_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.visible);
            pwdVisible = true;
        }
    }

    private void updateEvent(){
        // Same old and new numbers are refused before any network call.
        if (newPhone.equals(oldPhone)) {
            showAlertDialog(getResources().getString(R.string.me_phone_same));
            return;
        }
        if (!WebSE.isNetworkAvailable(this)){
            showAlertDialog(getResources().getString(R.string.no_network));
        }else {
            // Arms the thread's guard; the handler disarms it when the result arrives.
            updatable = true;
            Thread t = new Thread(PwdUpdateThread);
            t.start();
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
                case R.id.IB_back:
                    finish();
                    break;
                case R.id.IB_clrOld:
                case R.id.IB_clrNew:
                case R.id.IB_clrNewC:
                case R.id.IB_clrPwd:
                    clearEvent(view.getId());
                    break;
                case R.id.IB_show:
                    showEvent();
                    break;
                case R.id.B_update:
                    updateEvent();
                    break;
        }
    }

//*************************************************************************************************************
    private Runnable PwdUpdateThread = new Runnable() {
        @Override
        public void run() {
            if (!updatable) return;
            // Sent first so the main thread blocks further clicks on submit while the request is
            // in flight.
            PwdUpdateHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild dataBuild = new DataBuild();
            // The request carries the stored login info, the new number, the old number and the
            // password, in that argument order.
            Message message = WebSE.send(Value.TYPE_PHONE_UPDATE, dataBuild.phoneUpdate(logInfo, newPhone,oldPhone,cPWD));
            if (message.what == ErrCode.EC_OK) {
                String sec = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());

                DataParse dataParse = new DataParse();
                // pwdUpdate returns null on success, otherwise a message that is sent as
                // DATA_ERROR with the text in obj.
                String errMsg = dataParse.pwdUpdate(getResources(), sec);
                if (errMsg == null) PwdUpdateHandler.sendEmptyMessage(ErrCode.EC_OK);
                else {
                    message.obj = errMsg;
                    message.what = ErrCode.DATA_ERROR;
                    PwdUpdateHandler.sendMessage(message);
                }
            } else {
                // A failed send keeps whatever obj WebSE set, and the handler shows that text.
                message.what = ErrCode.EC_ERROR;
                PwdUpdateHandler.sendMessage(message);
            }
        }
    };

    private Handler PwdUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            AlertDialog.Builder ab;
            switch (message.what) {
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    // Both error kinds re-enable submit and show the message text, leaving the
                    // form as typed.
                    updatable = false;
                    B_update.setClickable(true);
                    showAlertDialog(message.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    updatable = false ;
                    B_update.setClickable(true);
                    // Stores the login info again before the success dialog, so it is saved even
                    // if the dialog is never confirmed.
                    LoginToken.write(PhoneUpdate.this, logInfo);
                    ab = new AlertDialog.Builder(PhoneUpdate.this);
                    ab.setIcon(R.mipmap.logo_round);
                    ab.setMessage(getResources().getString(R.string.me_phone_success));
                    ab.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Only confirming the success dialog closes the screen.
                            finish();
                        }
                    });
                    ab.show();
                    break;
                case ErrCode.THREAD_START:
                    B_update.setClickable(false);
                    break;
            }
        }
    };



}
