/*
 * Shows the logged-in user's verified identity profile, fetched from the server in two chained
 * steps each time the screen appears. A background Runnable asks for the account by login name,
 * decrypts the reply and hands it to a main-thread Handler. That Handler parses it into the shared
 * user object and, on success, starts a second Runnable that asks for detailed info using the ID
 * number and type just filled in. The second Handler shows a loading dialog, parses the details
 * into the same user and fills the views, masking the ID number, phone and address. The edit link
 * passes that user to PersonalEdit.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.tools.SecretInformation;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

/**
 * 已验证身份界面
 */

public class PersonalInfo extends AppCompatActivity implements View.OnClickListener {

    /**
     * Masks the ID number and phone number before showUserInfo displays them.
     */
    SecretInformation si = new SecretInformation();

    private Personal personal;
    /**
     * Single User instance that both parse steps fill in place; the IdNumber and IdType written by
     * the first step feed the second request, and the same object is handed to the edit screen.
     */
    private User user;
    private ImageButton IB_back;

    private TextView TV_idNum;
    private TextView TV_idType;
    private TextView TV_name;
    private TextView TV_Nationality;
    private TextView TV_NativePlace;
    private TextView TV_gender;
    private TextView TV_passid;
    private TextView TV_phone;
    private TextView TV_email;
    private TextView TV_tip;

    private TextView TV_company;
    private TextView TV_occupation;
    private TextView TV_address;
    private TextView TV_userName;
    private TextView company_name;//单位名称
    private TextView TV_contractorcompany;//总包单位
    /**
     * Shown only when CompanyType is neither "1" nor "2"; hidden otherwise.
     */
    private LinearLayout contractor_LL;//总包单位

    private TextView TV_edit;
    private TextView TV_title;


