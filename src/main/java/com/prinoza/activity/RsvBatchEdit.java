/*
 * Edits one visitor's entry in a batch booking or registration. The form starts from the object in
 * Global.visitor, and radioGroupListener writes the photo and car choices straight back into that
 * same object. A camera photo is shrunk, Base64-encoded into Global.base64 and uploaded by
 * PhotoThread on a worker thread, while PhotoHandler on the UI thread shows progress and stores
 * the image once the upload succeeds. Vehicles are picked in VehicleInfo and passed back through
 * Global.vehicle. finishEvent validates the form and returns RSV_VISITOR_EDIT, and the delete
 * button clears Global.visitor and returns RSV_VISITOR_DELETE, both setting Global.vFlg.
 */
package com.prinoza.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Visitor;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.http.FaceRecognition;
import com.prinoza.tools.ZoomBitmap;

import java.io.ByteArrayOutputStream;

/**
 * 预约 And 登记 批量编辑
 *
 */
public class RsvBatchEdit extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the same object as Global.visitor, not a copy. Radio changes and finishEvent's field
     * copies change the shared visitor straight away, even if the screen is later left with back.
     */
    private Visitor visitor = Global.visitor;
    /**
     * Last camera thumbnail; setImage stores and shows it only after the upload reports EC_OK.
     */
    private Bitmap bitmap;
    /**
     * Created on the first show and then reused; the hide branch of showPhotoDialog needs it to
     * already exist.
     */
    private ProgressDialog progressDialog;
    private TextView TV_title, TV_finish;
    private EditText ET_erName, ET_erPhone, ET_erCompany, ET_erIdNum, ET_plate, ET_engineNo;
    private LinearLayout LL_photo, LL_car, LL_drive;
    private Spinner S_gender, S_erIdType, S_plateColor;
    private ImageButton IB_photo, IB_expand;
    private RadioGroup RG_isCollect, RG_isCar;
    private Button B_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsv_batch_add);
        initView();
    }

    /**
     * 界面初始化设置
     */
    private void initView() {
        TV_title = findViewById(R.id.TV_title);
        TV_title.setText(R.string.rsv_batch_edit);
        findViewById(R.id.B_delete).setOnClickListener(this);
        TV_finish = findViewById(R.id.TV_finish);
        ET_erName = findViewById(R.id.ET_erName);
        ET_erPhone = findViewById(R.id.ET_erPhone);
        ET_erCompany = findViewById(R.id.ET_erCompany);
        ET_erIdNum = findViewById(R.id.ET_erIdNum);
        S_erIdType = findViewById(R.id.S_erIdType);
        S_gender = findViewById(R.id.S_gender);
        LL_photo = findViewById(R.id.LL_photo);
        IB_photo = findViewById(R.id.IB_photo);
        IB_expand = findViewById(R.id.IB_expand);
        RG_isCollect = findViewById(R.id.RG_isCollect);
        RG_isCar = findViewById(R.id.RG_isCar);
        LL_car = findViewById(R.id.LL_car);
        LL_drive = findViewById(R.id.LL_drive);
        S_plateColor = findViewById(R.id.S_plateColor);
        ET_plate = findViewById(R.id.ET_plate);
        ET_engineNo = findViewById(R.id.ET_engineNo);
        ET_erName.setText(visitor.Name);
        ET_erPhone.setText(visitor.Phone);
        ET_erCompany.setText(visitor.Company);
        ET_erIdNum.setText(visitor.IdNumber);
        // IdType is stored as the spinner position + 1; a non-numeric value throws
        // NumberFormatException here.
        S_erIdType.setSelection(Integer.parseInt(visitor.IdType) - 1);
        // GenderIn is 1-based, so GenderIn 2 selects spinner position 1; finishEvent turns it back
        // with +1.
        S_gender.setSelection(visitor.GenderIn - 1);
        // A stored photo is shown only when collecting is on and a bitmap exists; otherwise the
        // layout's default image stays.
        if (visitor.isCollect && visitor.ImgBtm != null) {
            IB_photo.setImageBitmap(visitor.ImgBtm);
        }
        // Any car mode other than RSV_NO_CAR expects visitor.vehicle to be non-null here.
        if (visitor.isCar != Value.RSV_NO_CAR) {
            ET_plate.setText(visitor.vehicle.Plate);
            ET_engineNo.setText(visitor.vehicle.Engine);
            // PlateColor uses the same position + 1 encoding as IdType, so "1" selects the first
            // colour.
            S_plateColor.setSelection(Integer.parseInt(visitor.vehicle.PlateColor) - 1);
        }
        findViewById(R.id.IB_back).setOnClickListener(this);
        TV_finish.setOnClickListener(this);
        IB_photo.setOnClickListener(this);
        findViewById(R.id.IB_delete).setOnClickListener(this);
        // Listeners are attached before check() so a real change of selection runs them too.
        RG_isCollect.setOnCheckedChangeListener(radioGroupListener);
        RG_isCar.setOnCheckedChangeListener(radioGroupListener);
        int id = R.id.RB_noCollect;
        if (visitor.isCollect) {
            id = R.id.RB_collect;
        }
        RG_isCollect.check(id);
        // check() does not fire the listener when that button is already checked in the layout, so
        // it is called directly to make the panels match. The listener reads the group's checked
        // id, so this call must come after check().
        radioGroupListener.onCheckedChanged(RG_isCollect, id);
        id = R.id.RB_noCar;
        // Any isCar value other than RSV_DRIVE or RSV_TAKE checks RB_noCar, and the listener then
        // sets isCar to RSV_NO_CAR.
        if (visitor.isCar == Value.RSV_DRIVE) {
            id = R.id.RB_drive;
        } else if (visitor.isCar == Value.RSV_TAKE) {
            id = R.id.RB_take;
        }
        RG_isCar.check(id);
        radioGroupListener.onCheckedChanged(RG_isCar, id);
        TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        B_add = findViewById(R.id.B_add);
        Drawable drawable = getResources().getDrawable(R.mipmap.next_right);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set (70×70 px) or
        // the icon is not drawn.
        drawable.setBounds(0, 0, 70, 70);
        drawable.setColorFilter(getResources().getColor(R.color.main_bottom_blue), PorterDuff.Mode.SRC_ATOP);
        B_add.setCompoundDrawables(null, null, drawable, null);
        B_add.setOnClickListener(this);
    }

    /**
     * 选择事件
     */
    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {
            // One listener serves both groups; it switches on the group's checked button, not the
            // id argument, so button ids alone tell the groups apart.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.RB_collect:
                    visitor.isCollect = true;
                    LL_photo.setVisibility(View.VISIBLE);
                    break;
                case R.id.RB_drive:
                    visitor.isCar = Value.RSV_DRIVE;
                    LL_car.setVisibility(View.VISIBLE);
                    LL_drive.setVisibility(View.VISIBLE);
                    // In drive mode the vehicle fields are read-only and greyed; their values come
                    // only from the VehicleInfo result in onActivityResult.
                    S_plateColor.setEnabled(false);
                    ET_plate.setEnabled(false);
                    ET_engineNo.setEnabled(false);
                    ET_plate.setTextColor(getResources().getColor(R.color.dimGray));
                    ET_engineNo.setTextColor(getResources().getColor(R.color.dimGray));
                    break;
                case R.id.RB_noCollect:
                    visitor.isCollect = false;
                    LL_photo.setVisibility(View.GONE);
                    break;
                case R.id.RB_take:
                    visitor.isCar = Value.RSV_TAKE;
                    LL_car.setVisibility(View.VISIBLE);
                    LL_drive.setVisibility(View.GONE);
                    // Only the plate colour and plate number are made editable here, and these are
                    // what finishEvent reads in take mode.
                    S_plateColor.setEnabled(true);
                    ET_plate.setEnabled(true);
                    ET_plate.setTextColor(getResources().getColor(R.color.textColor));
                    break;
                case R.id.RB_noCar:
                    // Hides the car panel but leaves visitor.vehicle as it was.
                    visitor.isCar = Value.RSV_NO_CAR;
                    LL_car.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 图片上传操作显示
     */
    private Runnable PhotoThread = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread, so the network call in FaceRecognition.http() does not block
            // the screen.
            LoginToken.init(RsvBatchEdit.this);
            // THREAD_START is always queued before the result, so the progress dialog exists
            // before any hide.
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            Message msg = FaceRecognition.http();
            PhotoHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler PhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.THREAD_START:
                    showPhotoDialog(true);
                    break;
                case ErrCode.EC_OK:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photosuccess));
                    setImage();
                    break;
                case ErrCode.EC_ERROR:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photoerror));
                    break;
                case ErrCode.SERVICE_FAIL:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photofail));
                    break;
            }
        }
    };

    /**
     * 消息提示框操作
     *
     * @param info 内容
     */
    private void showAlertDialog(String info) {
        // Both buttons only dismiss; the dialog is purely informational.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(info);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 完成事件
     */
    private void finishEvent() {
        visitor.Name = ET_erName.getText().toString();
        visitor.Phone = ET_erPhone.getText().toString();
        visitor.Company = ET_erCompany.getText().toString();
        // Passes the spinner's 0-based item id; unlike GenderIn, no +1 is added here.
        visitor.setIdType(S_erIdType.getSelectedItemId());
        visitor.IdNumber = ET_erIdNum.getText().toString();
        visitor.GenderIn = (int) S_gender.getSelectedItemId() + 1;
        visitor.setGender(visitor.GenderIn);
        // Checks run in order (visitor fields, image, vehicle), and the first failure shows its
        // tip and returns. The typed values have already been written into visitor, but no result
        // is set and the screen stays open.
        if (!visitor.checkER()) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_er));
            return;
        }
        if (!visitor.checkImage()) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_image));
            return;
        }
        // Vehicle fields are copied only in take mode; in drive mode visitor.vehicle is the one
        // chosen in VehicleInfo.
        if (visitor.isCar == Value.RSV_TAKE) {
            visitor.vehicle.setPlateColor(S_plateColor.getSelectedItemId());
            visitor.vehicle.Plate = ET_plate.getText().toString();
        }
        if (!visitor.checkVehicle()) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_car));
            return;
        }
        Global.visitor = visitor;
        // Flags to the calling screen that the visitor list changed; delete sets the same flag.
        Global.vFlg = true;
        setResult(Value.RSV_VISITOR_EDIT, new Intent());
        finish();
    }

    public void setImage() {
        // Pairs the uploaded Base64 text with the bitmap it came from.
        visitor.setImage(Global.base64, bitmap);
        IB_photo.setImageBitmap(bitmap);
    }

    /**
     * 图片上传时显示
     *
     * @param show true 显示  false  隐藏
     */
    private void showPhotoDialog(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(
                        R.string.rsv_photocommitting));
                progressDialog.setMessage(getResources().getString(
                        R.string.idVrf_wait));
            }
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                // hide() keeps the dialog object for the next upload; calling this before any
                // show(true) would hit a null progressDialog.
                progressDialog.hide();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled camera or vehicle screens are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 返回图片值 存储至服务器
                case Value.RESULT_TAKE_PHOTO:
                    Bundle bundle = intent.getExtras();
                    // With no output URI, the camera returns only a small thumbnail in the "data"
                    // extra.
                    bitmap = bundle.getParcelable("data");
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Scales to 150×170 before encoding. PNG is lossless, so the quality
                        // argument 10 has no effect.
                        ZoomBitmap.zoomImage(bitmap, 150, 170).compress(Bitmap.CompressFormat.PNG, 10, baos);
                        baos.close();
                        byte[] bs = baos.toByteArray();
                        // Base64.DEFAULT inserts line breaks into the encoded text.
                        Global.base64 = Base64.encodeToString(bs, 0, bs.length, Base64.DEFAULT);
                        // The upload starts only if encoding finished; any exception is printed
                        // and no upload happens.
                        new Thread(PhotoThread).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 返回车辆信息操作
                case Value.VEHICLE_SELECT:
                    // B_add clears Global.vehicle before launching VehicleInfo, so a non-null
                    // value here means a vehicle was chosen this time.
                    if (Global.vehicle != null) {
                        visitor.vehicle = Global.vehicle;
                        ET_plate.setText(visitor.vehicle.Plate);
                        ET_engineNo.setText(visitor.vehicle.Engine);
                        S_plateColor.setSelection(Integer.parseInt(visitor.vehicle.PlateColor) - 1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_finish:
                finishEvent();
                break;
            case R.id.IB_photo:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, Value.RESULT_TAKE_PHOTO);
                break;
            case R.id.IB_delete:
                IB_photo.setImageResource(R.mipmap.plus);
                // Clears the stored image so checkImage judges it as missing, and shows the
                // placeholder again.
                visitor.resetImage();
                break;
            case R.id.B_add:
                Global.vehicle_id = Value.VEHICLE_SELECT;
                // Cleared so a vehicle left from an earlier selection is not taken as this result.
                Global.vehicle = null;
                startActivityForResult(new Intent(RsvBatchEdit.this, VehicleInfo.class), Value.VEHICLE_SELECT);
                break;
            case R.id.B_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.logo_round);
                builder.setTitle(getResources().getString(R.string.prompt));
                builder.setMessage(getResources().getString(R.string.rsv_delete));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The visitor is dropped only after confirmation; the RSV_VISITOR_DELETE
                        // result tells the caller to remove it.
                        Global.visitor = null;
                        Global.vFlg = true;
                        Intent intent = new Intent();
                        setResult(Value.RSV_VISITOR_DELETE, intent);
                        finish();
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }
}
