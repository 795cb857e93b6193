/*
 * Runs a password-change screen with three password fields: old, new and confirm. A text watcher
 * on each field copies its text into a string field and reruns contentCheck, which shows or hides
 * each clear button and enables the update button. Tapping update validates the strings, checks
 * the network, then sets updatable and starts PwdUpdateThread. That thread sends the request,
 * decrypts and parses the reply, and posts the outcome to PwdUpdateHandler on the main thread. The
 * handler re-enables the button and either shows an error or saves logInfo and offers a route to
 * LoginActivity.
 */
package com.prinoza.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.myView.MyTextWatcher;
import com.prinoza.util.CharJgm;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class PwdUpdate extends AppCompatActivity implements View.OnClickListener
{
    private ImageButton IB_clrNew;
    private ImageButton IB_clrNewC;
    private ImageButton IB_clrOld;
    private ImageButton IB_showold;
    private ImageButton IB_shownew;
    private ImageButton IB_show;
    private ImageButton IB_back;

    private EditText ET_oldPWD;
    private EditText ET_newPWD;
    private EditText ET_newC;

    private Button B_update;

    private boolean pwdVisible = false;
    /**
     * Set true just before the worker thread starts and back to false when the handler gets an
     * error or EC_OK; the worker returns at once if it finds this false.
     */
    private boolean updatable = false;

    private LogInOut logInfo;

    /**
     * These mirror the text of the three fields; initView sets them to "" before its first
     * contentCheck, so that method never calls equals or length on null.
     */
    private String oldPWD;
    private String newPWD;
    private String cPWD;

    /**
     * Runs on every text change of the old-password field, so the buttons always reflect the
     * latest text.
     */
    MyTextWatcher.Function oldListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String s)
        {
            oldPWD = s;
            contentCheck();
        }
    };

    MyTextWatcher.Function newListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String s)
        {
            newPWD = s;
            contentCheck();
        }
    };

    MyTextWatcher.Function newCListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String s)
        {
            cPWD = s;
            contentCheck();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pwd_update);

        initView();
        // logInfo feeds the request built in PwdUpdateThread and is written back through
        // LoginToken when the update succeeds.
        logInfo = LoginToken.getLogInOut(this);
    }

    private void initView()
    {
        IB_showold = findViewById(R.id.IB_showold);
        IB_back = findViewById(R.id.IB_back);

        ET_oldPWD = findViewById(R.id.ET_oldPWD);
        ET_newPWD = findViewById(R.id.ET_newPWD);
        ET_newC = findViewById(R.id.ET_newC);

        IB_clrOld = findViewById(R.id.IB_clrOld);
        IB_clrNew = findViewById(R.id.IB_clrNew);
        IB_clrNewC = findViewById(R.id.IB_clrNewC);
        IB_show = findViewById(R.id.IB_show);
        IB_shownew = findViewById(R.id.IB_shownew);

        B_update = findViewById(R.id.B_update);

        IB_back.setOnClickListener(this);
        // No watcher fires merely by being attached, so the three strings can safely be given ""
        // further down, before contentCheck first reads them.
        ET_oldPWD.addTextChangedListener(new MyTextWatcher(oldListener).getWatcher());
        ET_newPWD.addTextChangedListener(new MyTextWatcher(newListener).getWatcher());
        ET_newC.addTextChangedListener(new MyTextWatcher(newCListener).getWatcher());

        IB_clrOld.setOnClickListener(this);
        IB_clrNew.setOnClickListener(this);
        IB_clrNewC.setOnClickListener(this);
        IB_showold.setOnClickListener(this);
        IB_show.setOnClickListener(this);
        IB_shownew.setOnClickListener(this);

        B_update.setOnClickListener(this);

        oldPWD = "";
        newPWD = "";
        cPWD = "";
        contentCheck();
    }

    /**
     * INVISIBLE keeps the button's layout space, so the fields do not shift while it is shown or
     * hidden; clicks are disabled along with it.
     */
    private void setIBClear(ImageButton b, boolean c)
    {
        b.setClickable(c);
        if(c)
            b.setVisibility(View.VISIBLE);
        else
            b.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides clickability, the background shows the state: b_act_shape when enabled, b_shape when
     * not.
     */
    private void setButton(boolean b)
    {
        B_update.setClickable(b);
        if(b)
            B_update.setBackground(getResources().getDrawable(R.drawable.b_act_shape));
        else
            B_update.setBackground(getResources().getDrawable(R.drawable.b_shape));
    }

    /**
     * Enables update only when all three strings have at least 6 characters and both the new and
     * confirm texts pass CharJgm.pwdCheck; whether new equals confirm is checked later in
     * updateEvent. Example: old "123456", new "abc12", confirm "abc123" gives new length 5, so the
     * button stays disabled.
     */
    public void contentCheck()
    {
        if(oldPWD.equals(""))
            setIBClear(IB_clrOld, false);
        else
            setIBClear(IB_clrOld, true);

        if(newPWD.equals(""))
            setIBClear(IB_clrNew, false);
        else
            setIBClear(IB_clrNew, true);

        if(cPWD.equals(""))
            setIBClear(IB_clrNewC, false);
        else
            setIBClear(IB_clrNewC, true);

        if(oldPWD.length() < 6
                || newPWD.length() < 6
                || cPWD.length() < 6)
            {
                setButton(false);
                return;
            }

        if(!CharJgm.pwdCheck(newPWD) || !CharJgm.pwdCheck(cPWD))
        {
            setButton(false);
            return;
        }

        setButton(true);
    }

    /**
     * setText("") triggers the field's watcher, which updates the matching string; contentCheck
     * then runs once more afterwards.
     */
    private void clearEvent(int id)
    {
        switch (id)
        {
            case R.id.IB_clrOld:
                ET_oldPWD.setText("");
                break;

            case R.id.IB_clrNew:
                ET_newPWD.setText("");
            case R.id.IB_clrNewC:
                ET_newC.setText("");
                break;
        }
        contentCheck();
    }

    private void showoldEvent()
    {
        if(pwdVisible)
        {
            ET_newC.setTransformationMethod(PasswordTransformationMethod.getInstance());
            IB_shownew.setImageResource(R.mipmap.invisible);
            pwdVisible = false;
        }
        else
        {
            ET_newC.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            IB_shownew.setImageResource(R.mipmap.visible);
            pwdVisible = true;
        }
    }

    /**
     * Compares against the shared HideReturnsTransformationMethod instance, so any other state,
     * including the initial password masking, switches the field to plain text; calling twice
     * restores masking.
     */
    private void showEvent(EditText et, ImageButton ib)
    {
        if(et.getTransformationMethod() == HideReturnsTransformationMethod.getInstance())
        {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ib.setImageResource(R.mipmap.invisible);
        }
        else
        {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ib.setImageResource(R.mipmap.visible);
        }
    }

    /**
     * The first failing check sets the hint: format or length outside 6 to 20, then new equal to
     * old, then confirm mismatch. Example: a 21-character new password can enable the button but
     * gets rgs_PwdHint here; new equal to old gives me_pwd_same even when confirm also differs.
     */
    private void updateEvent()
    {
        String hint = "";
        if(newPWD.length() < 0
                || !CharJgm.pwdCheck(newPWD)
                || newPWD.length() < 6
                || newPWD.length() > 20)
            hint = getResources().getString(R.string.rgs_PwdHint);
        else if(newPWD.equals(oldPWD))
            hint = getResources().getString(R.string.me_pwd_same);
        else if(!newPWD.equals(cPWD))
            hint = getResources().getString(R.string.rgs_tip_pwdNotSame);

        if(hint.length() > 0)
        {
            ShowAlertDialog.showAlertDialog(hint, this);
            return;
        }
        else
        {
            if(!WebSE.isNetworkAvailable(this))
            {
                ShowAlertDialog.showAlertDialog(getResources().getString(R.string.no_network), this);
                return;
            }
            // The flag is set and the button made unclickable before the thread starts, so a
            // second tap cannot launch a parallel request.
            updatable = true;
            B_update.setClickable(false);
            Thread t = new Thread(PwdUpdateThread);
            t.start();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.IB_back:
                finish();
                break;

            case R.id.IB_showold:
                showEvent(ET_oldPWD, IB_showold);
                break;

            case R.id.IB_show:
                showEvent(ET_newPWD, IB_show);
                break;

            case R.id.IB_shownew:
                showEvent(ET_newC, IB_shownew);
                break;

            case R.id.IB_clrOld:
            case R.id.IB_clrNew:
            case R.id.IB_clrNewC:
                clearEvent(view.getId());
                break;

            case R.id.B_update:
                updateEvent();
                break;
        }
    }

    /**
     * Created during construction of the activity on the main thread, so handleMessage runs on the
     * UI thread and may touch views. For both error codes, msg.obj carries the text to show.
     */
    private Handler PwdUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    updatable = false;
                    B_update.setClickable(true);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), PwdUpdate.this);
                    break;

                case ErrCode.THREAD_START: //开始
                    B_update.setClickable(false);
                    break;

                case ErrCode.EC_OK: //完成
                    updatable = false;
                    B_update.setClickable(true);
                    // Saves the session data, then shows a success dialog whose confirm button
                    // opens LoginActivity; this activity itself is not finished here.
                    LoginToken.write(PwdUpdate.this, logInfo);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PwdUpdate.this);
                    builder.setIcon(R.mipmap.logo_round);
                    builder.setMessage(getResources().getString(R.string.me_pwd_success));
                    builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            Intent intent = new Intent(PwdUpdate.this, LoginActivity.class);
                            PwdUpdate.this.startActivity(intent);
                        }
                    });
                    builder.show();
            }
        }
    };

    /**
     * Runs on a worker thread and reads the live newPWD and oldPWD fields when it builds the
     * request.
     */
    private Runnable PwdUpdateThread = new Runnable()
    {
        @Override
        public void run()
        {
            if(!updatable)
                return;

            PwdUpdateHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild db = new DataBuild();

            // Any result code other than EC_OK becomes EC_ERROR while keeping rMsg.obj, which the
            // handler shows through toString.
            Message rMsg = WebSE.send(Value.TYPE_PWD_UPDATE, db.pwdUpdate(logInfo, newPWD, oldPWD));
            if(rMsg.what != ErrCode.EC_OK)
            {
                rMsg.what = ErrCode.EC_ERROR;
                PwdUpdateHandler.sendMessage(rMsg);
                return;
            }

            // The reply body is decrypted with ThriceDes using the Value.DES_PWD key before
            // parsing.
            String deR = ThriceDes.decryptMode(Value.DES_PWD, rMsg.obj.toString());

            DataParse dp = new DataParse();
            // DataParse.pwdUpdate returns null on success and otherwise an error text, which is
            // reused as the message object for DATA_ERROR.
            String errMsg = dp.pwdUpdate(getResources(), deR);
            if(errMsg == null)
                PwdUpdateHandler.sendEmptyMessage(ErrCode.EC_OK);
            else
            {
                rMsg.obj = errMsg;
                rMsg.what = ErrCode.DATA_ERROR;
                PwdUpdateHandler.sendMessage(rMsg);
            }
        }
    };
}
