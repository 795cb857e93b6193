/*
 * Lets a user review and submit card application details, prefilled from a User passed in the
 * launching intent. On start it fetches the company list on a worker thread, and CompanyHandler
 * fills the company spinner on the main thread. A radio group switches between picking a company
 * from that spinner and typing one. Submitting copies every field into the shared personal record
 * and checks three required fields; PerEditThread then posts it and reports progress and outcome
 * through PerEditHandler. Two image slots, old card and certificate, share one camera/album popup,
 * and on success the record is handed back as the activity result.
 */
package com.prinoza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.CompanyAdapter;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the buttons and for the three popup entries, so onClick
 * dispatches on the clicked view's id.
 */
public class PeopleCardApplyEdit extends AppCompatActivity implements View.OnClickListener {


    /**
     * Chooser with camera, album and cancel entries; built once in initView and shown from either
     * image button.
     */
    private PopupWindow photoWindow;

    private EditText ET_address;

    private EditText ET_oldCardId;

    private EditText ET_Profession;

    /**
     * Outgoing record filled by the spinner listener, commitEvent and the image pickers, then sent
     * to the server and returned to the caller on success. It lives for the whole activity, so
     * values from a failed submit stay until overwritten.
     */
    private Personal personal = new Personal();
    private EditText ET_company;

    private EditText ET_certNo;
    private EditText ET_certType;
    private EditText ET_certDate;
    private EditText ET_contractorName;
    private EditText ET_contractorCardId;
    private EditText ET_contactName;
    private EditText ET_contactPhone;
    private EditText ET_contactShip;
    private EditText ET_DrvLicenceFile;
    private EditText ET_DrvLicenceType;

    private ImageButton IB_oldCardImg;
    private ImageButton IB_certImg;


    private RadioGroup RG_isCompany;
    private LinearLayout companyout_LL;
    private LinearLayout companyin_LL;
    /**
     * True when the in-company option is checked. commitEvent uses it to take the company from the
     * spinner with type "1" instead of from the text field with type "2". It stays false if
     * neither radio button is checked.
     */
    private boolean flagCompany;


    private TextView TV_title;
    private User mUser;

    private TextView TV_finish;

