/*
 * Shows one card recovery record passed in by the caller and submits the review result for it
 * together with a pass number, which the user types or fills in by scanning a QR code. onCreate
 * loads the record from the intent and fills the text views. The commit button checks the pass
 * number and starts CommitThread off the UI thread. That worker builds the request with DataBuild,
 * sends it through WebSE, decrypts and parses the reply, and reports each stage to CommitHandler
 * on the main thread, which drives the progress spinner, the error dialog and the success dialog.
 * The worker reads the recovery and passNo fields, which are set on the UI thread before it
 * starts.
 */
package com.prinoza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoza.R;
import com.prinoza.bean.Recovery;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

public class CardReviewCommit extends AppCompatActivity implements View.OnClickListener {//领卡复核通过

    private TextView 		TV_recordNo;//回收记录编号
    private TextView 		TV_rsv_time;//回收时间
    private TextView 		TV_numOfCard;//卡证数量
    private TextView 		TV_plateNo;//车辆编号
    private TextView 		TV_rsvLocation;//回收地点
    private Button   		B_commit;//提交因公IC卡证结果
    private ImageButton IB_back;//创建返回按钮
    private ImageButton IB_scanqrcode;//扫描二维码
    /**
     * Holds the pass number; it is filled by hand or by onActivityResult after a scan, and read
     * once per commit.
     */
    private EditText  	ET_rsv_passno;

    /**
     * Created lazily by showProgressDialog and reset to null on dismiss, so a non-null value means
     * a spinner is currently up.
     */
    private ProgressDialog progressDialog;
    Intent  intent = new Intent();
    /**
     * Snapshot of the edit text taken on the UI thread in commintResult, so the worker thread
     * never reads the view itself.
     */
    private  String  passNo;

    /**
     * Placeholder until initView replaces it with the Recovery carried in the launching intent;
     * setView and the worker read the replaced object.
     */
    Recovery recovery=new Recovery();		//回收记录实例


