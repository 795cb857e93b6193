/*
 * Shows the signed-in user's identity details, switching between a verified and an unverified
 * panel by LoginToken.isVerified and opening IDVerification from the unverified one. Each time
 * onCreate or onResume finds the network up, it sets queryAble and starts QueryUserThread, which
 * fetches the user record, 3DES-decrypts it and posts it to QueryUserHandler. The handler parses
 * the reply into user, saves it through IDToken and fills the text views. queryAble lets only the
 * first result after it is set be applied, and onStop clears it.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoza.R;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

public class IDVerifiedInfo extends AppCompatActivity
        implements View.OnClickListener{
    private ImageButton IB_back;
    private TextView TV_gotoVerified;
    private TextView TV_userName;
    private TextView TV_name;
    private TextView TV_idType;
    private TextView TV_idNum;
    private TextView TV_phone;
    private TextView TV_email;
    private TextView TV_loginstatus;
    private TextView TV_gender;
    private LinearLayout LL_unverified;
    private LinearLayout LL_verified;
    private TextView TV_Nationality;
    private TextView TV_NativePlace;
    private User user = new User();

    /**
     * Set just before each query thread starts, cleared by the first applied result or by onStop;
     * results that arrive while it is false are discarded.
     */
    private boolean queryAble = false;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_verified_info);
        initView();
        if (WebSE.isNetworkAvailable(this)){// 有网络的情况
            queryAble = true;
            new Thread(QueryUserThread).start();
        }
        else {// 没有网络
            Toast.makeText(this,getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initView(){
        //控件的获取
        IB_back = (ImageButton)findViewById(R.id.IB_back);
        LL_verified = (LinearLayout) findViewById(R.id.LL_verified);
        LL_unverified = (LinearLayout) findViewById(R.id.LL_unverified);
        TV_gotoVerified = (TextView) findViewById(R.id.TV_gotoVerified);
        TV_userName = (TextView)findViewById(R.id.TV_userName);
        TV_name = (TextView)findViewById(R.id.TV_name);
        TV_gender = (TextView)findViewById(R.id.TV_gender);
        TV_idType = (TextView)findViewById(R.id.TV_idType);
        TV_idNum = (TextView)findViewById(R.id.TV_idNum);
        TV_phone = (TextView)findViewById(R.id.TV_phone);
        TV_email = (TextView)findViewById(R.id.TV_email);
        TV_loginstatus = (TextView)findViewById(R.id.TV_loginstatus);
        TV_Nationality = (TextView)findViewById(R.id.TV_Nationality);
        TV_NativePlace = (TextView)findViewById(R.id.TV_NativePlace);
        //监听事件注册
        IB_back.setOnClickListener(this);
        TV_gotoVerified.setOnClickListener(this);

        //视图内容设置
        if (LoginToken.isVerified(this)){
            LL_unverified.setVisibility(View.GONE);
            LL_verified.setVisibility(View.VISIBLE);
        }
        else{
            LL_unverified.setVisibility(View.VISIBLE);
            LL_verified.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_gotoVerified:
                startActivity(new Intent(this, IDVerification.class));
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-running initView refreshes the panels after returning from IDVerification, which may
        // have changed the verification state.
        initView();
        if (WebSE.isNetworkAvailable(this)){// 有网络的情况
            queryAble = true;
            new Thread(QueryUserThread).start();
        }
        else {// 没有网络
            Toast.makeText(this,getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        queryAble = false;
    }

    private Handler QueryUserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failures are ignored, so the fields keep their earlier text.
                case ErrCode.EC_ERROR:
                    break;
                case ErrCode.EC_OK:
                    // Only the first EC_OK after queryAble was set is applied; on first launch
                    // both onCreate and onResume start a thread, so the second reply is dropped.
                    if (!queryAble) return;
                    queryAble = false;
                    DataParse dataParse = new DataParse();
                    // queryUser fills user from the decrypted reply; a null return is treated as
                    // success.
                    String Errors = dataParse.queryUser(IDVerifiedInfo.this, msg.obj.toString(), user);
                    if (Errors == null) {// 获取成功
                            IDToken.write(IDVerifiedInfo.this, user);
                        // The user name comes from LoginToken rather than from the reply.
                        TV_userName.setText(LoginToken.getUserName());// 显示用户名
                        TV_name.setText(user.FullName);// 显示姓名
                        TV_idType.setText(user.IdTypeStr);// 显示证件类型
                        TV_idNum.setText(user.IdNumber); // 显示证件号码
                        TV_phone.setText(user.TelNumber);// 电话号码
                        TV_email.setText(user.Email);// 显示电子邮箱
                        TV_gender.setText(user.Gender);// 显示性别
                        TV_NativePlace.setText(user.NativePlace);// 显示籍贯
                        TV_Nationality.setText(user.Region);// 显示国籍
                        TV_loginstatus.setText(user.account_status);// 显示账号状态
                    }
                    break;
            }
        }
    };

    private Runnable QueryUserThread = new Runnable() {

        @Override
        public void run() {
            // Returns when onStop has already cleared queryAble before the thread ran.
            if (!queryAble) return;
            LoginToken.init(IDVerifiedInfo.this);
            Message msg = WebSE.send(Value.TYPE_QUERY_USER, new DataBuild().queryUser(LoginToken.getUserName()));
            if (msg.what != ErrCode.EC_OK)
                msg.what = ErrCode.EC_ERROR;
            else {
                // Only successful replies are decrypted; on failure obj is left as WebSE returned
                // it, and the handler ignores it.
                msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.what = ErrCode.EC_OK;
            }
            IDVerifiedInfo.this.QueryUserHandler.sendMessage(msg);
            //将结果信息发送至QueryUserHandler
        }
    };
}
