/*
 * Collects a user's name, ID number, native place, region, ID type, gender and a face photo, and
 * submits them for identity verification over the network. Text watchers copy each field into the
 * shared User object and call contentCheck, which shows a field's clear button only while that
 * field holds content. The photo comes from the camera or the gallery through onActivityResult, is
 * encoded as a Base64 PNG string and stored on the User. commitEvent validates the form, copies
 * the spinner values into the User, sets verifiable and starts VerifyThread. VerifyThread posts
 * its result to VerifyHandler on the main thread, which saves the tokens on success or shows the
 * error.
 */
package com.prinoza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.User;
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.http.FaceRecognition;
import com.prinoza.myView.MyTextWatcher;
import com.prinoza.tools.IDCardValidate;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IDVerification extends AppCompatActivity implements View.OnClickListener {
    private ImageButton IB_photo;
    private ImageButton IB_clrName;
    private ImageButton IB_clrIdNum;
    private ImageButton IB_clrNative;
    private ImageButton IB_clrRegion;
    private ImageButton IB_clrPhoto;
    private Spinner S_gender;
    private Spinner S_idType;
    private EditText ET_idNum;
    private EditText ET_name;
    private EditText ET_native;
    private Button B_commit;
    /**
     * Last camera thumbnail; kept so the ImageButton and PhotoHandler can show it after the scaled
     * copy has been encoded.
     */
    private Bitmap photoBitmap;
    /**
     * Single form model shared by the text listeners, the result handlers and VerifyThread;
     * contentCheck calls length() on its string fields, so they are expected to start non-null.
     */
    private User user = new User();
    private PopupWindow photoWindow;
    private TextView TV_region;
    /**
     * Gate for VerifyThread: set just before the thread starts, cleared when a result arrives or
     * the activity is destroyed, and the thread returns at once while it is false.
     */
    private boolean verifiable = false;

    /**
     * Used both as the permission request code and as the camera activity request code that
     * onActivityResult matches.
     */
    private final int CAMERA_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_verification);
        // initView runs contentCheck, so the views must be bound before the User fields are read.
        initView();
        // Asks for the camera permission only when it is not yet granted.
        requestPermission();
        // LoginToken must be initialised before getUserName is read on the next line.
        LoginToken.init(this);
        user.UserName = LoginToken.getUserName();
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    private void initView() {
        //初始提示框
        ShowAlertDialog.showAlertDialog(getResources().getString(R.string.no_people_add_tip), this);
        //获取控件实例
        IB_photo = (ImageButton) findViewById(R.id.IB_photo);
        S_gender = (Spinner) findViewById(R.id.S_gender);
        S_idType = (Spinner) findViewById(R.id.S_idType);
        ET_name = (EditText) findViewById(R.id.ET_name);
        ET_idNum = (EditText) findViewById(R.id.ET_idNum);
        ET_native = (EditText) findViewById(R.id.ET_native);
        IB_clrName = (ImageButton) findViewById(R.id.IB_clrName);
        IB_clrIdNum = (ImageButton) findViewById(R.id.IB_clrIdNum);
        IB_clrRegion = (ImageButton) findViewById(R.id.IB_clrRegion);
        IB_clrNative = (ImageButton) findViewById(R.id.IB_clrNative);
        IB_clrPhoto = (ImageButton) findViewById(R.id.IB_clrPhoto);
        TV_region = (TextView) findViewById(R.id.TV_region);
        B_commit = (Button) findViewById(R.id.B_commit);
        findViewById(R.id.IB_back).setOnClickListener(this);

        IB_photo.setOnClickListener(this);
        IB_clrName.setOnClickListener(this);
        IB_clrIdNum.setOnClickListener(this);
        IB_clrRegion.setOnClickListener(this);
        IB_clrNative.setOnClickListener(this);
        IB_clrPhoto.setOnClickListener(this);
        TV_region.setOnClickListener(this);
        B_commit.setOnClickListener(this);
        // One MyTextWatcher per field, each forwarding the new text to a listener that copies it
        // into user and refreshes the clear buttons.
        MyTextWatcher watcher;
        watcher = new MyTextWatcher(nameListener);
        ET_name.addTextChangedListener(watcher.getWatcher());
        watcher = new MyTextWatcher(nativeListener);
        ET_native.addTextChangedListener(watcher.getWatcher());
        watcher = new MyTextWatcher(idNumListener);
        ET_idNum.addTextChangedListener(watcher.getWatcher());
        // Only the name field gets the space filter.
        ET_name.setFilters(new InputFilter[]{filter});
        // Sets clear-button visibility from the initial User values before anything is typed.
        contentCheck();
        View view = getLayoutInflater().inflate(R.layout.camera_album, null);
        // Full-screen focusable popup offering camera, album and cancel; its three options route
        // back into this activity's onClick.
        photoWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setOutsideTouchable(false);
        photoWindow.setFocusable(true);
        // Alpha 0 gives a fully transparent background behind the popup content.
        photoWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        view.findViewById(R.id.TV_camera).setOnClickListener(this);
        view.findViewById(R.id.TV_album).setOnClickListener(this);
        view.findViewById(R.id.TV_cancel).setOnClickListener(this);

    }

    /**
     * Each of these three listeners mirrors its EditText into user, so commitEvent validates user
     * rather than the views.
     */
    MyTextWatcher.Function nativeListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String content) {
            user.NativePlace = content;
            contentCheck();
        }
    };

    MyTextWatcher.Function idNumListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String content) {
            user.IdNumber = content;
            contentCheck();
        }
    };

    MyTextWatcher.Function nameListener = new MyTextWatcher.Function() {
        @Override
        public void onTextChange(String content) {
            user.FullName = content;
            contentCheck();
        }
    };

    /**
     * The whole inserted chunk is compared, so typing "a b" one key at a time drops the space,
     * while pasting "a b" keeps it.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning an empty string discards the inserted text; returning null keeps it
            // unchanged.
            if (source.equals(" ")) return "";
            return null;
        }
    };

    /**
     * Hidden buttons keep their layout space (INVISIBLE, not GONE) and are made unclickable so an
     * invisible button cannot be tapped.
     */
    private void setIBClear(ImageButton button, boolean clickable) {
        button.setClickable(clickable);
        if (clickable)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.INVISIBLE);
    }

    /**
     * Recomputes every clear button from user, so it must run after any change to a user field; an
     * empty ImgStr means no photo has been chosen.
     */
    public void contentCheck() {
        if (user.FullName.length() > 0) {
            setIBClear(IB_clrName, true);
        } else setIBClear(IB_clrName, false);
        if (user.NativePlace.length() > 0) {
            setIBClear(IB_clrNative, true);
        } else setIBClear(IB_clrNative, false);
        if (user.Region.length() > 0) {
            setIBClear(IB_clrRegion, true);
        } else setIBClear(IB_clrRegion, false);
        if (user.IdNumber.length() > 0) {
            setIBClear(IB_clrIdNum, true);
        } else setIBClear(IB_clrIdNum, false);
        if (user.ImgStr.equals("")) {
            setIBClear(IB_clrPhoto, false);
        } else setIBClear(IB_clrPhoto, true);
    }

    /**
     * The single OK button only dismisses; unlike showSuccessDialog it leaves the activity open.
     */
    private void showAlertDialog(String prompt) {
        AlertDialog.Builder alert = new AlertDialog.Builder(IDVerification.this);
        alert.setIcon(R.mipmap.logo_round);
        alert.setTitle(getResources().getString(R.string.prompt));
        alert.setMessage(prompt);
        alert.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Shared by showProgressDialog and showPhotoDialog; null means no dialog is held.
     */
    ProgressDialog progressDialog;

    /**
     * A show request while a dialog already exists does nothing, so repeated THREAD_START messages
     * do not stack dialogs; hiding reads progressDialog, so it expects an earlier show, and it
     * clears the reference so the next show builds a fresh dialog.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(IDVerification.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.idVrf_checking));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Pressing OK closes the activity after a successful verification.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(IDVerification.this);
        alert.setIcon(R.mipmap.logo_round);
        alert.setTitle(getResources().getString(R.string.prompt));
        alert.setMessage(getResources().getString(R.string.idVrf_success));
        alert.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alert.show();
    }

    /**
     * Clearing an EditText fires its watcher, which empties the matching user field; region and
     * photo have no watcher, so their user state is reset directly here.
     */
    private void clearEvent(int id) {
        switch (id) {
            case R.id.IB_clrName:
                ET_name.setText("");
                break;
            case R.id.IB_clrIdNum:
                ET_idNum.setText("");
                break;
            case R.id.IB_clrRegion:
                user.Region = "";
                TV_region.setText("");
                break;
            case R.id.IB_clrNative:
                ET_native.setText("");
                break;
            case R.id.IB_clrPhoto:
                // Restores the placeholder image and resets the photo held by user.
                IB_photo.setImageResource(R.mipmap.plus);
                user.resetImage();
            default:
                break;
        }
        // Runs for every id, so the cleared field's button is hidden straight away.
        contentCheck();
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown: name, then
     * ID number, then photo.
     */
    private void commitEvent() {
        String errorStr = "";
        if (user.FullName.equals("")) {
            errorStr += getResources().getString(R.string.input_name);
        } else if (!IDCardValidate.validate_effective(user.IdNumber) && String.valueOf(S_idType.getSelectedItemId()).equals("0")) {
            errorStr += getResources().getString(R.string.input_idnum);
        } else if (user.ImgStr.equals("")) {
            errorStr += getResources().getString(R.string.idVrf_tip_collectFace);
        }
        if (errorStr.length() > 0) {
            showAlertDialog(errorStr);
        } else {
            // Network availability is checked before any thread starts; without it only an alert
            // is shown.
            if (WebSE.isNetworkAvailable(this)) {// 有网络的情况
                String[] id_value = getResources().getStringArray(R.array.id_type);
                user.setIdType(String.valueOf(S_idType.getSelectedItemId()));//获取证件类型数值并赋值给user
                user.IdTypeStr = S_idType.getSelectedItem().toString();//获取选择证件类型文字并赋值给user.IdTypeStr
                // Spinner item ids start at 0 while GenderIn is stored one higher, so item 0
                // becomes 1 and item 1 becomes 2.
                user.GenderIn = (int) S_gender.getSelectedItemId() + 1;
                // Region is read back from the TextView, which holds the name returned by the
                // Region screen.
                user.Region = TV_region.getText().toString();
                // Must be set before the thread starts, because VerifyThread returns immediately
                // while it is false.
                verifiable = true;
                new Thread(VerifyThread).start();//启动线程
            } else {// 没有网络
                showAlertDialog(getResources().getString(R.string.no_network));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.IB_clrName:
            case R.id.IB_clrIdNum:
            case R.id.IB_clrRegion:
            case R.id.IB_clrNative:
            case R.id.IB_clrPhoto:
                clearEvent(v.getId());
                break;
            case R.id.IB_photo:
                // The popup opens at the bottom of the window that holds the back button; the
                // anchor only supplies that window.
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.TV_camera://拍摄照片按钮事件
                // Without an output extra the camera returns a thumbnail under "data", which
                // onActivityResult reads.
                Intent getFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(getFromCameraIntent, CAMERA_REQUEST_CODE);
                if (photoWindow.isShowing())
                    photoWindow.dismiss();
                break;
            case R.id.TV_album: // 从相册获取图片按钮事件
                Intent getFromAlbumIntent = new Intent();
                // Accepts any image type; the chosen item's URI comes back in onActivityResult.
                getFromAlbumIntent.setType("image/*");
                getFromAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(getFromAlbumIntent, Value.RESULT_SELECT_PHOTO);
                if (photoWindow.isShowing())
                    photoWindow.dismiss();
                break;
            case R.id.TV_cancel://取消弹出框事件
                if (photoWindow.isShowing())
                    photoWindow.dismiss();
                break;
            case R.id.TV_region:
                // The Region screen is expected to return a "RegionName" extra, read under
                // RESULT_SELECT_REGION.
                Intent intent = new Intent(this, Region.class);
                startActivityForResult(intent, Value.RESULT_SELECT_REGION);
                break;
            case R.id.B_commit: // 提交个人身份信息按钮事件
                commitEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike showProgressDialog it calls show even when a dialog already exists, and it uses the
     * photo-committing title.
     */
    private void showPhotoDialog(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(IDVerification.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_photocommitting));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
            }
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //获取图片返回事件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled; cancelled camera, album or region screens leave the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE: // 当获取图片方式为照相时
                    //1.获取照相原图，保存在实例photoBitmap中，便于显示
                    Bundle bundle = intent.getExtras();
                    photoBitmap = (Bitmap) bundle.getParcelable("data");
                    try {
                        //2.设置照相的压缩大小，得到压缩后的输出流
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Only this 150×170 scaled copy is encoded for upload, while the unscaled
                        // thumbnail is what the button displays.
                        Bitmap bitMap = ZoomBitmap.zoomImage(photoBitmap, 150, 170);//调用ZoomBitmap类方法，规定150*170的输出图片尺寸
                        // PNG is lossless, so compress ignores the quality value 10.
                        bitMap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                        stream.close();
                        //3.得到固定大小的图片对应的Base64编码
                        byte[] byte_arr = stream.toByteArray();
                        // Also kept in Global.base64, which PhotoHandler reads when it re-applies
                        // the image; flag 0 is Base64.DEFAULT, which inserts line breaks.
                        Global.base64 = Base64.encodeToString(byte_arr, 0, byte_arr.length,
                                0);// 对照片输出流的图片像素点进行默认的编码，生成base64str
                        user.setImage(Global.base64, photoBitmap);
                        //4.显示照相原图到ImageButton
                        IB_photo.setImageBitmap(photoBitmap);//显示图片
                        contentCheck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Value.RESULT_SELECT_PHOTO:
                    // 获取相册图片，并显示到ImageButton，获取图片base64编码
                    Uri originalUri = intent.getData();
                    // A result without a URI leaves the current photo as it is.
                    if (originalUri == null) {
                        break;
                    }
                    try {
                        //1.获取相册原图
                        Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), originalUri);// 根据Uri获取相册中的图片
                        //2.将原图以PNG格式写入输出流
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Gallery images are encoded at full size, unlike camera shots, which are
                        // scaled to 150×170 first.
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        //3.得到图片对应的Base64编码，用于将来的提交操作
                        byte[] byte_arr = stream.toByteArray();
                        String base64 = Base64.encodeToString(byte_arr, 0, byte_arr.length, 0);
                        user.setImage(base64, selectedBitmap);
                        //4.显示图片
                        IB_photo.setImageBitmap(selectedBitmap);
                        contentCheck();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case Value.RESULT_SELECT_REGION:
                    Bundle bundle_ = intent.getExtras();
                    // Stored on user as well as shown, so contentCheck can reveal the region's
                    // clear button.
                    user.Region = bundle_.getString("RegionName");
                    TV_region.setText(user.Region);
                    contentCheck();
                default:
                    break;
            }

        }

    }


    /**
     * Created on the main thread, so its messages are handled there and it may touch views posted
     * from VerifyThread.
     */
    private Handler VerifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    // Both failure kinds re-enable submit and clear verifiable even when the
                    // activity is closing; only the dialogs are skipped then.
                    verifiable = false;
                    B_commit.setClickable(true);
                    if (isFinishing()) break;           // 已离开本页
                    showProgressDialog(false);
                    String remainTime = getResources().getString(R.string.idVrf_remain) + Global.remain + "\n";
                    // For EC_ERROR the text is whatever obj WebSE.send returned; for DATA_ERROR it
                    // is the parser's error string.
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    verifiable = false;
                    // Persists the submitted user and writes true to LoginToken before any UI
                    // work, so the result is saved even if the screen is already closing.
                    IDToken.write(IDVerification.this, user);
                    LoginToken.write(IDVerification.this, true);
                    if (isFinishing()) break;
                    showProgressDialog(false);
                    showSuccessDialog();
                    break;
                case ErrCode.THREAD_START:
                    // Disabling submit during the request keeps a second tap from starting another
                    // thread.
                    B_commit.setClickable(false);
                    showProgressDialog(true);
                    break;
                default:
                    break;
            }
        }
    };


    // 身份信息验证进程
    private Runnable VerifyThread = new Runnable() {

        @Override
        public void run() {
            // Returns when no submission is pending or the activity has been destroyed.
            if (!verifiable) return;
            // Lets the main thread lock the button and show progress before the blocking network
            // call.
            VerifyHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // WebSE.send blocks this thread; the Message it returns is reused to carry the result.
            Message msg = WebSE.send(Value.TYPE_VERIFIED, new DataBuild().verifyJson(user));
            if (msg.what != ErrCode.EC_OK) {//发送不成功
                // Any transport failure becomes EC_ERROR, keeping whatever obj WebSE set, which
                // the handler displays.
                msg.what = ErrCode.EC_ERROR;
            } else {
                // A successful reply is 3DES-decrypted with the shared key before parsing;
                // verifyJson returns null on success or a readable error string.
                msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                DataParse dataParse = new DataParse();
                String Errors = dataParse.verifyJson(getResources(), msg.obj.toString());
                if (Errors != null) {// 验证失败
                    msg.what = ErrCode.DATA_ERROR;
                    msg.obj = Errors;
                } else {// 验证成功
                    msg.what = ErrCode.EC_OK;
                }
            }
            IDVerification.this.VerifyHandler.sendMessage(msg);
            //将结果信息发送至VerifyHandler
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a VerifyThread that has not reached its check yet; a request already in flight
        // still posts its result, which the handler guards with isFinishing.
        verifiable = false;
    }

    /**
     * Main-thread side of the face-recognition request, sharing progressDialog through
     * showPhotoDialog.
     */
    private Handler PhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_OK:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photosuccess));
                    // Re-applies Global.base64 and photoBitmap, the values saved by the last
                    // camera capture.
                    user.setImage(Global.base64, photoBitmap);
                    IB_photo.setImageBitmap(photoBitmap);
                    break;
                case ErrCode.EC_ERROR:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photoerror));
                    break;
                case ErrCode.SERVICE_FAIL:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photofail));
                    break;
                case ErrCode.THREAD_START:
                    showPhotoDialog(true);
                    break;
                default:
                    break;
            }
        }
    };

    // 照片认证进程
    private Runnable PhotoThread = new Runnable() {

        @Override
        public void run() {
            // Sends THREAD_START before the blocking FaceRecognition.http call and forwards its
            // Message to PhotoHandler unchanged.
            LoginToken.init(IDVerification.this);
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            Message msg = FaceRecognition.http();
            PhotoHandler.sendMessage(msg);
        }
    };
}