    /**
     * Shared by showProgressDialog and loadProgressDialog; each builds it only when null, so
     * whichever runs first fixes the title and message for later calls.
     */
    private ProgressDialog progressDialog;
    private ScrollView SV_perInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any query thread starts, because both handlers write into it.
        this.user = new User();
        setContentView(R.layout.id_verified_info);
        initView();
        // Without a network no query starts; the dialog's only button closes the activity.
        if (!WebSE.isNetworkAvailable(this))
            showWifiAlertDialog(getResources().getString(R.string.no_network));
        else {
            // Network work runs off the main thread; results come back through IDInfoHandler.
            Thread t = new Thread(IDInfoThread);
            t.start();
        }
    }

    /**
     * Called from both onCreate and onResume, so view lookups and listeners are set again on every
     * resume.
     */
    private void initView() {
        company_name = (TextView) findViewById(R.id.company_name);
        contractor_LL = (LinearLayout) findViewById(R.id.contractor_LL);
        TV_contractorcompany = (TextView) findViewById(R.id.TV_contractorcompany);
        TV_passid = (TextView) findViewById(R.id.TV_passid);
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        TV_userName = (TextView) findViewById(R.id.TV_userName);
        TV_name = (TextView) findViewById(R.id.TV_name);
        TV_gender = (TextView) findViewById(R.id.TV_gender);
        TV_idType = (TextView) findViewById(R.id.TV_idType);
        TV_idNum = (TextView) findViewById(R.id.TV_idNum);
        TV_phone = (TextView) findViewById(R.id.TV_phone);
        TV_email = (TextView) findViewById(R.id.TV_email);
        TV_Nationality = (TextView) findViewById(R.id.TV_Nationality);
        TV_NativePlace = (TextView) findViewById(R.id.TV_NativePlace);
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        SV_perInfo = (ScrollView) findViewById(R.id.SV_perInfo);

        TV_edit = (TextView) findViewById(R.id.TV_edit);
        TV_company = (TextView) findViewById(R.id.TV_company);
        TV_occupation = (TextView) findViewById(R.id.TV_occupation);
        TV_address = (TextView) findViewById(R.id.TV_address);
        TV_phone = (TextView) findViewById(R.id.TV_phone);

        TV_edit.setOnClickListener(PersonalInfo.this);
        TV_title = (TextView) findViewById(R.id.TV_title);
        TV_title.setText(R.string.personal_info);

        IB_back.setOnClickListener(this);

        // Draws the edit text underlined so it reads as a link; setFlags replaces the paint's
        // existing flags with this one.
        TV_edit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Hides the whole profile scroll view so only the tip text remains visible.
     */
    private void showTip(String tip, Boolean edit){
        SV_perInfo.setVisibility(View.GONE);
        TV_tip.setText(tip);
    }

    /**
     * Reads the user fields filled by the parse steps, so it must run after DataParse.queryInfo
     * has returned.
     */
    private void showUserInfo(){
        TV_userName.setText(LoginToken.getUserName());

        TV_name.setText(user.FullName);

        TV_passid.setText(user.OldCardId);//港澳通行证或台湾通行证
        TV_idType.setText(user.IdTypeStr);
        TV_idNum.setText(si.idnumTosecret(user.IdNumber));
        TV_phone.setText(si.phoneTosecret(user.TelNumber));
        TV_email.setText(user.Email);
        TV_gender.setText(user.Gender);
        TV_NativePlace.setText(user.NativePlace);
        TV_Nationality.setText(user.Region);

        SV_perInfo.setVisibility(View.VISIBLE);

        /**入职单位人员显示*/
        if (user.CompanyType.equals("1")||user.CompanyType.equals("2")) {
            TV_company.setText(user.Company);
            company_name.setText("工作单位");
            contractor_LL.setVisibility(View.GONE);//总包单位
        }else {
            TV_company.setText(user.Company);//业主单位
            company_name.setText("业主单位");
            contractor_LL.setVisibility(View.VISIBLE);//总包单位
            TV_contractorcompany.setText(user.ContractorComName);//总包单位名称
        }

        TV_occupation.setText(user.Occupation);
        // The address is never shown: an empty one shows blank and any other shows four asterisks.
        if (user.Address.length() == 0) TV_address.setText("");
        else TV_address.setText("****");
    }

    /**
     * Cancel closes this screen; confirm opens IDVerification and leaves this screen on the back
     * stack.
     */
    private void showAlertDialog(String msg){
        AlertDialog.Builder ab = new AlertDialog.Builder(PersonalInfo.this);
        ab.setIcon(R.mipmap.logo_round);
        ab.setTitle(getResources().getString(R.string.rgs_tip_title));
        ab.setMessage(msg);
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                PersonalInfo.this.finish();
            }
        });
        ab.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent it = new Intent(PersonalInfo.this, IDVerification.class);
                startActivity(it);
            }
        });
        ab.show();
    }

    /**
     * Single-button dialog whose confirm also closes this activity.
     */
    private void showWifiAlertDialog(String msg){
        AlertDialog.Builder ab = new AlertDialog.Builder(PersonalInfo.this);
        ab.setIcon(R.mipmap.logo_round);
        ab.setTitle(getResources().getString(R.string.rgs_tip_title));
        ab.setMessage(msg);
        ab.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                PersonalInfo.this.finish();
            }
        });
        ab.show();
    }

    /**
     * With true, a dialog is built and shown only if none exists yet; with false it is hidden
     * rather than dismissed, so the instance is kept for reuse. Calling with false requires that a
     * dialog was created earlier.
     */
    private void showProgressDialog(boolean show){
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PersonalInfo.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.inquiring));
                progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
                progressDialog.show();
            }
        }
        else {
            if (progressDialog.isShowing())progressDialog.hide();
        }
    }

    /**
     * Like showProgressDialog but with loading texts; false dismisses the dialog. Outside taps
     * cannot cancel it.
     */
    private void loadProgressDialog(boolean show){
        if(show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PersonalInfo.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_loading));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }else if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**界面*/
