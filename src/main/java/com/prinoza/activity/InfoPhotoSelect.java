/*
 * Looks up collected records by identity document type and number. The user picks a type and
 * enters a number; selectID checks the number, refreshes IdType and starts InfoPhotoSelectThread.
 * That thread queries the web service, decrypts the reply and parses it into collects.
 * PerEditHandler, on the main thread, shows progress and errors and, on success, publishes the
 * list through Global before opening CollectResult.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.prinoza.R;
import com.prinoza.bean.Collect;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.List;

public class InfoPhotoSelect  extends AppCompatActivity  implements  View.OnClickListener{

    private Spinner S_erIdType;
    private EditText ET_erIdNum;
    private Button select;
    private ImageButton back;

    private String IdNum;
    private String IdType;

    /**
     * Rebuilt on each query by the worker thread and read by the handler only after the EC_OK
     * message is posted.
     */
    private List<Collect> collects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infophoto_select);

        initView();
    }

    private void initView() {
        S_erIdType=(Spinner)findViewById(R.id.S_erIdType);
        ET_erIdNum=(EditText)findViewById(R.id.ET_erIdNum);
        select=(Button)findViewById(R.id.B_select);
        select.setOnClickListener(this);
        back=(ImageButton)findViewById(R.id.IB_back);
        back.setOnClickListener(this);
        // Sets IdType once at start-up so it matches the spinner's first selection; selectID
        // refreshes it before every query.
        setIdType(S_erIdType.getSelectedItemId());
    }
    /**
     * Converts the spinner item id to the one-based type code the service receives: id 0 becomes
     * "1", and id 2 becomes "3".
     */
    public void setIdType(long i){
        long Id=i+1;
        IdType=String.valueOf(Id);
    }

    private void selectID(){
        IdNum=ET_erIdNum.getText().toString();
        // An empty number shows an alert and no request is made.
        if(IdNum.equals("")){
            showAlertDialog(getResources().getString(R.string.info_phone_select));
            return;
        }
        // Read again here because the user may have changed the spinner since initView.
        setIdType(S_erIdType.getSelectedItemId());
        new Thread(InfoPhotoSelectThread).start();
    }

    private Runnable InfoPhotoSelectThread=new Runnable() {
        @Override
        public void run() {
            // LoginToken is set up with this activity before the request is built.
            LoginToken.init(InfoPhotoSelect.this);
            //UI线程–显示方框提示用户
            PerEditHandler.sendEmptyMessage(ErrCode.THREAD_START);
            //向Web Service提交证件类型和证件号码
            Message msg = WebSE.send(Value.TYPE_INFO_SELECT, new DataBuild().PhotoCommit(IdType,IdNum));
            // A failed send becomes EC_ERROR and keeps msg.obj, which the handler shows as the
            // alert message.
            if(msg.what != ErrCode.EC_OK){
                msg.what = ErrCode.EC_ERROR;
                PerEditHandler.sendMessage(msg);
                return;
            }
            String str = msg.obj.toString();
            str = ThriceDes.decryptMode(Value.DES_PWD, str);
            //解析返回的json数据
            collects = new ArrayList<>();
            DataParse dataParse = new DataParse();
            // queryCollect fills collects from the decrypted reply and returns null on success, or
            // otherwise the error text to display.
            String errorinfo = dataParse.queryCollect(getResources(),str,collects);
            if(errorinfo == null){
                PerEditHandler.sendEmptyMessage(ErrCode.EC_OK);
            }else{
                msg.obj = errorinfo;
                msg.what = ErrCode.DATA_ERROR;
                PerEditHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created on the main thread, so the result handling, the dialogs and the start of
     * CollectResult all run there.
     */
    private Handler PerEditHandler=new Handler(){
        Intent intent;
        public void handleMessage(android.os.Message msg){
            switch (msg.what){
                case ErrCode.EC_OK:
                    showProgressDialog(false);
                    // The flag and the list are stored in Global before CollectResult starts, so
                    // they are in place when that screen is created.
                    Global.collectFlg=true;
                    Global.collects = collects;
                    intent=new Intent(InfoPhotoSelect.this,CollectResult.class);
                    startActivity(intent);
                    break;
                case ErrCode.THREAD_START:
                    showProgressDialog(true);
                    break;
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
                    break;
                default:
            }
        }
    };

    private ProgressDialog progressdialog;
    private void showProgressDialog(boolean ImView){
        // A dialog is created only when none exists; hiding dismisses and clears it so the next
        // query builds a new one.
        if(ImView){
            if(progressdialog == null){
                progressdialog = new ProgressDialog(this);
                progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条
                progressdialog.setIcon(R.mipmap.logo_round);
                progressdialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressdialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressdialog.show();
                // Touches outside the dialog do not dismiss it, so it stays up until the handler
                // hides it.
                progressdialog.setCanceledOnTouchOutside(false);
            }
        }else {
            if(progressdialog.isShowing()){
                progressdialog.dismiss();
                progressdialog = null;
            }
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InfoPhotoSelect.this);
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

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.B_select:
                selectID();
                break;
            case R.id.IB_back:
                finish();
                break;
            default:
        }
    }
}