    //上传数据run
    private  Runnable CommitThread=new Runnable()
    {
        @Override
        public void run() {
            // Loads the saved login so that getUserName below returns the current user's name for
            // the request body.
            LoginToken.init(CardReviewCommit.this);
            // Sent before the request so the spinner appears first; the handler's queue keeps this
            // message ahead of the result message.
            CommitHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild dataBuild = new DataBuild();
            String jsons = dataBuild.cardReviewJson(LoginToken.getUserName(), recovery, passNo);
            Message message = WebSE.send(Value.TYPE_CARD_COMMIT, jsons);
            // On any non-OK code, the Message from WebSE is forwarded as EC_ERROR with its obj
            // untouched, because the handler shows msg.obj as the error text.
            if (message.what != ErrCode.EC_OK) {
                message.what = ErrCode.EC_ERROR;
                CommitHandler.sendMessage(message);
                return;
            }
            String reply = message.obj.toString();
            // The reply is decrypted with the shared key Value.DES_PWD before parsing; reserveJson
            // returns null for success or an error string to display.
            String back = ThriceDes.decryptMode(Value.DES_PWD, reply);
            DataParse dataParse = new DataParse();
            String errorInfo = dataParse.reserveJson(getResources(), back);
            if (errorInfo == null) {
                CommitHandler.sendEmptyMessage(ErrCode.EC_OK);
            } else {
                // The same Message object is reused to carry the parse error text to the handler
                // as DATA_ERROR.
                message.obj = errorInfo;
                message.what = ErrCode.DATA_ERROR;
                CommitHandler.sendMessage(message);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may touch views and dialogs.
     */
    private Handler CommitHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_OK://返回成功码
                    showProgressDialog(false);
                    showSuccessDialog();
                    break;
                case ErrCode.EC_ERROR://网络异常error
                case ErrCode.DATA_ERROR://解析异常error
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
                    break;
                // THREAD_START only opens the spinner; EC_OK, EC_ERROR and DATA_ERROR each close
                // it before showing their dialog.
                case ErrCode.THREAD_START://显示等待进程框
                    showProgressDialog(true);
                    break;
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) { //初始化界面和数据

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rec_review_detail);
        // initView must run first: it binds the views and loads recovery, and setView dereferences
        // both.
        initView();
        setView();
    }


    private  void  initView() { //界面数据初始化
        TV_recordNo   = (TextView) findViewById(R.id.TV_recordNo);
        TV_rsv_time   = (TextView) findViewById(R.id.TV_rsv_time);
        TV_numOfCard  = (TextView) findViewById(R.id.TV_numOfCard);
        TV_plateNo    = (TextView) findViewById(R.id.TV_plateNo);
        TV_rsvLocation= (TextView) findViewById(R.id.TV_rsvLocation);
        B_commit=(Button) findViewById(R.id.B_commit);
        B_commit.setOnClickListener(this);
        IB_back  = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        IB_scanqrcode=(ImageButton) findViewById(R.id.IB_scanqrcode);
        IB_scanqrcode.setOnClickListener(this);
        ET_rsv_passno = (EditText) findViewById(R.id.ET_rsv_passno);
        Intent intent =this.getIntent();
        // Precondition: the caller puts a Recovery under Global.recovery; without it recovery
        // becomes null and setView fails.
        recovery=(Recovery)intent.getSerializableExtra(Global.recovery);

    }

    private  void  setView(){  //设置控件的值
        TV_recordNo   .setText(recovery.ASKRtNo);
        TV_rsv_time   .setText(recovery.ASKTime);
        TV_numOfCard  .setText(recovery.PersonnelNumber);
        TV_plateNo    .setText(recovery.PlateNo);
        TV_rsvLocation.setText(recovery.RTLocation);
    }

    public void commintResult() {  //提交领卡复核结果
        passNo = ET_rsv_passno.getText().toString();
        // An empty pass number stops here with a prompt and no thread is started; whitespace-only
        // text is not empty and is sent as typed.
        if (passNo.equals("")) {
            showAlertDialog(getResources().getString(R.string.tip_rsv_card));
            return;
        }
        // Each valid press starts a new worker thread running the shared CommitThread runnable.
        new Thread(CommitThread).start();
    }

    private  void  showAlertDialog(String ErrorInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(ErrorInfo);
        // Both buttons only dismiss the dialog; neither triggers any further action.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener()
                {public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();}
                });

        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener()
                { public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();}
                });
        builder.show();
    }

    private  void  showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(getResources().getString(R.string.commit_success));
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With CLEAR_TOP, an existing CardRecoveryReview in the back stack is
                        // brought forward and the activities above it, this one included, are
                        // finished.
                        intent = new Intent(CardReviewCommit.this, CardRecoveryReview.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        builder.show();
    }


    private  void  showProgressDialog(boolean isTrue){
        if(isTrue) {
            // A dialog is built and shown only when none exists, so a second THREAD_START does not
            // stack spinners.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
            }
        }else{
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Cleared so that the next commit builds a fresh dialog.
                progressDialog = null;
            }
        }
    }


    private void scan(){

        // Camera and storage permissions are requested together; the scanner opens only when they
        // are granted.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(CardReviewCommit.this, CaptureActivity.class);
                        ZxingConfig config = new ZxingConfig();
                        config.setShowbottomLayout(true);//底部布局（包括闪光灯和相册）
                        config.setShowAlbum(false);//是否显示相册
                        config.setShowFlashLight(true);//是否显示闪光灯
                        // The scanner reads its display options from the extra keyed zxingConfig.
                        intent.putExtra("zxingConfig", config);
                        // The scan result comes back to onActivityResult under
                        // Global.REQUEST_CODE_SCAN.
                        startActivityForResult(intent, Global.REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // On denial, the system settings page for this app opens so the user can
                        // grant the permissions, and a toast says scanning needs them.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(CardReviewCommit.this, "没有权限无法扫描", Toast.LENGTH_LONG
                        ).show();
                    }
                }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  //扫码结果填入通行证号
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes leave the pass number unchanged; the decoded
        // text arrives in the codedContent extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Global.REQUEST_CODE_SCAN && data != null) {
                String rfid = data.getStringExtra("codedContent");
                ET_rsv_passno.setText(rfid);
            }
        }
    }

    public void onClick(View view) { //按钮的响应事件
        switch(view.getId()){
            case R.id.B_commit:{
                commintResult();
                break;
            }
            case R.id.IB_back:{
                finish();
                break;
            }
            case R.id.IB_scanqrcode:{
                scan();
                break;
            }
        }
    }

}
