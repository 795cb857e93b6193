/*
 * Collects a QR code value, typed or scanned, and a face photo, then sends the user name and QR
 * code to a server. onCreate checks the network, wires the views and asks for camera permission. A
 * camera capture is shrunk, Base64-encoded into Global.base64 and uploaded by PhotoThread;
 * PhotoHandler copies the image into user only when the upload reports EC_OK. Commit checks that
 * both values are present, then VerifyThread sends, decrypts and parses the reply while
 * VerifyHandler drives the spinner and dialogs. Both handlers share the progressDialog field and
 * are created while the activity is constructed, so the worker threads' messages are handled on
 * the main thread.
 */
package com.prinoza.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prinoza.R;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.http.FaceRecognition;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One request code serves both the camera permission request and the camera capture intent;
     * onActivityResult tells it apart from Global.REQUEST_CODE_SCAN and Value.RESULT_SELECT_PHOTO.
     */
    private final int CAMERA_REQUEST_CODE = 1;//摄像头请求码
    Intent intent;
    ProgressDialog progressDialog;
    /**
     * Holds the camera thumbnail from capture until the upload answers; it reaches user and the
     * button image only when PhotoHandler receives EC_OK.
     */
    private Bitmap photoBitmap;
    /**
     * Carries UserName, QRCodeValue and the image; commitEvent treats a non-empty ImgStr as proof
     * that a photo was taken.
     */
    private User user = new User();
    private Button B_commit;//提交按钮
    private ImageButton IB_photo;//照相
    private EditText ET_QRCode;//二维码内容
    private ImageButton IB_back;//返回
    private ImageButton IB_scanqrcode;//扫描二维码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_upload);

        // With no network the views are never wired and confirming the dialog closes the screen,
        // so no button of this screen can act.
        if (!WebSE.isNetworkAvailable(this)) {
            showWifiAlertDialog(getResources().getString(R.string.no_network));
        } else {
            initView();
            requestPermission();
        }
    }

    private void showWifiAlertDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.logo_round);
        alertDialog.setTitle(getResources().getString(R.string.rgs_tip_title));
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks only when the camera permission is not already held; the answer is not read back in
     * this class.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        B_commit = findViewById(R.id.B_commit);
        B_commit.setOnClickListener(this);
        IB_photo = findViewById(R.id.IB_photo);
        IB_photo.setOnClickListener(this);
        ET_QRCode = findViewById(R.id.ET_QRCode);
        IB_back = findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        IB_scanqrcode = findViewById(R.id.IB_scanqrcode);
        IB_scanqrcode.setOnClickListener(this);
        // The name is read once here, and VerifyThread later sends it through DataBuild.scanJson.
        user.UserName = LoginToken.getUserName();
    }

    /**
     * 点击事件
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.B_commit:
                commitEvent();
                break;
            case R.id.IB_back:
                finish();
                break;
            case R.id.IB_photo:
                // Launched without an output URI, so the camera returns only a small thumbnail in
                // the "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                        CAMERA_REQUEST_CODE);
                break;
            case R.id.IB_scanqrcode:
                scan();
                break;
        }
    }

    /**
     * 检查二维码是否已填写以及是否完成拍照和face检测
     */
    private void commitEvent() {
        String msg = "";
        // The checks are exclusive: if both values are missing, only the QR tip is shown, and the
        // photo tip appears on the next tap.
        if (ET_QRCode.getText().toString().equals("")) {
            msg += getResources().getString(R.string.qrcode_tip);
        } else if (user.ImgStr.equals("")) {
            msg += getResources().getString(R.string.idVrf_tip_collectFace);
        }

        if (msg.length() > 0) {
            showAlertDialog(msg);
        } else if (!WebSE.isNetworkAvailable(this)) {
            showAlertDialog(getResources().getString(R.string.no_network));
        } else {
            // The field text is read again at submit time, so a hand-edited code overrides a value
            // stored by an earlier scan.
            user.QRCodeValue = ET_QRCode.getText().toString();//扫描或手输的二维码
            // Disabled to block a second parallel submission; VerifyHandler enables it again only
            // on an error, while on success the dialog closes the screen.
            B_commit.setClickable(false);
            Thread thread = new Thread(VerifyThread);
            thread.start();
        }
    }

    /**
     * 创建多线程
     */
    private Runnable VerifyThread = new Runnable() {
        @Override
        public void run() {
            // THREAD_START is posted first so the spinner is up before the blocking send starts.
            VerifyHandler.sendEmptyMessage(ErrCode.THREAD_START);
            //发送用户名和二维码给服务器
            Message message = WebSE.send(Value.TYPE_CARD_ACTIVE, new DataBuild().scanJson(user));
            // Any status other than EC_OK is rewritten to EC_ERROR and forwarded with its original
            // obj, which VerifyHandler shows as the message text.
            if (message.what != ErrCode.EC_OK) {
                message.what = ErrCode.EC_ERROR;
                VerifyHandler.sendMessage(message);
                return;
            }
            // The reply is decrypted by ThriceDes.decryptMode with Value.DES_PWD before it is
            // parsed.
            String responseStr = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
            //解析结果为null表示成功，否则为错误信息
            String msg = new DataParse().verifyJson(getResources(), responseStr);
            // A null result from verifyJson means success; any other result is the error text,
            // sent under DATA_ERROR.
            if (msg == null) {
                VerifyHandler.sendEmptyMessage(ErrCode.EC_OK);
            } else {
                message.obj = msg;
                message.what = ErrCode.DATA_ERROR;
                VerifyHandler.sendMessage(message);
            }
        }
    };

    /**
     * 随线程的改变改变对话框的信息
     */
    @SuppressLint("HandlerLeak")
    private Handler VerifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so dialogs and the button may be touched here even though
            // the messages come from VerifyThread.
            switch (msg.what) {
                case ErrCode.THREAD_START:
                    showProgressDialog(true);
                    break;
                case ErrCode.EC_OK:
                    showProgressDialog(false);
                    showSuccessDialog();
                    break;
                case ErrCode.DATA_ERROR:
                case ErrCode.EC_ERROR:
                    // Both error codes expect msg.obj to hold displayable text, and the button
                    // becomes usable again for a retry.
                    B_commit.setClickable(true);
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 加载窗口
     *
     * @param show 是否显示
     */
    private void showProgressDialog(boolean show) {
        // A dialog is built only when none exists, so a repeated THREAD_START does not stack
        // spinners.
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.idVrf_checking));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clearing the field makes the next show build a new dialog, with the title of
                // whichever method builds it.
                progressDialog = null;
            }
        }
    }

    /**
     * 显示成功窗口
     */
    private void showSuccessDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.logo_round);
        alertDialog.setTitle(getResources().getString(R.string.prompt));
        alertDialog.setMessage(getResources().getString(R.string.scan_success));
        alertDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    photoBitmap = data.getExtras().getParcelable("data");
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Scaled to 150 by 170 by ZoomBitmap; PNG is lossless, so Bitmap.compress
                        // ignores the quality value 10.
                        Bitmap bitmap = ZoomBitmap.zoomImage(photoBitmap, 150, 170);
                        bitmap.compress(
                                Bitmap.CompressFormat.PNG,
                                10,
                                baos);
                        baos.close();

                        // Reading the bytes after close still works, because closing a
                        // ByteArrayOutputStream has no effect.
                        byte[] buffer = baos.toByteArray();
                        // The encoded image goes into the shared Global.base64, not into user;
                        // PhotoHandler copies it into user after a successful upload.
                        Global.base64 = Base64.encodeToString(buffer, 0, buffer.length,
                                Base64.DEFAULT);
                        //图片上传
                        Thread photoThread = new Thread(PhotoThread);
                        // The upload runs off the main thread because FaceRecognition.http blocks
                        // until the server answers.
                        photoThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The scanner returns its text in the "codedContent" extra, which is shown in the
                // field and stored in user.
                case Global.REQUEST_CODE_SCAN:
                    if (data != null) {
                        //二维码回显，返回的content为二维码扫描结果
                        String content = data.getStringExtra("codedContent");
                        ET_QRCode.setText(content);
                        user.QRCodeValue = content;
                    }
                    break;
                // A gallery pick skips both the scaling and the upload: the full-size bitmap is
                // encoded at once.
                case Value.RESULT_SELECT_PHOTO:
                    Uri uri = data.getData();
                    // With no URI the method returns, and the image already held by user is left
                    // as it was.
                    if (uri == null) {
                        return;
                    }
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        //压缩
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        byte[] buffer = stream.toByteArray();
                        String bufferToBase64 = Base64.encodeToString(buffer, 0, buffer.length,
                                Base64.DEFAULT);
                        // Unlike the camera path, setImage runs at once, so commit is allowed
                        // without any upload.
                        user.setImage(bufferToBase64, bitmap);
                        //设置图片
                        IB_photo.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 创建多线程
     */
    private Runnable PhotoThread = new Runnable() {
        @Override
        public void run() {
            // LoginToken.init runs on the worker thread before the upload request.
            LoginToken.init(PhotoActivity.this);
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            //上传照片
            Message msg = FaceRecognition.http();
            PhotoHandler.sendMessage(msg);
        }
    };

    /**
     * 随线程的改变改变对话框的信息
     */
    @SuppressLint("HandlerLeak")
    private Handler PhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.SERVICE_FAIL:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photofail));
                    break;
                case ErrCode.EC_ERROR:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photoerror));
                    break;
                case ErrCode.THREAD_START:
                    showPhotoDialog(true);
                    break;
                case ErrCode.EC_OK:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photosuccess));
                    // Only success commits the photo to user and the button image; on a failure
                    // the earlier image, if any, stays in place.
                    user.setImage(Global.base64, photoBitmap);
                    IB_photo.setImageBitmap(photoBitmap);
                    break;
            }
        }
    };

    /**
     * 上传图片窗口
     *
     * @param bool 是否显示
     */
    private void showPhotoDialog(boolean bool) {
        // Unlike showProgressDialog, show() is called even when a dialog already exists; because
        // both methods share progressDialog, an existing dialog keeps its original title.
        if (bool) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources()
                        .getString(R.string.rsv_photocommitting));
                progressDialog.setMessage(getResources()
                        .getString(R.string.idVrf_wait));
            }
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 显示警告窗口
     *
     * @param msg 警告信息
     */
    private void showAlertDialog(String msg) {
        // Both buttons only dismiss the dialog and leave the screen open, unlike the success and
        // no-network dialogs, which call finish.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.logo_round);
        alertDialog.setTitle(getResources().getString(R.string.prompt));
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * 扫描二维码
     */
    private void scan() {
        // AndPermission asks for the camera and storage permissions; on grant the scanner opens,
        // and on denial the app's settings page opens.
        AndPermission.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {// 权限申请成功，开始扫描
                        Intent intent = new Intent(PhotoActivity.this, CaptureActivity.class);
                        //ZxingConfig是配置类
                        ZxingConfig config = new ZxingConfig();
                        // The bottom bar is shown with the album button off and the flashlight
                        // button on, so codes can only come from the live camera.
                        config.setShowbottomLayout(true);//底部布局（包括闪光灯和相册）
                        config.setShowAlbum(false);//相册
                        config.setShowFlashLight(true);//闪光灯(手电筒)
                        intent.putExtra("zxingConfig", config);
                        // The scanned text comes back through onActivityResult under
                        // Global.REQUEST_CODE_SCAN.
                        startActivityForResult(intent, Global.REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {// 权限申请失败，提示用户。
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        // The settings screen is started as a new task, and the toast says
                        // scanning cannot work without the permission.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(PhotoActivity.this, "没有权限无法扫描", Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }
}
