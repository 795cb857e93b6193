/*
 * Collects a feedback entry (a type picked from a spinner, a required content text and an optional
 * memo) and submits it to the server off the UI thread. commitEvent fills the shared userfeel bean
 * on the UI thread. FeelThread then sends it through WebSE, decrypts and parses the reply, and
 * reports each stage to FeelHandler, which runs on the main thread and is the only place that
 * touches the views. The commit button stays locked for the whole round trip and is unlocked on
 * every outcome. Success ends in a dialog that closes the screen, while failures leave it open for
 * another try.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Feel;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class UserFeel extends AppCompatActivity implements View.OnClickListener {

    private EditText ET_content, ET_mem;
    private Spinner S_usertype;
    private TextView TV_commit;
    private ImageButton IB_back;
    private String userType;
    /**
     * One bean is reused across submissions. Each commit overwrites its type, content and memo
     * before the worker thread reads them, so a retry sends the latest input.
     */
    Feel userfeel = new Feel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feel);
        initView();
    }

    public void initView() {
        ET_content = (EditText) findViewById(R.id.ET_content);
        ET_mem = (EditText) findViewById(R.id.ET_mem);
        S_usertype = (Spinner) findViewById(R.id.S_userfeeltype);
        TV_commit = (TextView) findViewById(R.id.TV_commit);
        IB_back = (ImageButton) findViewById(R.id.IB_back);

        TV_commit.setOnClickListener(this);
        IB_back.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Content is the only required field: an empty string shows the tip dialog and no request is
     * made. The memo may be empty.
     */
    public void commitEvent() {
        userfeel.setFeelType(S_usertype.getSelectedItemId());
        userfeel.Feel_Content = ET_content.getText().toString();
        userfeel.Feel_Mem = ET_mem.getText().toString();
        if (userfeel.Feel_Content.length() == 0) {
            showAlertDialog(getResources().getString(R.string.tip_content));
        } else {
            new Thread(FeelThread).start();


        }
    }

    private Runnable FeelThread = new Runnable() {

        @Override
        public void run() {
            // LoginToken is initialised with this context before getUserName is read for the
            // request below.
            LoginToken.init(UserFeel.this);
            // Sent before the network call so the button is locked while the request is in flight,
            // and a second tap cannot start a parallel submission.
            FeelHandler.sendEmptyMessage(ErrCode.THREAD_START);

            Message msg = WebSE.send(Value.TYPE_USER_FEEL, new DataBuild().userFeel(LoginToken.getUserName(), userfeel));

            // Every transport failure is folded into EC_ERROR. The handler displays msg.obj, so a
            // failed message has to carry its error text in obj.
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                FeelHandler.sendMessage(msg);
            } else {
                String data = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                // reserveJson returns null when the decrypted reply reports success, and otherwise
                // a message ready to show, which becomes the DATA_ERROR text.
                String errorNotice = new DataParse().reserveJson(getResources(), data);

                if (errorNotice == null) {
                    FeelHandler.sendEmptyMessage(ErrCode.EC_OK);
                } else {
                    msg.obj = errorNotice;
                    msg.what = ErrCode.DATA_ERROR;
                    FeelHandler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * Created while the activity is constructed, so it binds to the main looper and may update
     * views for messages posted from the worker thread.
     */
    private Handler FeelHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ErrCode.EC_OK:
                    // Each terminal case restores clickability and the label, undoing what
                    // THREAD_START set.
                    TV_commit.setClickable(true);
                    TV_commit.setText(getResources().getString(R.string.commit));
                    showSuccessDialog(getResources().getString(R.string.per_success));
                    break;
                case ErrCode.THREAD_START:
                    TV_commit.setClickable(false);
                    TV_commit.setText(getResources().getString(R.string.committing));
                    break;
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    TV_commit.setClickable(true);
                    TV_commit.setText(getResources().getString(R.string.commit));
                    showAlertDialog(msg.obj.toString());
                    break;
            }
        }
    };

    private void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The feedback screen closes only after the user acknowledges the success message.
                finish();
            }
        });
        builder.show();
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_commit:
                commitEvent();
                break;
            case R.id.IB_back:
                finish();
                break;
            default:
                break;
        }
    }
}
