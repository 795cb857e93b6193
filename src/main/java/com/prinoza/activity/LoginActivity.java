/*
 * Signs a user in. A login tap runs loginEvent, which reads the two fields into logInOut, checks
 * them and the network, disables the button and starts LoginThread on a new thread. LoginThread
 * sends the login request, then decrypts and parses the reply into the same logInOut, and posts
 * the outcome to LoginHandler. LoginHandler runs on the main thread: it re-enables the button,
 * then either saves logInOut with LoginToken and opens MainActivity, or shows the message in an
 * alert.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.prinoza.R;
import com.prinoza.bean.LogInOut;
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

/**
 * 登录：用户名和密码；也可去注册或找回密码
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText ET_userName, ET_pwd;
    /**
     * Shared by the UI thread, which sets the name and password, and LoginThread, which hands it
     * to DataParse.loginJson; it is what LoginToken.write stores on success.
     */
    private LogInOut logInOut = new LogInOut();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ET_userName = (EditText) findViewById(R.id.ET_userName);
        ET_pwd = (EditText) findViewById(R.id.ET_pwd);
        findViewById(R.id.B_login).setOnClickListener(this);
        findViewById(R.id.TV_register).setOnClickListener(this);
        findViewById(R.id.TV_forget).setOnClickListener(this);
    }

    private void loginEvent() {
        // Only the user name is trimmed; the password is kept as typed, so spaces in it count.
        logInOut.setUserName(ET_userName.getText().toString().trim());
        logInOut.setPassword(ET_pwd.getText().toString());
        if (logInOut.getUserName().length() == 0 || logInOut.getPassword().length() == 0) {
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.login_tip_empty), this);
        } else if (!WebSE.isNetworkAvailable(this)) {
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.no_network), this);
        } else {
            // Disabled before the thread starts so a second tap cannot start another login; only
            // LoginHandler enables it again.
            findViewById(R.id.B_login).setEnabled(false);
            new Thread(LoginThread).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.B_login:
                loginEvent();
                break;
            case R.id.TV_register:
                startActivity(new Intent(this, RgsProtocol.class));
                break;
            case R.id.TV_forget:
                startActivity(new Intent(this, PwdForget.class));
                break;
        }
    }

    private Handler LoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            findViewById(R.id.B_login).setEnabled(true);
            if (msg.what == ErrCode.EC_OK) {
                LoginToken.write(LoginActivity.this, logInOut);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                ShowAlertDialog.showAlertDialog(msg.obj.toString(), LoginActivity.this);
            }
        }
    };

    private Runnable LoginThread = new Runnable() {
        @Override
        public void run() {
            Message msg = WebSE.send(Value.TYPE_LOGIN, new DataBuild().loginJson(logInOut.getUserName(), logInOut.getPassword()));
            // The reply is decrypted and parsed only when the send succeeded; otherwise msg goes
            // on as WebSE returned it, and its obj is shown as the error.
            if (msg.what == ErrCode.EC_OK) {
                String error = new DataParse().loginJson(getResources(),
                        ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString()), logInOut);
                // A non-null result from the parse is an error text; rewriting what and obj makes
                // the handler show it instead of saving the login.
                if (error != null) {
                    msg.what = ErrCode.EC_ERROR;
                    msg.obj = error;
                }
            }
            LoginHandler.sendMessage(msg);
        }
    };
}
