/*
 * Shows the logged-in user's personnel card application details and links to an edit screen for
 * changing them. onCreate checks the network and then the user's verification state, and only then
 * starts IDInfoThread. That thread queries the user by login name, decrypts the reply and posts it
 * to IDInfoHandler on the main thread, which parses it into the shared user field. Only after that
 * parse succeeds does it start QueryInfoThread, which queries by the ID number and type now held
 * in user; QueryInfoHandler then fills the views. The edit link passes user to
 * PeopleCardApplyEdit, and onActivityResult redraws the views from the Personal it returns.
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
import android.widget.Button;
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
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

/**
 * @Description:人员卡申请
 */
public class PeopleCardApply extends AppCompatActivity implements View.OnClickListener {
    private ImageButton IB_back;
    private TextView TV_meInfo_DrvLicenceFile;
    private TextView TV_DrvLicenceType;
    private TextView TV_tip;
    private LinearLayout LL_noInfo;
    private ScrollView SV_perInfo;
    private TextView TV_edit;
    private Button B_add;
    private Button B_delete;
    private TextView meInfo_oldPass;
    private TextView TV_company;
    private TextView TV_occupation;
    private TextView TV_address;
    private TextView TV_certType;
    private TextView TV_certNo;
    private TextView TV_certDate;
    private TextView TV_contractorName;
    private TextView TV_contractorCardId;
    private TextView TV_name;
    private TextView TV_phone;
    private TextView TV_ship;
    private TextView TV_title;
    private String encStr;
    private ProgressDialog progressDialog;
    /**
     * Set only in onActivityResult from the edit screen's returned extras; it feeds the views but
     * never user.
     */
    private Personal personal;
    /**
     * Filled in two stages, first by DataParse.queryUser and then by DataParse.queryInfo. The
     * second query reads IdNumber and IdType from it, so the first parse must succeed before the
     * second thread runs. It is also the object sent to the edit screen.
     */
    private User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_personal_info);
        initView();
        // With no network neither query runs; the tip text is shown and the details scroll view is
        // hidden.
        if (!WebSE.isNetworkAvailable(this)) {
            TV_tip.setVisibility(View.VISIBLE);
            TV_tip.setText(getResources().getString(R.string.no_network));
            SV_perInfo.setVisibility(View.GONE);
        } else {
            // An unverified user gets a dialog instead of data. Cancel closes this screen and OK
            // opens IDVerification, so the query threads start only for verified users.
            if (!LoginToken.isVerified(this)) {
                showAlertDialog(getResources().getString(R.string.requir_id_notice));
            } else {
                new Thread(IDInfoThread).start();
            }
        }
    }

    private void initView() {
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        TV_meInfo_DrvLicenceFile = (TextView) findViewById(R.id.TV_meInfo_DrvLicenceFile);
        TV_DrvLicenceType = (TextView) findViewById(R.id.TV_DrvLicenceType);
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        LL_noInfo = (LinearLayout) findViewById(R.id.LL_noInfo);
        SV_perInfo = (ScrollView) findViewById(R.id.SV_perInfo);
        TV_edit = (TextView) findViewById(R.id.TV_edit);
        B_add = (Button) findViewById(R.id.B_add);
        B_delete = (Button) findViewById(R.id.B_delete);
        meInfo_oldPass = (TextView) findViewById(R.id.meInfo_oldPass);
        TV_company = (TextView) findViewById(R.id.TV_company);
        TV_occupation = (TextView) findViewById(R.id.TV_occupation);
        TV_address = (TextView) findViewById(R.id.TV_address);
        TV_certType = (TextView) findViewById(R.id.TV_certType);
        TV_certNo = (TextView) findViewById(R.id.TV_certNo);
        TV_certDate = (TextView) findViewById(R.id.TV_certDate);
        TV_contractorName = (TextView) findViewById(R.id.TV_contractorName);
        TV_contractorCardId = (TextView) findViewById(R.id.TV_contractorCardId);
        TV_name = (TextView) findViewById(R.id.TV_name);
        TV_phone = (TextView) findViewById(R.id.TV_phone);
        TV_ship = (TextView) findViewById(R.id.TV_ship);
        TV_edit.setOnClickListener(this);
        TV_title = (TextView) findViewById(R.id.TV_title);
        IB_back.setOnClickListener(this);
        B_add.setOnClickListener(this);
        B_delete.setOnClickListener(this);
        // Paint.setFlags replaces the whole flag set, leaving only the underline flag so the edit
        // text looks like a link.
        TV_edit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TV_edit.setText("通行证升级");
    }

    /**
     * Hides the details, shows the message panel with str and toggles the add button by flg. Every
     * call in this class passes true.
     */
    private void showTip(String str, Boolean flg) {
        SV_perInfo.setVisibility(View.GONE);
        LL_noInfo.setVisibility(View.VISIBLE);
        TV_tip.setText(str);
        if (flg) {
            B_add.setVisibility(View.VISIBLE);
        } else {
            B_add.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields gathered by both parse stages into the matching views and swaps the
     * message panel for the details.
     */
    private void showUserInfo() {
        LL_noInfo.setVisibility(View.GONE);
        SV_perInfo.setVisibility(View.VISIBLE);
        meInfo_oldPass.setText(user.OldCardId);
        TV_company.setText(user.Company);
        TV_occupation.setText(user.Occupation);
        TV_address.setText(user.Address);
        TV_certType.setText(user.RoadCertType);
        TV_certNo.setText(user.RoadCertNo);
        TV_certDate.setText(user.CertExpDate);
        TV_contractorName.setText(user.ContractorName);
        TV_contractorCardId.setText(user.ContractorCardId);
        TV_name.setText(user.ContactName);
        TV_phone.setText(user.ContactPhone);
        TV_ship.setText(user.ContactShip);
        TV_DrvLicenceType.setText(user.DrvLicType);
        TV_meInfo_DrvLicenceFile.setText(user.DrvLicFileNo);
    }

    /**
     * The positive button opens IDVerification without finishing this activity, so back navigation
     * returns here. The negative button closes this screen.
     */
    private void showAlertDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PeopleCardApply.this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
        builder.setMessage(str);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PeopleCardApply.this.finish();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PeopleCardApply.this, IDVerification.class);
                PeopleCardApply.this.startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * The dialog is built and shown only while progressDialog is null. A false call hides it but
     * keeps the instance, so a later true call does not show it again.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PeopleCardApply.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.inquiring));
                progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }

        }
    }

    //根据登录用户查询用户信息
    private Runnable IDInfoThread = new Runnable() {
        @Override
        public void run() {
            // The token is loaded before getUserName so the request carries the stored login name.
            LoginToken.init(PeopleCardApply.this);
            DataBuild dataBuild = new DataBuild();
            String data = dataBuild.queryUser(LoginToken.getUserName());
            Message msg = WebSE.send(Value.TYPE_QUERY_USER, data);
            // Any non-OK code is mapped to EC_ERROR while msg.obj is kept, and the handler shows
            // that obj text as the tip.
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                IDInfoHandler.sendMessage(msg);
            } else {
                // On success obj is replaced by the decrypted text, which is the form the
                // handler's parser expects.
                String decStr = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.obj = decStr;
                msg.what = ErrCode.EC_OK;
                IDInfoHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created during field initialisation on the activity's thread, so its messages are handled on
     * the main thread where views may be touched.
     */
    private Handler IDInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    showTip(msg.obj.toString(), true);
                    break;
                case ErrCode.EC_OK:
                    DataParse dataParse = new DataParse();
                    // A null result means the reply parsed into user; a non-null result is an
                    // error text shown in the tip.
                    String result = dataParse.queryUser(PeopleCardApply.this, msg.obj.toString(), user);
                    if (result == null) {
                        //根据身份证号查询用户信息
                        new Thread(QueryInfoThread).start();
                    } else {
                        showTip(result, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable QueryInfoThread = new Runnable() {
        public void run() {
            // THREAD_START falls to the default branch of QueryInfoHandler, so it causes no
            // visible change.
            QueryInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // Both tokens are loaded before the request is built from the login name and user's ID
            // fields.
            IDToken.init(PeopleCardApply.this);
            LoginToken.init(PeopleCardApply.this);
            DataBuild dataBuild = new DataBuild();
            // IdNumber and IdType come from the first stage's parse, so this thread depends on
            // IDInfoHandler's success path.
            String req = dataBuild.queryInfo(LoginToken.getUserName(PeopleCardApply.this), user.IdNumber, user.IdType);
            Message msg = WebSE.send(Value.TYPE_QUERY_INFO, req);
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                QueryInfoHandler.sendMessage(msg);
            } else {
                String decStr = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.obj = decStr;
                msg.what = ErrCode.EC_OK;
                QueryInfoHandler.sendMessage(msg);
            }
        }
    };
    private Handler QueryInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    // Hides the progress dialog, if one exists, before the error tip is shown.
                    showProgressDialog(false);
                    showTip(msg.obj.toString(), true);
                    break;
                case ErrCode.EC_OK:
                    DataParse dataParse = new DataParse();
                    // Adds the second reply's fields to the same user object, then draws all of
                    // them only if parsing returned null.
                    String result = dataParse.queryInfo(PeopleCardApply.this, msg.obj.toString(), user);
                    if (result == null) {
                        showUserInfo();
                    } else {
                        showTip(result, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit launch uses request code 0. The views are refreshed only when the result
        // code is RSV_PERSON_EDIT and Global.vFlg is set; otherwise the screen is left unchanged.
        if (requestCode == 0 && resultCode == Value.RSV_PERSON_EDIT && Global.vFlg) {
            personal = (Personal) data.getExtras().getSerializable(Global.PERSON);
            LL_noInfo.setVisibility(View.GONE);
            SV_perInfo.setVisibility(View.VISIBLE);
            // Fills the same views as showUserInfo, but from the returned Personal, whose field
            // names differ, for example Profession goes to the occupation view.
            meInfo_oldPass.setText(personal.oldCardId);
            TV_company.setText(personal.company);
            TV_occupation.setText(personal.Profession);
            TV_address.setText(personal.address);
            TV_certType.setText(personal.certType);
            TV_certNo.setText(personal.certNo);
            TV_certDate.setText(personal.certDate);
            TV_contractorName.setText(personal.contractorName);
            TV_contractorCardId.setText(personal.contractorCardId);
            TV_name.setText(personal.contactName);
            TV_phone.setText(personal.contactPhone);
            TV_ship.setText(personal.contactShip);
            TV_DrvLicenceType.setText(personal.drvLicenceType);
            TV_meInfo_DrvLicenceFile.setText(personal.drvLicenceFile);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_edit:
                if (!LoginToken.isVerified(this)) {
                    showAlertDialog(getResources().getString(R.string.requir_id_notice));
                } else {
                    intent = new Intent(PeopleCardApply.this, PeopleCardApplyEdit.class);
                    Bundle bundle = new Bundle();
                    // user is passed as a Serializable under Global.peocardapply. Request code 0
                    // matches the check in onActivityResult.
                    bundle.putSerializable(Global.peocardapply, user);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }

                break;
        }
    }
}
