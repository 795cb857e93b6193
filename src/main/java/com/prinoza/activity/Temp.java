/*
 * Drives a sign-up screen that runs in one of two modes, chosen by the static RgsBean.isCodeWay
 * flag: a phone number plus an SMS verification code, or an invite code. Text watchers copy each
 * edit into static RgsBean fields and call contentCheck, which shows or hides the clear buttons
 * and arms the get-code button. Pressing register checks the fields locally, then runs a
 * name-check request on a worker thread. Only its success, delivered through CheckNameHandler on
 * the main thread, starts the register request, whose handler shows the result dialog. Each worker
 * runnable returns early unless its boolean flag was set just before it started, and onDestroy
 * clears all three flags.
 */
package com.prinoza.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RgsBean;
import com.prinoza.global.ErrCode;
import com.prinoza.util.CharJgm;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

/*目前相当于注册页*/
public class Temp extends AppCompatActivity implements View.OnClickListener {
    //资源
    private ImageButton IB_back,IB_clear,IB_clearPWD,IB_clearPWDC
            ,IB_clearMail,IB_show,IB_clearPhone,IB_clearItvCode,IB_show_pass;
    private Button B_register;
    private LinearLayout LL_code,LL_part2Phone,LL_part2IvtCode;
    private EditText ET_userName,ET_phone,ET_code,ET_ivtCode
            ,ET_pwd,ET_pwdConfirm,ET_eMail;
    private TextView TV_getCode,TV_tip2,TV_step2;
    //变量
    private boolean isTiming = false
            , checkAble = false,getAble = false,rgsAble = false;
    private ProgressDialog registerDialog, checkNameDialog;
    //每输入一个字符的处理
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does any work; the bean field is updated before contentCheck
            // so the check sees the new text.
            RgsBean.userName = s.toString();
            contentCheck();
        }
    };
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            RgsBean.phone = s.toString();
            // Any edit to the phone box clears the invalid-phone tip that getCodeEvent may have
            // shown.
            TV_tip2.setText("");
            contentCheck();
        }
    };
    TextWatcher ivtCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            RgsBean.ivtCode = s.toString();
            contentCheck();
        }
    };
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Both password boxes share this watcher, so it reads both fields on every edit
            // instead of using s; userPwd and userPwdC stay current whichever box changed.
            RgsBean.userPwd = ET_pwd.getText().toString();
            RgsBean.userPwdC = ET_pwdConfirm.getText().toString();
            contentCheck();
        }
    };
    TextWatcher eMailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            RgsBean.eMail = ET_eMail.getText().toString();
            contentCheck();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp);

        initView();

        // contentCheck runs once before any typing so the clear buttons start hidden for empty
        // fields. It needs the views found by initView first, and every RgsBean string it reads
        // must already be non-null, since it calls length() on them.
        contentCheck();


    }

    private void initView() {
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        ET_userName =  (EditText) findViewById(R.id.ET_userName);
        IB_clear = (ImageButton) findViewById(R.id.IB_clear);

        //part2
        LL_part2Phone = (LinearLayout) findViewById(R.id.LL_part2Phone);
        LL_part2IvtCode = (LinearLayout) findViewById(R.id.LL_part2IvtCode);
        TV_tip2 = (TextView) findViewById(R.id.TV_tip2);
        // Only the views of the chosen mode are looked up and given listeners; the other mode's
        // views stay null. contentCheck and clearEvent match this setup only while
        // RgsBean.isCodeWay keeps the value it had here.
        if(!RgsBean.isCodeWay) { //此处用验证码方式
            LL_part2IvtCode.setVisibility(View.GONE);

            LL_code = (LinearLayout) findViewById(R.id.LL_code);
            ET_phone = (EditText) findViewById(R.id.ET_phone);
            ET_code = (EditText) findViewById(R.id.ET_code);
            IB_clearPhone = (ImageButton) findViewById(R.id.IB_clearPhone);
            TV_getCode = (TextView) findViewById(R.id.TV_getCode);

            IB_clearPhone.setOnClickListener(this);
            TV_getCode.setOnClickListener(this);
            ET_phone.addTextChangedListener(phoneWatcher);
        //此处用邀请码方式
        }else{
            LL_part2Phone.setVisibility(View.GONE);

            TV_step2 = (TextView) findViewById(R.id.TV_step2);
            TV_step2.setText(R.string.rgs_setIvtCode);
            ET_ivtCode = (EditText) findViewById(R.id.ET_ivtCode);
            IB_clearItvCode = (ImageButton) findViewById(R.id.IB_clearItvCode);

            IB_clearItvCode.setOnClickListener(this);
            ET_ivtCode.addTextChangedListener(ivtCodeWatcher);
        }

        ET_pwd =  (EditText) findViewById(R.id.ET_pwd);
        ET_pwdConfirm =  (EditText) findViewById(R.id.ET_pwdConfirm);
        IB_clearPWD = (ImageButton) findViewById(R.id.IB_clearPWD);
        IB_clearPWDC = (ImageButton) findViewById(R.id.IB_clearPWDC);
        IB_show = (ImageButton) findViewById(R.id.IB_show);
        IB_show_pass = (ImageButton) findViewById(R.id.IB_show_pass);
        B_register = (Button) findViewById(R.id.B_register);

        IB_back.setOnClickListener(this);
        IB_clear.setOnClickListener(this);
        B_register.setOnClickListener(this);
        IB_clearPWD.setOnClickListener(this);
        IB_clearPWDC.setOnClickListener(this);
        IB_show.setOnClickListener(this);
        IB_show_pass.setOnClickListener(this);

        ET_eMail = (EditText) findViewById(R.id.ET_eMail);
        IB_clearMail = (ImageButton) findViewById(R.id.IB_clearMail);
        IB_clearMail.setOnClickListener(this);

        // Watchers are attached after every view is found, since pwdWatcher reads both password
        // boxes and contentCheck reaches every clear button of the active mode.
        ET_userName.addTextChangedListener(nameWatcher);
        ET_pwd.addTextChangedListener(pwdWatcher);
        ET_pwdConfirm.addTextChangedListener(pwdWatcher);
        ET_eMail.addTextChangedListener(eMailWatcher);
    }


    /**
     * Hides a clear button with INVISIBLE rather than GONE, so the row keeps its layout space, and
     * turns off its clicks so a hidden button cannot clear its field.
     */
    private void setIBClear(ImageButton v, boolean able){
        v.setClickable(able);
        if(able){
            v.setVisibility(View.VISIBLE);
        }else{
            v.setVisibility(View.INVISIBLE);
        }
    }

    //输入内容的检查
    private void contentCheck(){
//        IB_clear设置
        if(RgsBean.userName.length()>0){
            setIBClear(IB_clear,true);
        }else{
            setIBClear(IB_clear,false);
        }
//        IB_clearPhone 与 TV_getCode的设置
        if(!RgsBean.isCodeWay){
            if(RgsBean.phone.length()>0){
                setIBClear(IB_clearPhone,true);
            }else{
                setIBClear(IB_clearPhone,false);
            }
            // The get-code button is armed only for exactly 11 characters with no countdown
            // running. For example, 10 digits, or 11 digits while MyCountDownTimer is still
            // ticking, leave it unclickable with the plain background. The number's format is
            // checked later, in getCodeEvent.
            if(RgsBean.phone.length()==11 && !isTiming){
                TV_getCode.setClickable(true);
                TV_getCode.setBackground(getResources()
                        .getDrawable(R.drawable.tv_act_shape));
            }else{
                TV_getCode.setClickable(false);
                TV_getCode.setBackground(getResources()
                        .getDrawable(R.drawable.tv_shape));
            }
        }else { //邀请码方式
            // In invite-code mode the phone views were never looked up, so only the invite clear
            // button is touched here.
            if (RgsBean.ivtCode.length() > 0) {
                setIBClear(IB_clearItvCode, true);
            } else {
                setIBClear(IB_clearItvCode, false);
            }
        }
        if(RgsBean.userPwd.length()>0){
            setIBClear(IB_clearPWD,true);
        }else{
            setIBClear(IB_clearPWD,false);
        }
        if(RgsBean.userPwdC.length()>0){
            setIBClear(IB_clearPWDC,true);
        }else{
            setIBClear(IB_clearPWDC,false);
        }
        if(RgsBean.eMail.length()>0){
            setIBClear(IB_clearMail,true);
        }else{
            setIBClear(IB_clearMail,false);
        }

    }


    //提示框处理
    private void showAlertDialog(String msg){
        // Both buttons only dismiss the dialog; it carries the message and nothing else.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.logo_round);
        alertDialogBuilder.setTitle(getResources().getString(R.string.rgs_tip_title));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
    //成功提示
    private void showSuccessDialog(int type){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.logo_round);
        String title = "";
        String message = "";
        switch (type){
            case Value.ID_RGS_MSG: //发送短信
                message = getResources().getString(R.string.rgs_tip_send_msg)
                        + RgsBean.phone;
                alertDialogBuilder.setPositiveButton(R.string.determine
                        ,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case Value.ID_RGS_SUCCESS: //注册成功
                title = getResources().getString(R.string.rgs_success);
                // The account id is appended only when it is longer than one character; otherwise
                // the success dialog has a title but an empty message.
                if(RgsBean.idAccount.length()>1){
                    message = getResources().getString(R.string.rgs_success)
                            + RgsBean.idAccount;
                }
                alertDialogBuilder.setPositiveButton(R.string.determine
                        ,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        Temp.this,LoginActivity.class);
                                // If a LoginActivity is already in the task, CLEAR_TOP closes the
                                // activities above it, this sign-up screen among them, instead of
                                // stacking a new login on top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                break;
        }
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.show();
    }
    //Register进度框
    private void showRegisterDialog( ProgressDialog dialog,boolean show, String message){
        if (show) {
            if (dialog == null) {
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setIcon(R.mipmap.logo_round);
                dialog.setTitle(getResources().getString(R.string.registering));
                dialog.setMessage(message);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }
        } else {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIcon(R.mipmap.logo_round);
            dialog.setTitle(getResources().getString(R.string.registering));
            dialog.setMessage(message);
            if (dialog.isShowing()) {
                dialog.hide();
            }
        }
    }
    //事件处理
    private void clearEvent(int btnID){
        // Setting a field to empty fires that field's watcher, which empties the matching bean
        // field as well as the box.
        switch (btnID){
            case R.id.IB_clear: ET_userName.setText("");break;
            case R.id.IB_clearPhone: ET_phone.setText("");break;
            case R.id.IB_clearItvCode: ET_ivtCode.setText("");break;
            case R.id.IB_clearMail: ET_eMail.setText("");break;
            case R.id.IB_clearPWD: ET_pwd.setText("");break;
            case R.id.IB_clearPWDC: ET_pwdConfirm.setText("");break;
        }
        contentCheck();
    }

    private void showEvent(){
        // Compares against the shared HideReturnsTransformationMethod instance. If the confirm box
        // is showing plain text, it goes back to masked with the invisible icon; any other method,
        // the masked one included, counts as hidden and is revealed.
        if(ET_pwdConfirm.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
            ET_pwdConfirm.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.invisible);
        }else{
            ET_pwdConfirm.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            IB_show.setImageResource(R.mipmap.visible);
        }
    }
    private void showpassEvent(){
        // Same toggle as showEvent, applied to the first password box and its own icon.
        if(ET_pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
            ET_pwd.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            IB_show_pass.setImageResource(R.mipmap.invisible);
        }else{
            ET_pwd.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            IB_show_pass.setImageResource(R.mipmap.visible);
        }
    }



    private void getCodeEvent(){
        RgsBean.eMail = ET_eMail.getText().toString();
        // The format is checked with CharJgm.checkPhone; on failure only the inline tip is set and
        // nothing is sent.
        if(!CharJgm.checkPhone(RgsBean.phone)){
            TV_tip2.setText(R.string.rgs_tip_invalidPhone);
        }else{
            //若没网
            if(!WebSE.isNetworkAvailable(this)){
                showAlertDialog(getResources().getString(R.string.no_network));
            }else{
                // Before the request starts, the get-code button, the phone clear button and the
                // phone box are locked. Only the countdown's onFinish unlocks them, whatever the
                // request's outcome.
                TV_getCode.setClickable(false);
                TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_shape));
                IB_clearPhone.setClickable(false);
                IB_clearPhone.setImageResource(R.mipmap.lock);
                ET_phone.setEnabled(false);
                // 60000 ms with 1000 ms ticks gives about one tick per second, counting down from
                // 59. getAble is set before the thread starts because GetCodeThread returns at
                // once without it.
                MyCountDownTimer timer = new MyCountDownTimer(TV_getCode,60000,1000);
                timer.start();
                getAble = true;
                new Thread(GetCodeThread).start();
            }
        }
    }
    /**
     * Inner class so its callbacks can reach the activity's views and isTiming; it is started from
     * the click handler on the main thread, so its callbacks touch views directly.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private TextView mTextView;
        public MyCountDownTimer(TextView textView,long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
            mTextView = textView;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // contentCheck reads this flag to keep the get-code button unclickable while the count
            // runs.
            isTiming = true;
            // Integer division floors the seconds: for example, 45500 ms left shows as 45 followed
            // by the seconds label.
            String second = String.valueOf(millisUntilFinished / 1000)
                    + getResources().getString(R.string.second);
            mTextView.setText(second);
        }
        @Override
        public void onFinish() {
            // Unlocks the phone views and reruns contentCheck, which re-arms the get-code button
            // if the number still has 11 characters.
            isTiming = false;
            IB_clearPhone.setClickable(true);
            IB_clearPhone.setImageResource(R.mipmap.delete_x);
            ET_phone.setEnabled(true);
            mTextView.setText(R.string.rgs_reGetCode);
            contentCheck();
        }
    }



    /**
     * Checks the fields in order and stops at the first group that fails, so one alert names one
     * problem. Most failures append to a prefix text, but a password mismatch or a bad e-mail
     * replaces the text with its own message. Only a fully valid form sets TVTip to empty, which
     * is the signal to go on.
     */
    private  void registerEvent(){
        String TVTip = getResources().getString(R.string.rgs_fill_in_correctly);
        //1.检查用户名
        if(RgsBean.userName.length()<1
                || !CharJgm.isDigitOrLetter(RgsBean.userName)
                || RgsBean.userName.length()<4
                || RgsBean.userName.length()>20){
            // The name must pass CharJgm.isDigitOrLetter and be 4 to 20 characters long: a
            // 3-character name fails, while a 20-character one passes the length test.
            TVTip = TVTip + getResources().getString(R.string.userName)
                    + "\n" + getResources().getString(R.string.rgs_nameHint);
        }else{
            //part2
            boolean part2Ok = true;
            if(RgsBean.isCodeWay){ //邀请码方式
                if(RgsBean.ivtCode.length()<1){
                    TVTip = TVTip + getResources().getString(R.string.rgs_ivtCode);
                    part2Ok = false;
                }
            }else{ //验证码方式
                if(RgsBean.phone.length()<1 || !CharJgm.checkPhone(RgsBean.phone)){
                    TVTip = TVTip + getResources().getString(R.string.rgs_phone);
                    part2Ok = false;
                }else{
                    // In SMS mode the code box has no watcher, so its text is read into the bean
                    // only here, at submit time.
                    RgsBean.vctCode = ET_code.getText().toString();
                    if(RgsBean.vctCode.length()<1){
                        TVTip = TVTip + getResources().getString(R.string.rgs_code);
                        part2Ok = false;
                    }
                }
            }
            //2.检查密码
            if(part2Ok){
                // The password must pass CharJgm.pwdCheck and be 6 to 20 characters; a 5-character
                // password fails on length.
                if(RgsBean.userPwd.length()<0 || !CharJgm.pwdCheck(RgsBean.userPwd)
                        ||RgsBean.userPwd.length()<6 || RgsBean.userPwd.length()>20){
                    TVTip = TVTip + getResources().getString(R.string.password) + "\n"
                            + getResources().getString(R.string.rgs_PwdHint);
                }else{
                    //3.密码确认检查
                    if(!RgsBean.userPwd.equals(RgsBean.userPwdC)){
                        TVTip = getResources().getString(R.string.rgs_tip_pwdNotSame);
                    }else{
                        //4检查邮箱 若未填，使用空 ""检查。
                        if(RgsBean.eMail.length()>0 && !CharJgm.isEmail(RgsBean.eMail)){
                            TVTip = getResources().getString(R.string.rgs_tip_invalidMail);
                        }else{
                            TVTip="";
                        }
                    }
                }
            }
        }
        //提示
        if(TVTip.length()>0) {
            showAlertDialog(TVTip);
        }else {
            //网络连接检查
            if(!WebSE.isNetworkAvailable(this)){
                showAlertDialog(getResources().getString(R.string.no_network));
            }else{
                // checkAble must be true before the thread starts, or CheckNameThread returns at
                // once.
                checkAble = true;
                new Thread(CheckNameThread).start();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // One listener serves every button and the get-code text; each view id is routed to its
        // own handler.
        switch (v.getId()){
            case R.id.B_register:
                registerEvent();
            break;
            case R.id.IB_back:
                finish();
            break;
            case R.id.IB_clear: case R.id.IB_clearPhone: case R.id.IB_clearItvCode:
            case R.id.IB_clearMail: case R.id.IB_clearPWD: case R.id.IB_clearPWDC:
                clearEvent(v.getId());
            break;
            case R.id.IB_show:
                showEvent();
            break;
            case R.id.IB_show_pass:
                showpassEvent();
            break;
            case R.id.TV_getCode:
                getCodeEvent();
                break;
        }
    }






    //获取验证码========================================
    private Handler GetCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so it can show dialogs. THREAD_START from GetCodeThread has
            // no case here and is ignored. Either outcome only clears getAble; the countdown keeps
            // the phone views locked until it ends.
            switch (msg.what){
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR: //错误显示并关闭
                    getAble = false;
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    getAble = false;
                    showSuccessDialog(Value.ID_RGS_MSG);
                    break;
            }

        }
    };
    private Runnable GetCodeThread = new Runnable(){
        @Override
        public void run() {
            // The guard lets a run that begins after onDestroy end without sending anything.
            if (!getAble) { return; }
            GetCodeHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild dataBuild = new DataBuild();
            // WebSE.send blocks this worker thread. Any non-OK code is reported as EC_ERROR, with
            // the result's obj shown as the alert text.
            Message result = WebSE.send(Value.TYPE_GET_MSG_CODE, dataBuild.getMsgCode(RgsBean.phone));
            if(result.what != ErrCode.EC_OK){
                result.what = ErrCode.EC_ERROR;
                GetCodeHandler.sendMessage(result);
            }else{
                String key = "YOUR_3DES_KEY_HERE";
                String response3DES = result.obj.toString();
                // The reply is 3DES-decrypted with Value.DES_PWD before parsing. A null result
                // from DataParse is treated as success; any other string is the error text and is
                // sent back as DATA_ERROR.
                response3DES = ThriceDes.decryptMode(Value.DES_PWD,response3DES);
                DataParse dataParse = new DataParse();
                String msg = dataParse.getMsgCode(getResources(), response3DES);
                if(msg==null){
                    GetCodeHandler.sendEmptyMessage(ErrCode.EC_OK);
                }else{
                    result.obj = msg;
                    result.what = ErrCode.DATA_ERROR;
                    GetCodeHandler.sendMessage(result);
                }
            }
        }
    };


    //检查用户名============================================
    private Handler CheckNameHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any failure re-enables the register button that THREAD_START disabled, and shows the
            // error text.
            switch (msg.what){
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR: //错误显示并关闭
                    checkAble = false;
                    B_register.setClickable(true);
                    showRegisterDialog(checkNameDialog,false,null);
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.THREAD_START:
                    B_register.setClickable(false);
                    break;
                case ErrCode.EC_OK: //符合注册要求
                    showRegisterDialog(checkNameDialog,false,null);
                    checkAble = false;
                    // The network is checked again, since time has passed since registerEvent. On
                    // success the chain goes straight into RegisterThread, with rgsAble set first
                    // so its guard lets it run.
                    if(!WebSE.isNetworkAvailable(Temp.this)){
                        B_register.setClickable(true);
                        showAlertDialog(getResources().getString(R.string.no_network));
                    }else{
                        rgsAble = true;
                        new Thread(RegisterThread).start();
                    }
                    break;
            }
        }
    };
    private Runnable CheckNameThread = new Runnable() {
        @Override
        public void run() {
            if (!checkAble) {
                return;
            }
            // THREAD_START makes the handler disable the register button, so a second tap cannot
            // start another check while this one runs.
            CheckNameHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild dataBuild = new DataBuild();
            // Same send, decrypt and parse steps as GetCodeThread, but only the user name is sent.
            Message chkName = WebSE.send(Value.TYPE_CHECK_NAME, dataBuild.checkName(RgsBean.userName));
            if (chkName.what != ErrCode.EC_OK) {
                chkName.what = ErrCode.EC_ERROR;
                CheckNameHandler.sendMessage(chkName);
            } else {
                String key = "YOUR_3DES_KEY_HERE";
                String response3DES = chkName.obj.toString();
                response3DES = ThriceDes.decryptMode(Value.DES_PWD, response3DES);
                DataParse dataParse = new DataParse();
                String msg = dataParse.checkName(getResources(), response3DES);
                if(msg==null){
                    CheckNameHandler.sendEmptyMessage(ErrCode.EC_OK);
                }else{
                    chkName.obj = msg;
                    chkName.what = ErrCode.DATA_ERROR;
                    CheckNameHandler.sendMessage(chkName);
                }
            }
        }
    };



    //注册==============================================
    private Handler RegisterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the register button stays disabled and showSuccessDialog leads on to
            // LoginActivity. THREAD_START has no case here and is ignored.
            switch (msg.what) {
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR: //错误显示并关闭
                    rgsAble = false;
                    B_register.setClickable(true);
                    showRegisterDialog(registerDialog,false,null);
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK: //注册成功
                    rgsAble = false;
                    showRegisterDialog(registerDialog,false,null);
                    showSuccessDialog(Value.ID_RGS_SUCCESS);
                    break;
            }

        }
    };
    private Runnable RegisterThread = new Runnable(){
        @Override
        public void run() {
            if (!rgsAble) {
                return;
            }
            RegisterHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild dataBuild = new DataBuild();
            // The request body comes from DataBuild.rgsJson, called with no arguments; the reply
            // is handled like the other two requests.
            Message result = WebSE.send(Value.TYPE_REGISTER, dataBuild.rgsJson());
            if (result.what != ErrCode.EC_OK) {
                result.what = ErrCode.EC_ERROR;
                RegisterHandler.sendMessage(result);
            } else {
                String key = "YOUR_3DES_KEY_HERE";
                String response3DES = result.obj.toString();
                response3DES = ThriceDes.decryptMode(Value.DES_PWD, response3DES);
                DataParse dataParse = new DataParse();
                String msg = dataParse.rgsJson(getResources(),response3DES);
                if(msg==null){
                    RegisterHandler.sendEmptyMessage(ErrCode.EC_OK);
                }else{
                    result.obj = msg;
                    result.what = ErrCode.DATA_ERROR;
                    RegisterHandler.sendMessage(result);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flags makes any worker runnable that has not yet reached its guard return
        // without making a request.
        checkAble = false;
        getAble = false;
        rgsAble = false;
    }
}
