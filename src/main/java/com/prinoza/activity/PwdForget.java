/*
 * Runs the forgotten-password screen: the user types a phone number, asks for a verification code,
 * then enters the code and a new password twice and submits. Text watchers copy field contents
 * into static RgsBean fields and refresh the clear buttons, the get-code link and the submit
 * button. Each server call runs as a Runnable on a new thread, which calls WebSE.send, decrypts
 * the reply with ThriceDes and parses it with DataParse, then posts the outcome to a Handler on
 * the main thread that updates the views. The isTiming flag is shared by both watchers and the
 * countdown timer, and it decides whether the get-code link can be tapped.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RgsBean;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.util.CharJgm;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

/**
 * One onClick method handles every tap by switching on the view id, so each view wired in initView
 * needs a matching case there.
 */
public class PwdForget extends AppCompatActivity implements View.OnClickListener{
    private ImageButton IB_show,IB_clearPWD,IB_clearPWDC,IB_clearPhone,IB_back,IB_show_pass;
    private EditText ET_pwdConfirm,new_psd,ET_phone,ET_code;
    private TextView TV_getCode;
    private Button B_next;
    /**
     * Written on the worker thread in newPsdThread, just before the code is sent with the
     * new-password request.
     */
    private String Code;
    /**
     * pwdVisible and pwdPassVisible record whether each password field shows plain text. isTiming
     * true means the get-code link is disabled. It starts true, stays true while the phone field
     * is empty or the countdown is running, and becomes false once a phone number is typed or the
     * timer finishes.
     */
    private boolean pwdVisible=false,
            pwdPassVisible=false,
            isTiming=true,
            getAble=false,
            rgsAble=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd_forget);
        initView();
    }
    /**
     * Looks up the views and attaches listeners. It runs right after setContentView, because every
     * other method here uses these fields.
     */
    private void initView(){
        IB_show=(ImageButton)findViewById(R.id.IB_show);
        IB_show_pass=(ImageButton)findViewById(R.id.IB_show_pass);
        IB_show.setOnClickListener(this);
        IB_show_pass.setOnClickListener(this);
        IB_clearPWD=(ImageButton)findViewById(R.id.IB_clearPWD);
        IB_clearPWD.setOnClickListener(this);
        IB_clearPWDC=(ImageButton)findViewById(R.id.IB_clearPWDC);
        IB_clearPWDC.setOnClickListener(this);
        IB_clearPhone=(ImageButton)findViewById(R.id.IB_clearPhone);
        IB_clearPhone.setOnClickListener(this);
        IB_back=(ImageButton)findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        ET_phone=(EditText)findViewById(R.id.ET_phone);
        ET_code=(EditText)findViewById(R.id.ET_code);
        B_next=(Button)findViewById(R.id.B_next);
        new_psd=(EditText)findViewById(R.id.new_psd);
        ET_pwdConfirm=(EditText)findViewById(R.id.ET_pwdConfirm);
        TV_getCode=(TextView)findViewById(R.id.TV_getCode);
        TV_getCode.setOnClickListener(this);
        ET_phone.addTextChangedListener(phoneWatcher);
        // Both password fields share one watcher, so an edit to either field re-reads both and
        // keeps RgsBean.userPwd and userPwdC in sync.
        ET_pwdConfirm.addTextChangedListener(pwdWatcher);
        new_psd.addTextChangedListener(pwdWatcher);
        B_next.setOnClickListener(this);
    }
    /**
     * Toggles the confirm field between masked and plain text. PasswordTransformationMethod masks
     * the characters and HideReturnsTransformationMethod shows them. The icon and the flag are
     * flipped together so the next tap reverses the change.
     */
    private void showEvent(){
        if(pwdVisible){
            ET_pwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.invisible);
            pwdVisible=false;
        }else{
            ET_pwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.visible);
            pwdVisible=true;
        }
    }
    /**
     * Same toggle as showEvent, applied to the new-password field and its own icon and flag.
     */
    private void showpassEvent(){
        if(pwdPassVisible){
            new_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            IB_show_pass.setImageResource(R.mipmap.invisible);
            pwdPassVisible=false;
        }else{
            new_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            IB_show_pass.setImageResource(R.mipmap.visible);
            pwdPassVisible=true;
        }
    }
    /**
     * Sets both clickability and background so the button's look matches whether it responds. The
     * shown code only ever calls it with true, from contentCheck.
     */
    private void setButton(boolean is){
        B_next.setClickable(is);
        if(is) {
            B_next.setBackground(getResources().getDrawable(R.drawable.b_act_shape));
        }else{
            B_next.setBackground(getResources().getDrawable(R.drawable.b_shape));
        }
    }
    /**
     * Called from GetCodeHandler after the server accepts the code request. It locks the phone
     * field and its clear button, so the number the code went to cannot change during the 60000 ms
     * countdown, which ticks every 1000 ms.
     */
    private void getCodeEvent(){
        // If the network is gone at this point, only an alert appears: the fields stay editable
        // and no countdown starts.
        if(!WebSE.isNetworkAvailable(PwdForget.this)){//判断是否有网络
            showAlertDialog(getResources().getString(R.string.no_network));
        }else{
            IB_clearPhone.setClickable(false);
            IB_clearPhone.setImageResource(R.mipmap.lock);
            IB_clearPWD.setImageResource(R.mipmap.delete_x);
            IB_clearPWDC.setImageResource(R.mipmap.delete_x);
            TV_getCode.setClickable(false);
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_shape));
            ET_phone.setEnabled(false);
            new MyCountDownTimer(TV_getCode,60000,1000).start();
        }
    }
    /**
     * k selects the message. With 1 (code sent), the message gets Global.phoneNum appended and the
     * password fields are enabled. With 2 (password changed), the OK button also closes the
     * activity. Any other k shows an empty message with no button.
     */
    private void showSuccessDialog(int k){
        String str="";
        AlertDialog.Builder builder=new AlertDialog.Builder(PwdForget.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        switch (k) {
            case 1:
                str=getResources().getString(R.string.rgs_tip_send_msg)+ Global.phoneNum;
                new_psd.setEnabled(true);
                ET_pwdConfirm.setEnabled(true);
                // The clear buttons are hidden here. pwdWatcher shows them again once their field
                // has text.
                IB_clearPWDC.setVisibility(View.INVISIBLE);
                IB_clearPWD.setVisibility(View.INVISIBLE);
                builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case 2:
                str=getResources().getString(R.string.psd_success);
                builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            default:
                break;
        }
        builder.setMessage(str);
        builder.show();
    }
    /**
     * Both buttons only dismiss the dialog, so cancel and confirm behave the same.
     */
    private void showAlertDialog(String msg){
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(PwdForget.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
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
    /**
     * INVISIBLE keeps the button's layout space, and turning off clickability stops a hidden
     * button from taking taps.
     */
    private void setIBClear(ImageButton IBClear,boolean k){
        IBClear.setClickable(k);
        if(k) {
            IBClear.setVisibility(View.VISIBLE);
        }else{
            IBClear.setVisibility(View.INVISIBLE);
        }
    }
    TextWatcher pwdWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read no matter which one changed, so the bean always holds the
            // current text of both.
            RgsBean.userPwd = new_psd.getText().toString();
            RgsBean.userPwdC = ET_pwdConfirm.getText().toString();
            contentCheck();
        }
    };
    /**
     * Recomputes the enabled state of the get-code link from isTiming. Each clear button is shown
     * only when its field is non-empty, for example one typed character shows it and deleting that
     * character hides it again. The submit button is then enabled without any condition; the real
     * validation happens in registerEvent.
     */
    private void contentCheck(){
        if(!isTiming) {
            TV_getCode.setClickable(true);
            TV_getCode.setEnabled(true);
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_act_shape));
        }else{
            TV_getCode.setClickable(false);
            TV_getCode.setEnabled(false);
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_shape));
        }
        if(RgsBean.userPwd.length()>0) {
            setIBClear(IB_clearPWD,true);
        }else{
            setIBClear(IB_clearPWD,false);
        }
        if(RgsBean.userPwdC.length()>0) {
            setIBClear(IB_clearPWDC,true);
        }else{
            setIBClear(IB_clearPWDC,false);
        }
        setButton(true);
    }
    TextWatcher phoneWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The phone number is taken from the watcher's Editable and stored before contentPhone
            // reads its length.
            RgsBean.phone=s.toString();
            contentPhone();
        }
    };
    /**
     * A non-empty phone number clears isTiming and enables the link, and an empty one disables it.
     * While a countdown runs the phone field is disabled, so this does not re-enable the link
     * early.
     */
    private void contentPhone(){
        if(RgsBean.phone.length()>0) {
            isTiming=false;
            setIBClear(IB_clearPhone,true);
        }else{
            isTiming=true;
            setIBClear(IB_clearPhone,false);
        }
        if(!isTiming) {
            TV_getCode.setClickable(true);
            TV_getCode.setEnabled(true);
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_act_shape));
        }else{
            TV_getCode.setClickable(false);
            TV_getCode.setEnabled(false);
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_shape));
        }
    }
    /**
     * Created on the main thread with the default constructor, so its messages run on the UI
     * thread where view changes are allowed. Dialogs are skipped once the activity is finishing.
     */
    private Handler GetCodeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {                    // 已离开本页
                return;
            }
            switch (msg.what){
                case ErrCode.THREAD_START:
                    break;
                case ErrCode.EC_OK:
                    // The countdown starts only after the server reports that the code was sent,
                    // not when the link is tapped.
                    getCodeEvent();
                    showSuccessDialog(1);
                    break;
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    getAble=false;
                    // For both error kinds the text to show is carried in msg.obj, filled in
                    // either by WebSE.send or by the parse step in GetCodeThread.
                    showAlertDialog(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs off the main thread so the network call does not block the UI. It uses RgsBean.phone as
     * last copied by phoneWatcher.
     */
    private Runnable GetCodeThread=new Runnable() {
        @Override
        public void run() {
            GetCodeHandler.sendEmptyMessage(ErrCode.THREAD_START);
            String str;
            Message msg=WebSE.send(Value.TYPE_PWD_FORGET,new DataBuild().resetPsd(RgsBean.phone));
            // A failed send reuses the returned Message, so whatever send put in obj becomes the
            // alert text, and what is forced to EC_ERROR.
            if (msg.what!=ErrCode.EC_OK){
                msg.what=ErrCode.EC_ERROR;
                GetCodeHandler.sendMessage(msg);
            }else{
                // On success the payload is decrypted with Value.DES_PWD and then parsed. A null
                // result from the parser means success, and any non-null string is an error
                // message sent as DATA_ERROR.
                str= ThriceDes.decryptMode(Value.DES_PWD,msg.obj.toString());
                str= new DataParse().resetPsd(getResources(),str);
                if (str==null){
                    GetCodeHandler.sendEmptyMessage(ErrCode.EC_OK);
                }else{
                    msg.obj=str;
                    msg.what=ErrCode.DATA_ERROR;
                    GetCodeHandler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * Same pattern as GetCodeHandler for the new-password request. Success shows dialog 2, whose
     * OK button closes the screen.
     */
    private Handler newPsdHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {                    // 已离开本页
                return;
            }
            switch (msg.what){
                case ErrCode.THREAD_START:
                    break;
                case ErrCode.EC_OK:
                    getAble=false;
                    showSuccessDialog(2);
                    break;
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    getAble=false;
                    showAlertDialog(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Same send, decrypt and parse chain as GetCodeThread, but it sends the phone,
     * Global.PwdDefault, Global.phoneNum, the typed code and the new password, and parses with
     * getMsgCode.
     */
    private Runnable newPsdThread=new Runnable() {
        @Override
        public void run() {
            newPsdHandler.sendEmptyMessage(ErrCode.THREAD_START);
            String str="";
            Message msg;
            // The code is read from the EditText on this worker thread, after registerEvent has
            // already checked that it is not empty.
            Code=ET_code.getText().toString();
            msg= WebSE.send(Value.TYPE_PWD_NEW,new DataBuild().newPsd(RgsBean.phone,Global.PwdDefault,Global.phoneNum,Code,RgsBean.userPwd));
            if (msg.what!=ErrCode.EC_OK){
                msg.what=ErrCode.EC_ERROR;
                newPsdHandler.sendMessage(msg);
            }else{
                str= ThriceDes.decryptMode(Value.DES_PWD,msg.obj.toString());
                str= new DataParse().getMsgCode(getResources(),str);
                if (str==null){
                    newPsdHandler.sendEmptyMessage(ErrCode.EC_OK);
                }else{
                    msg.obj=str;
                    msg.what=ErrCode.DATA_ERROR;
                    newPsdHandler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * Checks run in a fixed order and the first failure shows its alert and stops. For example, a
     * 5-character password fails the length check with rgs_PwdHint before the match check is
     * reached. "abcdef" against "abcdeg" passes the length check and fails the match check with
     * rgs_Pwd. The network request is only sent once every check passes.
     */
    private void registerEvent(){
        if(RgsBean.userPwd.length()>20||RgsBean.userPwdC.length()>20) {
            showAlertDialog(getResources().getString(R.string.rgs_PwdHint));
        }else if(RgsBean.userPwd.length()<6||RgsBean.userPwdC.length()<6){
            showAlertDialog(getResources().getString(R.string.rgs_PwdHint));
        }else if(!RgsBean.userPwd.equals(RgsBean.userPwdC)){
            showAlertDialog(getResources().getString(R.string.rgs_Pwd));
        }else if(!CharJgm.pwdCheck(RgsBean.userPwd)||!CharJgm.pwdCheck(RgsBean.userPwdC)){
            showAlertDialog(getResources().getString(R.string.rgs_PwdHint));
        }else if(ET_code.getText().toString().equals("")){
            showAlertDialog(getResources().getString(R.string.rgs_code_tip));
        }else{
            if(!WebSE.isNetworkAvailable(PwdForget.this)){//判断是否有网络
                showAlertDialog(getResources().getString(R.string.no_network));
            }else{
                rgsAble=true;
                new Thread(newPsdThread).start();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IB_show:
                showEvent();
                break;
            case R.id.IB_show_pass:
                showpassEvent();
                break;
            case R.id.IB_clearPhone:
            case R.id.IB_clearItvCode:
                // Clearing the text fires phoneWatcher, which empties RgsBean.phone, hides this
                // button and disables the get-code link.
                ET_phone.setText("");
                break;
            case R.id.IB_clearPWD:
            case R.id.IB_clear:
                // setText("") fires pwdWatcher, so the bean and the clear-button visibility update
                // without further code here.
                new_psd.setText("");
                break;
            case R.id.IB_clearPWDC:
                ET_pwdConfirm.setText("");
                break;
            case R.id.TV_getCode:
                // Each tap starts a new thread. The link is disabled while isTiming is true, which
                // limits repeat requests during the countdown.
                new Thread(GetCodeThread).start();
                break;
            case R.id.B_next:
                registerEvent();
                break;
            case R.id.IB_back:
                finish();
                break;
            default:
                break;
        }
    }
    //定义用于计时的类
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * The view whose text shows the remaining seconds and, at the end, the re-get prompt.
         */
        private TextView mTextView;
        public MyCountDownTimer(TextView textView, long length, long offset){
            super(length, offset);
            mTextView=textView;
        }
        /**
         * Undoes the locking done in getCodeEvent and sets isTiming to false before calling
         * contentCheck, so that call re-enables the get-code link.
         */
        @Override
        public void onFinish() {
            isTiming=false;
            IB_clearPhone.setClickable(true);
            IB_clearPhone.setImageResource(R.mipmap.delete_x);
            ET_phone.setEnabled(true);
            mTextView.setText(R.string.rgs_reGetCode);
            contentCheck();
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            isTiming=true;
            mTextView.setText(String.valueOf((millisUntilFinished)/1000)+getResources().getString(R.string.second) );
        }
    }
}