    private Spinner SP_companyin;
    /**
     * Name of the spinner's selected company; null until the list has loaded and an item is
     * selected, a case commitEvent's null check covers.
     */
    private String spinnerComany;
    /**
     * Rebuilt by CompanyHandler from each successful response and used as the spinner adapter's
     * data.
     */
    private List<Personal> personals;
    private Personal per;
    /**
     * Chooses which slot the next camera or album result fills: true for the certificate, false
     * for the old card. The image button that opened the popup sets it.
     */
    private boolean isCertImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_personal_edit);

        initView();

    }

    /**
     * 初始化页面
     */
    private void initView() {

        // 初始化数据源
        SP_companyin = (Spinner) findViewById(R.id.SP_companyin);
        // A Spinner reports its initial selection once an adapter is set, so the first company is
        // copied into the record even if the user never touches it.
        SP_companyin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                per = (Personal) SP_companyin.getSelectedItem();
                spinnerComany = per.companyName;
                personal.CompanyCode = per.CompanyCode;//A1010 要单位代码和类型，同 PersonalEdit
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 设置单位信息
        RG_isCompany = (RadioGroup) findViewById(R.id.RG_isCompany);
        RG_isCompany.setOnCheckedChangeListener(isCompanyListener);
        // Called by hand because the listener only fires on later changes. It reads the group's
        // checked id rather than the 0 passed here, so the starting layout follows whichever
        // button begins checked.
        isCompanyListener.onCheckedChanged(RG_isCompany, 0);

        ET_oldCardId = (EditText) findViewById(R.id.ET_oldCardId);
        ET_company = (EditText) findViewById(R.id.ET_company);
        ET_Profession = (EditText) findViewById(R.id.ET_Profession);
        ET_address = (EditText) findViewById(R.id.ET_address);
        ET_certType = (EditText) findViewById(R.id.ET_certType);
        ET_certNo = (EditText) findViewById(R.id.ET_certNo);
        ET_certDate = (EditText) findViewById(R.id.ET_certDate);
        ET_contractorName = (EditText) findViewById(R.id.ET_contractorName);
        ET_contractorCardId = (EditText) findViewById(R.id.ET_contractorCardId);
        ET_contactName = (EditText) findViewById(R.id.ET_contactName);
        ET_contactPhone = (EditText) findViewById(R.id.ET_contactPhone);
        ET_contactShip = (EditText) findViewById(R.id.ET_contactShip);
        ET_DrvLicenceFile = (EditText) findViewById(R.id.ET_DrvLicenceFile);
        ET_DrvLicenceType = (EditText) findViewById(R.id.ET_DrvLicenceType);

        // 确定按钮
        TV_finish = (TextView) findViewById(R.id.TV_finish);

        TV_title = (TextView) findViewById(R.id.TV_title);


        TV_finish.setOnClickListener(this);
        TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        findViewById(R.id.IB_back).setOnClickListener(this);

        IB_oldCardImg = (ImageButton) findViewById(R.id.IB_oldCardImg);
        IB_oldCardImg.setOnClickListener(this);

        findViewById(R.id.IB_clrImg).setOnClickListener(this);

        IB_certImg = (ImageButton) findViewById(R.id.IB_certImg);
        IB_certImg.setOnClickListener(this);

        findViewById(R.id.IB_clrCert).setOnClickListener(this);

        // Precondition: the launching intent must carry a User under Global.peocardapply, because
        // the prefill below dereferences it without a null check.
        mUser = (User) getIntent().getSerializableExtra(Global.peocardapply);

        ET_Profession.setText(mUser.Occupation);
        ET_company.setText(mUser.Company);
        ET_address.setText(mUser.Address);
        ET_oldCardId.setText(mUser.OldCardId);

        // 资格证信息
        ET_certType.setText(mUser.RoadCertType);
        ET_certDate.setText(mUser.CertExpDate);
        ET_certNo.setText(mUser.RoadCertNo);

        // 驾驶证信息
        ET_DrvLicenceFile.setText(mUser.DrvLicFileNo);
        ET_DrvLicenceType.setText(mUser.DrvLicType);

        // 经营户信息
        ET_contractorName.setText(mUser.ContractorName);
        ET_contractorCardId.setText(mUser.ContractorCardId);

        // 联系人信息
        ET_contactShip.setText(mUser.ContactShip);
        ET_contactName.setText(mUser.ContactName);
        ET_contactPhone.setText(mUser.ContactPhone);

        TV_title.setText("办证申请信息");


        // 加载相册相机PopupWindow
        View viewPopupWindow = getLayoutInflater().inflate(R.layout.camera_album, null);
        // Full-screen popup so the chooser's own layout decides where its entries sit; it takes
        // focus while shown.
        photoWindow = new PopupWindow(viewPopupWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        photoWindow.setOutsideTouchable(false);
        photoWindow.setFocusable(true);
        // Fully transparent background, so only the inflated layout is visible over the screen.
        photoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        viewPopupWindow.findViewById(R.id.TV_camera).setOnClickListener(this);
        viewPopupWindow.findViewById(R.id.TV_album).setOnClickListener(this);
        viewPopupWindow.findViewById(R.id.TV_cancel).setOnClickListener(this);

        // Fetched on a worker thread. The result reaches the views only through CompanyHandler,
        // which runs on the main thread.
        new Thread(CompanyThread).start();
    }

    /**
     * 提交信息
     */
    private void commitEvent() {

        personal.Profession = ET_Profession.getText().toString();
        personal.address = ET_address.getText().toString();
        personal.certDate = ET_certDate.getText().toString();
        personal.certNo = ET_certNo.getText().toString();
        personal.certType = ET_certType.getText().toString();
        personal.contactName = ET_contactName.getText().toString();
        personal.contactPhone = ET_contactPhone.getText().toString();

        // Example: with the in-company button checked and a company selected, company becomes
        // spinnerComany and CompanyType "1". With the other button checked, a typed name is used
        // with CompanyType "2".
        if (flagCompany) {
            personal.company = spinnerComany;
            personal.CompanyType = "1";
        } else {
            personal.company = ET_company.getText().toString();
            personal.CompanyType = "2";
        }

        personal.oldCardId = ET_oldCardId.getText().toString();

        personal.contactShip = ET_contactShip.getText().toString();
        personal.contractorName = ET_contractorName.getText().toString();
        personal.contractorCardId = ET_contractorCardId.getText().toString();
        personal.drvLicenceFile = ET_DrvLicenceFile.getText().toString();
        personal.drvLicenceType = ET_DrvLicenceType.getText().toString();

        // Checks run in this order and only the first failure is shown. For example, empty
        // profession and empty address report only the profession message.
        if (personal.Profession.equals("")) {
            showAlertDialog(getResources().getString(R.string.per_edit_pro));
        } else if (personal.address.equals("")) {
            showAlertDialog(getResources().getString(R.string.per_edit_address));
        } else if (personal.company == null || personal.company.equals("")) {
            showAlertDialog(getResources().getString(R.string.per_edit_company));
        } else {
            //提交
            TV_finish.setClickable(false);
            // The button was disabled just above, so a second tap cannot start a parallel
            // submission. PerEditHandler re-enables it on every outcome.
            new Thread(PerEditThread).start();
        }
    }

    /**
     * 成功提示
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                // The activity closes only after acknowledgement. PerEditHandler has already set
                // the result, so the caller still receives the record.
                PeopleCardApplyEdit.this.finish();
            }
        });
        builder.show();
    }

    /**
     * 加载进度
     */
    private ProgressDialog progressDialog;

    /**
     * The dialog is created once and reused. The hide branch needs an earlier show; PerEditThread
     * always sends THREAD_START before its result message, and the handler processes messages in
     * order.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
            }
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 提示信息
     */
    private void showAlertDialog(String message) {
        // Both buttons only dismiss; the dialog carries validation and server messages and changes
        // no state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 提交数据的线程
     */
    private Runnable PerEditThread = new Runnable() {
        @Override
        public void run() {
            // Initialises the stored login token with this context so getUserName below can read
            // the account used for the request.
            LoginToken.init(PeopleCardApplyEdit.this);
            Message msg;
            // 显示正在提交
            PerEditHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // 提交
            msg = WebSE.send(Value.TYPE_INFO_MANAGE,
                    new DataBuild().personalCommit(LoginToken.getUserName(), personal));
            if (msg.what == ErrCode.EC_OK) {
                // Success responses arrive encrypted and are decrypted with the shared key.
                // reserveJson returns null when the server accepted the data, otherwise a message
                // string that becomes DATA_ERROR.
                String str = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                String result = new DataParse().reserveJson(getResources(), str);
                if (result == null) {
                    PerEditHandler.sendEmptyMessage(ErrCode.EC_OK);
                } else {
                    msg.what = ErrCode.DATA_ERROR;
                    msg.obj = result;
                    PerEditHandler.sendMessage(msg);
                }
            } else {
                // The Message from WebSE is reused, so its obj, which PerEditHandler shows in an
                // alert, is whatever WebSE.send returned with the failure.
                msg.what = ErrCode.EC_ERROR;
                PerEditHandler.sendMessage(msg);
            }
        }
    };
    /**
     * 单位信息列表
     */
    private Runnable CompanyThread = new Runnable() {
        @Override
        public void run() {
            Message msg = WebSE.send(Value.TYPE_INFO_COMPANY,
                    new DataBuild().companyInfo("", ""));
            if (msg.what == ErrCode.EC_OK) {
                // Decryption happens here on the worker thread, and JSON parsing is left to
                // CompanyHandler on the main thread.
                msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.what = ErrCode.EC_OK;
                CompanyHandler.sendMessage(msg);
            } else {
                msg.what = ErrCode.EC_ERROR;
                CompanyHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 单位信息列表
     */
    private Handler CompanyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_OK:
                    personals = new ArrayList<Personal>();
                    // companyJson fills the fresh list and returns null on success. On a parse
                    // failure the spinner is left as it was and no alert is shown.
                    if (new DataParse().companyJson(getResources(), msg.obj.toString(), personals) == null) {
                        SP_companyin.setVisibility(View.VISIBLE);
                        // Each entry is shown with the commany_item layout.
                        CompanyAdapter popAdapter = new CompanyAdapter(personals, R.layout.commany_item, PeopleCardApplyEdit.this);
                        SP_companyin.setAdapter(popAdapter);
                    }
                    break;
                case ErrCode.EC_ERROR:
                    showAlertDialog(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * 本单位/外单位选择
     */
    private RadioGroup.OnCheckedChangeListener isCompanyListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Both layouts are looked up on every change, including the manual first call from
            // initView.
            companyout_LL = (LinearLayout) findViewById(R.id.companyout_LL);
            companyin_LL = (LinearLayout) findViewById(R.id.companyin_LL);
            // An id matching neither button, such as -1 when nothing is checked, leaves the flag
            // and both layouts unchanged.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.RB_inCompany:
                    flagCompany = true;
                    companyin_LL.setVisibility(View.VISIBLE);
                    companyout_LL.setVisibility(View.GONE);
                    break;
                case R.id.RB_outCompany:
                    flagCompany = false;
                    companyin_LL.setVisibility(View.GONE);
                    companyout_LL.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * 提交结果处理
     */
    private Handler PerEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    // Both failure kinds restore the button's label and clickability, hide the
                    // progress dialog and show msg.obj, the server's or parser's message.
                    TV_finish.setClickable(true);
                    TV_finish.setText(getResources().getString(R.string.commit));
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    TV_finish.setClickable(true);
                    TV_finish.setText(getResources().getString(R.string.commit));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The shared flag Global.vFlg is set before the record is handed back.
                    Global.vFlg = true;
                    bundle.putSerializable(Global.PERSON, personal);
                    intent.putExtras(bundle);
                    // The result code is Value.RSV_PERSON_EDIT, not RESULT_OK, so the caller must
                    // test for that code to read the record under Global.PERSON.
                    setResult(Value.RSV_PERSON_EDIT, intent);
                    showProgressDialog(false);
                    showSuccessDialog(getResources().getString(R.string.per_success));
                    break;
                case ErrCode.THREAD_START:
                    TV_finish.setClickable(false);
                    TV_finish.setText(getResources().getString(R.string.committing));
                    // Shown through the main-thread handler because PerEditThread cannot touch
                    // views itself.
                    showProgressDialog(true);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_camera:
                // No output file is passed, so the camera app returns only a small thumbnail in
                // the result's "data" extra, which onActivityResult reads.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, Value.RESULT_TAKE_PHOTO);

                // The popup is closed after the picker is launched; the returned image is routed
                // by isCertImg, not by the popup.
                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }

                break;

            case R.id.TV_album:
                Intent intent2 = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent2.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent2.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                startActivityForResult(intent2, Value.RESULT_SELECT_PHOTO);

                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }

                break;
            case R.id.TV_cancel:
                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }
                break;
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_finish:
                commitEvent();
                break;
            case R.id.IB_oldCardImg:
                isCertImg = false;
                // The anchor view only supplies the window to attach to; the popup is placed by
                // gravity at the bottom.
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.IB_clrImg:
                // Clearing drops the stored image from the record and puts the placeholder icon
                // back, so the slot can be filled again.
                personal.resetCardImg();
                IB_oldCardImg.setImageResource(R.mipmap.plus);
                break;
            case R.id.IB_certImg:
                isCertImg = true;
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.IB_clrCert:
                personal.resetCertImg();
                IB_certImg.setImageResource(R.mipmap.plus);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or captures leave both slots and the record untouched.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                /* 相册选图 */
                case Value.RESULT_SELECT_PHOTO:
                    uri = data.getData();
                    // An album result without a Uri is ignored rather than decoded.
                    if (uri == null) {
                        return;
                    }
                    try {
                        // Album picks are decoded at full resolution, unlike camera results, which
                        // are thumbnails.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect. The bytes are
                        // then Base64 encoded with DEFAULT, which wraps lines every 76 characters.
                        // For example, 3000 bytes become 4000 characters spread over 53 lines.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.close();
                        byte[] b = baos.toByteArray();
                        String imageString = Base64.encodeToString(b, 0, b.length, android.util.Base64.DEFAULT);
                        // The record keeps both the encoded text for upload and the bitmap, and
                        // the matching button shows the picture.
                        if (isCertImg) {
                            personal.setCertImg(imageString, bitmap);
                            IB_certImg.setImageBitmap(bitmap);
                        } else {
                            personal.setCardImg(imageString, bitmap);
                            IB_oldCardImg.setImageBitmap(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                /* 调用相机后，将摄影结果显示至画面上 */
                case Value.RESULT_TAKE_PHOTO:
                    // The thumbnail is read from the "data" extra because no output file was
                    // passed to the camera.
                    Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.close();
                        byte[] b = baos.toByteArray();
                        String imageString = Base64.encodeToString(b, 0, b.length, android.util.Base64.DEFAULT);
                        if (isCertImg) {
                            personal.setCertImg(imageString, bitmap);
                            IB_certImg.setImageBitmap(bitmap);
                        } else {
                            personal.setCardImg(imageString, bitmap);
                            IB_oldCardImg.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

}
