/*
 * Lets a reviewer approve or reject a reservation for the Visitor and record number passed in the
 * intent. initView binds the views and reads the extras, setView fills the read-only fields, and
 * commintResult checks the reason and starts InfoPhotosResultThread. The worker thread talks to
 * the web service and reports each stage to InfoPhotosResultHandler, which runs on the main thread
 * and drives the progress, error and success dialogs. A successful commit leads back to RsvVerify.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Visitor;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class InfoPhotoReCommit  extends AppCompatActivity implements View.OnClickListener {

    private TextView TV_title,TV_recordNo,TV_phone,TV_name,
            TV_idType,TV_erCompany,TV_carInfo,TV_plate,TV_engine,TV_idNumber;
    private ImageButton IB_back;
    private Button B_commit;

    private Spinner SP_result_type;
    private EditText ET_ProcReason;

    private Visitor mVisitor;
    private String RecordNo;
    private String procReason;
    private String proResult;

    /**
     * Reused by the success dialog to hold the Intent that returns to RsvVerify.
     */
    Intent intent=new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hst_detail_commit);
        initView();
        setView();

    }

    private void initView(){

        TV_recordNo = (TextView) findViewById(R.id.TV_recordNo);
        TV_phone = (TextView) findViewById(R.id.TV_phone);
        TV_name = (TextView) findViewById(R.id.TV_name);
        TV_idType = (TextView) findViewById(R.id.TV_idType);
        TV_erCompany = (TextView) findViewById(R.id.TV_erCompany);
        TV_carInfo = (TextView) findViewById(R.id.TV_carInfo);
        TV_plate = (TextView) findViewById(R.id.TV_plate);
        TV_engine = (TextView) findViewById(R.id.TV_engine);
        TV_title = (TextView) findViewById(R.id.TV_title);
        TV_idNumber=(TextView)findViewById(R.id.TV_idNumber);

        B_commit = (Button) findViewById(R.id.B_commit);
        B_commit.setOnClickListener(this);
        TV_title.setText("预约审核");
        IB_back=findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        ET_ProcReason=(EditText) findViewById(R.id.ET_ProcReason);

        SP_result_type=(Spinner)findViewById(R.id.SP_result_Type);
        SP_result_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the first result entry pre-fills the reason with a fixed approval text.
                // Any other entry clears it, so the reviewer must type a reason, which
                // commintResult requires to be non-empty.
                if(position==0){
                    ET_ProcReason.setText("通过");
                }else {
                    ET_ProcReason.setText("");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Drawable drawable = this.getResources().getDrawable(R.mipmap.return_down_white);
        drawable.setBounds(0, 0, 40, 40);
        // setView reads every field of mVisitor, so the intent must carry a Visitor under
        // Global.vis.
        mVisitor = (Visitor) getIntent().getSerializableExtra(Global.vis);
        RecordNo=getIntent().getStringExtra("recNo");

    }
    private void setView() {
        int m=0;
        // Lookup table for the numeric plate colour code: the code string is parsed and used as
        // the array index, so "2" shows the entry at index 2, and index 0 is blank.
        String [] Colour={"","蓝色","黄色","绿色","白色","黑色","黄绿双拼"};

        TV_recordNo.setText(RecordNo);
        TV_name.setText(mVisitor.Name);
        TV_erCompany.setText(mVisitor.Company);
        TV_phone.setText(mVisitor.Phone);
        TV_idNumber.setText(mVisitor.IdNumber);
        TV_idType.setText(mVisitor.IdType);
        TV_plate.setText(mVisitor.Plate);
        TV_engine.setText(mVisitor.EngineNo);
        TV_carInfo.setText(mVisitor.PlateColor);
        // An empty colour code shows nothing; otherwise the code must be a whole number that
        // indexes Colour.
        if(mVisitor.PlateColor.length()==0){
            TV_carInfo.setText("");
        }else {
            m=Integer.parseInt(mVisitor.PlateColor);
            TV_carInfo.setText(Colour[m]);
        }

    }

    public void commintResult(){

        // Validation runs on the main thread before any network work; an empty reason shows an
        // alert and nothing is sent.
        procReason=ET_ProcReason.getText().toString();
        if(procReason.equals("")){
            showAlertDialog(getResources().getString(R.string.info_tip_result));
            return;
        }
        // Maps the spinner choice to the result code sent to the service: item id 0 sends "01",
        // and every other item sends "11".
        if(SP_result_type.getSelectedItemId()==0){
            proResult="01";
        }else{
            proResult="11";
        }
        new Thread(InfoPhotosResultThread).start();
    }

    private Runnable InfoPhotosResultThread = new Runnable() {
        @Override
        public void run() {
            // LoginToken is set up with this activity before getUserName() is called without a
            // context below.
            LoginToken.init(InfoPhotoReCommit.this);
            // Posted first so the handler shows the progress dialog before the blocking send
            // begins.
            InfoPhotosResultHandler.sendEmptyMessage(ErrCode.THREAD_START);
            //向Web Service提交数据
            Message msg = WebSE.send(Value.TYPE_REVIEW_RSV, new DataBuild().infoResultJson(LoginToken.getUserName(),proResult,procReason,mVisitor,RecordNo));
            // A failed send is reported as EC_ERROR and keeps the message's obj, which the handler
            // shows as the alert text.
            if(msg.what != ErrCode.EC_OK){
                msg.what = ErrCode.EC_ERROR;
                InfoPhotosResultHandler.sendMessage(msg);
                return;
            }
            String str = msg.obj.toString();
            str = ThriceDes.decryptMode(Value.DES_PWD, str);
            //解析返回的json数据
            DataParse dataParse = new DataParse();
            // reserveJson returns null when the decrypted reply reports success; otherwise it
            // returns the error text to show, which is sent as DATA_ERROR.
            String errorInfo = dataParse.reserveJson(getResources(), str);
            if(errorInfo == null){
                InfoPhotosResultHandler.sendEmptyMessage(ErrCode.EC_OK);
            }else{
                msg.obj = errorInfo;
                msg.what = ErrCode.DATA_ERROR;
                InfoPhotosResultHandler.sendMessage(msg);
            }
        }
    };

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(message);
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

    /**
     * Only the positive button leaves the screen. It opens RsvVerify with CLEAR_TOP, so the
     * existing review list comes forward and the screens above it are removed.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(getResources().getString(R.string.commit_success));
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intent = new Intent(InfoPhotoReCommit.this,RsvVerify.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Created on the main thread, so every message from the worker is handled there and may touch
     * views and dialogs.
     */
    private Handler InfoPhotosResultHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what){
                case ErrCode.EC_OK:
                    showProgressDialog(false);
                    showSuccessDialog();
                    break;
                case ErrCode.THREAD_START:
                    showProgressDialog(true);
                    break;
                // Both kinds of failure carry display text in msg.obj and are shown the same way
                // after the progress dialog closes.
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
            }
        }
    };

    private ProgressDialog progressDialog;
    /**
     * Showing creates the dialog only when none exists, so a repeated THREAD_START does not stack
     * dialogs. Hiding dismisses it and clears the field so the next commit builds a new one;
     * hiding expects an earlier show call to have created a dialog.
     */
    private void showProgressDialog(boolean isShow){
        if(isShow){
            if(progressDialog == null){
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
            }
        }else{
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.B_commit:
                commintResult();
                break;
            case R.id.IB_back:
                finish();
                break;

        }
    }
}