//***************************************************************************************
    /**线程*/

    //查询用户状态，判断用户登录名是否存在
    private Runnable IDInfoThread = new Runnable() {
        DataBuild dataBuild;

        @Override
        public void run() {
            // LoginToken is initialised with this context before getUserName is read on this
            // background thread.
            LoginToken.init(PersonalInfo.this);
            dataBuild = new DataBuild();
            // WebSE.send returns a Message whose what is the status code and whose obj is the
            // reply body.
            Message message = WebSE.send(Value.TYPE_QUERY_USER, dataBuild.queryUser(LoginToken.getUserName()));
            if (message.what == ErrCode.EC_OK) {
                // On success obj is replaced by the decrypted text; every other status collapses
                // to EC_ERROR, so the handler sees only two codes.
                String status = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.obj = status;
                message.what = ErrCode.EC_OK;
            } else {
                message.what = ErrCode.EC_ERROR;
            }
            // The Handler was created on the main thread during activity construction, so the
            // message is handled there.
            IDInfoHandler.sendMessage(message);
        }
    };


    private Handler IDInfoHandler = new Handler(){
        private DataParse dataParse;

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case ErrCode.EC_OK:
                    dataParse = new DataParse();
                    // A null return from queryUser is taken as success; only then does the detail
                    // query start, because it needs the IdNumber and IdType just stored in user.
                    if (dataParse.queryUser(PersonalInfo.this, message.obj.toString(), user) == null) {
                        Thread t = new Thread(QueryInfoThread);
                        t.start();
                    }
                    break;
                case ErrCode.EC_ERROR:
                    // A failed account query shows nothing; the screen stays as laid out.
                    break;
            }
        }
    };

    //***************************************************************************************
    private Runnable QueryInfoThread = new Runnable() {
        DataBuild dataBuild;

        @Override
        public void run() {
            // Sent before the request so the main thread shows the loading dialog while the
            // network call runs.
            QueryInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            IDToken.init(PersonalInfo.this);
            LoginToken.init(PersonalInfo.this);
            dataBuild = new DataBuild();
            // Uses the user's ID number and ID type from the first step together with the login
            // name read through the context overload.
            Message message = WebSE.send(Value.TYPE_QUERY_INFO, dataBuild.queryInfo(LoginToken.getUserName(PersonalInfo.this), user.IdNumber, user.IdType));
            if (message.what == ErrCode.EC_OK) {
                String status = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.obj = status;
                message.what = ErrCode.EC_OK;
            } else {
                message.what = ErrCode.EC_ERROR;
            }
            QueryInfoHandler.sendMessage(message);
        }
    };


    private Handler QueryInfoHandler = new Handler() {

        DataParse dataParse;
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case ErrCode.EC_OK:
                    dataParse = new DataParse();
                    // Both branches close the loading dialog and show whatever user fields were
                    // filled, whatever queryInfo returned; only the order of the two calls
                    // differs.
                    if (dataParse.queryInfo(PersonalInfo.this, message.obj.toString(), user) == null) {
                        showUserInfo();
                        loadProgressDialog(false);
                    } else {
                        loadProgressDialog(false);
                        showUserInfo();
                    }
                    break;
                case ErrCode.EC_ERROR:
                    // Hides the dialog that THREAD_START created, then replaces the profile with
                    // the reply text as a tip.
                    showProgressDialog(false);
                    showTip(message.obj.toString(), true);
                    break;
                case ErrCode.THREAD_START:
                    loadProgressDialog(true);
                    break;
            }
        }
    };


    @Override
    public void onResume(){
        super.onResume();
        initView();
        Thread t = new Thread(IDInfoThread);
        t.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_edit:
                Intent intent = new Intent(PersonalInfo.this, PersonalEdit.class);
                Bundle bundle = new Bundle();
                // The current user is stored in the extras under Global.peocardapply; request code
                // 0 is used for the result.
                bundle.putSerializable(Global.peocardapply,user);
                intent.putExtras(bundle);
                startActivityForResult (intent,0);
                break;
            default:
                break;
        }

    }
}
