/*
 * Lets a logged-in user book a single VIP visit. It loads the user's profile and company from the
 * server, collects the host details, a visit date range and a vehicle mode, and submits one
 * reservation. Network calls run on background threads (ThreadSE or plain Runnables), which post
 * results to Handlers on the UI thread; those Handlers update the shared user, visitor and record
 * objects and show dialogs. The profile query must succeed before a commit can pass, because
 * visitor.Company is filled from its second step. Vehicle data comes either from the plate fields
 * or from VehicleInfo through Global.vehicle, and a camera photo is Base64-encoded into
 * Global.base64 before face recognition runs.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.Record;
import com.prinoza.bean.User;
import com.prinoza.bean.Visitor;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.http.FaceRecognition;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.util.DateTime;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.ThreadSE;
import com.prinoza.webSE.WebSE;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for its own buttons, so onClick dispatches on view id.
 */
public class RsvSingleVIP extends AppCompatActivity implements View.OnClickListener {

    // 3DES key used to decrypt server responses
    private static final String DES_KEY = "REPLACE_WITH_3DES_KEY_24";

    private EditText        ET_eeName,
                            ET_eeCardId,
                            ET_eeCompany,
                            ET_eeReason,
                            ET_plate,
                            ET_engineNo;

    private TextView        TV_commit,
                            TV_eeDate,
                            TV_endDate;

    private RadioGroup      RG_isCar;

    private LinearLayout    LL_car,
                            LL_drive;

    private Spinner         S_plateColor;

    private Button          B_add;

    private ProgressDialog  progressDialog;

    /**
     * Start of the chosen start day in milliseconds, used as the lower bound of the end-date
     * picker. Until a start date is picked, it holds the moment this object was created rather
     * than a midnight.
     */
    private Long            time = System.currentTimeMillis();
    private Bitmap          bitmap;

    /**
     * Holds the host details and the visit range, and carries exactly one visitor when submitted.
     */
    private Record record = new Record();
    /**
     * The single guest. It is filled from the user profile, the vehicle choice and the photo.
     */
    private Visitor visitor = new Visitor();
    /**
     * Captured once at creation; both date pickers open on this day.
     */
    private Calendar now = Calendar.getInstance();

    /**
     * Set to true by commitEvent just before ReserveThread starts, and cleared by ReserveHandler
     * on any outcome. ReserveThread exits at once when it is false.
     */
    private boolean reserveAble = false;
    /**
     * Filled in two steps, first by DataParse.queryUser and then by DataParse.queryInfo.
     */
    User user = new User();
    /**
     * Start and end days. commitEvent joins them with a dash into record.VisitDate.
     */
    String startDate = "";
    String endDate = "";

    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the checked id from the group rather than the checkedId argument, so the call
            // from initView with 0 still applies the current selection.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.RB_drive:
                    //司机车辆登记
                    visitor.isCar = Value.RSV_DRIVE;
                    // Drive mode shows both the car and driver rows but locks plate, colour and
                    // engine. Those values arrive from VehicleInfo in onActivityResult.
                    LL_car.setVisibility(View.VISIBLE);
                    LL_drive.setVisibility(View.VISIBLE);
                    S_plateColor.setEnabled(false);
                    ET_plate.setEnabled(false);
                    ET_engineNo.setEnabled(false);
                    ET_plate.setTextColor(getResources().getColor(R.color.dimGray));
                    ET_engineNo.setTextColor(getResources().getColor(R.color.dimGray));
                    break;
                case R.id.RB_take:
                    //自带车辆登记
                    visitor.isCar = Value.RSV_TAKE;
                    LL_car.setVisibility(View.VISIBLE);
                    // Own-car mode hides the driver row (and the engine field with it) and makes
                    // only plate and colour editable.
                    LL_drive.setVisibility(View.GONE);
                    S_plateColor.setEnabled(true);
                    ET_plate.setEnabled(true);
                    ET_plate.setTextColor(getResources().getColor(R.color.textColor));
                    break;
                case R.id.RB_noCar:
                    //单独步行
                    visitor.isCar = Value.RSV_NO_CAR;
                    // Walking visitors need no vehicle rows.
                    LL_car.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
            // 在TextView上显示日期
            startDate="";
            // Picking a start day also resets the end day to that same day, so the range can never
            // end before it starts.
            startDate = DateTime.YMDtoStr(year, monthOfYear + 1, dayOfMonth);
            TV_eeDate.setText("");
            TV_eeDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            TV_endDate.setText("");
            TV_endDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            endDate = "";
            endDate = DateTime.YMDtoStr(year, monthOfYear + 1, dayOfMonth);
            // Rebuilds the picked day as text and parses it back to get local midnight in
            // milliseconds. Numeric fields parse a single-digit day even though the pattern says
            // dd.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
            Date date;
            try {
                date = sdf.parse(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                // The new time becomes the end picker's lower bound in dateendEvent.
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetendListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
            // 在TextView上显示日期
            TV_endDate.setText("");
            TV_endDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

            endDate = "";
            // Only the end day changes here; time keeps the start day, so the end picker's window
            // does not move.
            endDate = DateTime.YMDtoStr(year, monthOfYear + 1, dayOfMonth);
        }
    };

    /**
     * Receives the login user's profile from ThreadSE. EC_ERROR does nothing, leaving the form
     * without profile data.
     */
    private Handler QueryUserHandler = new Handler() {
        public void handleMessage(Message msg) {
            String errMsg = "";
            switch (msg.what) {
                case ErrCode.EC_ERROR:// fail
                    break;
                case ErrCode.EC_OK:// success
                    // queryUser fills user and returns null on success, or a message to show.
                    errMsg = new DataParse().queryUser(RsvSingleVIP.this, msg.obj.toString(),user);
                    if(errMsg !=null){
                        showAlertDialog(errMsg);
                    }else {
                        // An unverified user gets a dialog offering identity verification; cancel
                        // closes this screen.
                        if(!user.isVerified){
                            showverAlertDialog(getResources().getString(R.string.rsv_isVerified));
                        }
                        // Level "1" users get a notice whose confirm button finishes the activity.
                        // The profile copy below still runs meanwhile.
                        if(user.UserLevel.equals("1")){
                            showSuccessDialog(getResources().getString(R.string.rsv_islong));
                        }
                        // Copies identity fields into the visitor so the reservation names the
                        // logged-in user as guest.
                        visitor.Name = user.FullName;
                        visitor.IdType = user.IdType;
                        visitor.IdNumber = user.IdNumber;
                        visitor.Phone = user.TelNumber;
                        visitor.GenderIn = user.GenderIn;
                        // The second query needs user.IdNumber and user.IdType, so it starts only
                        // after the first parse.
                        new Thread(QueryInfoThread).start();
                    }
                    break;
            }
        }
    };

    private Runnable QueryInfoThread = new Runnable() {
        @Override
        public void run() {

            QueryInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);

            IDToken.init(RsvSingleVIP.this);
            LoginToken.init(RsvSingleVIP.this);
            // Asks for the user's detailed info by login name plus ID number and type.
            Message msg = WebSE.send(Value.TYPE_QUERY_INFO, new DataBuild().queryInfo(LoginToken.getUserName(RsvSingleVIP.this), user.IdNumber, user.IdType));
            if (msg.what != ErrCode.EC_OK) {
                // Any non-OK result is reported as EC_ERROR. Company then stays unset, and
                // commitEvent stops at its company check.
                msg.what = ErrCode.EC_ERROR;
                QueryInfoHandler.sendMessage(msg);
                return;
            }

            // The response body is 3DES-encrypted with Value.DES_PWD and must be decrypted before
            // DataParse can read it; the same Message is reused to carry the plain text.
            String result = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.obj = result;
            msg.what = ErrCode.EC_OK;
            QueryInfoHandler.sendMessage(msg);
        }
    };

    private Handler QueryInfoHandler = new Handler() {

        public void handleMessage(Message msg) {
            String listUserInfo = "";
            switch (msg.what) {
                case ErrCode.EC_ERROR:// fail
                    break;
                case ErrCode.EC_OK:// success
                    listUserInfo = new DataParse().queryInfo(RsvSingleVIP.this, msg.obj.toString(), user);
                    // A null result means the parse succeeded and user.Company is valid.
                    if (listUserInfo == null) {
                        visitor.Company = user.Company;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsv_single_vip);
        // Clears any visitor data before the queries start filling it.
        visitor.reset();

        // Without a network, the dialog closes the screen. initView is skipped, so no listeners
        // are attached.
        if (!WebSE.isNetworkAvailable(this)) {
            showWifiAlertDialog(getResources().getString(R.string.no_network));
            return;
        }

        String data = new DataBuild().queryUser(LoginToken.getUserName(RsvSingleVIP.this));
        // ThreadSE runs the request off the UI thread and posts the outcome to QueryUserHandler.
        new ThreadSE(QueryUserHandler, this).mThread(Value.TYPE_QUERY_USER, data);

        initView();
    }

    private void showWifiAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
        builder.setMessage(msg);
        // The only button closes the activity, because nothing works offline.
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        RsvSingleVIP.this.finish();
                    }
                });
        builder.show();
    }

    private void initView() {
        TV_commit = (TextView) findViewById(R.id.TV_commit);
        // Underlines the commit label so it reads as a link.
        TV_commit.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );

        ET_eeName = (EditText) findViewById(R.id.ET_eeName);
        ET_eeCardId = (EditText) findViewById(R.id.ET_eeCardId);
        ET_eeCompany = (EditText) findViewById(R.id.ET_eeCompany);
        TV_eeDate = (TextView) findViewById(R.id.TV_eeDate);
        TV_endDate = (TextView) findViewById(R.id.TV_endDate);
        ET_eeReason = (EditText) findViewById(R.id.ET_eeReason);

        RG_isCar = (RadioGroup) findViewById(R.id.RG_isCar);
        LL_car = (LinearLayout) findViewById(R.id.LL_car);
        LL_drive = (LinearLayout) findViewById(R.id.LL_drive);

        S_plateColor = (Spinner) findViewById(R.id.S_plateColor);
        ET_plate = (EditText) findViewById(R.id.ET_plate);
        ET_engineNo = (EditText) findViewById(R.id.ET_engineNo);

        findViewById(R.id.IB_back).setOnClickListener(this);
        TV_commit.setOnClickListener(this);
        TV_eeDate.setOnClickListener(this);
        TV_endDate.setOnClickListener(this);

        RG_isCar.setOnCheckedChangeListener(radioGroupListener);
        // Applies the layout's initial radio choice to the vehicle rows and visitor.isCar before
        // the user touches the group.
        radioGroupListener.onCheckedChanged(RG_isCar, 0);

        B_add = (Button)findViewById(R.id.B_add);
        Drawable drawable = getResources().getDrawable(R.mipmap.next_right);
        // Bounds are required because setCompoundDrawables uses the drawable's own bounds. This
        // draws the arrow at 70x70 px.
        drawable.setBounds(0, 0, 70, 70);
        drawable.setColorFilter(getResources().getColor(R.color.main_bottom_blue), PorterDuff.Mode.SRC_ATOP);
        B_add.setCompoundDrawables(null,null,drawable, null);
        B_add.setOnClickListener(this);

        // Both days default to today: the stored form is yyyyMMdd and the shown form is yyyy-M-dd.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfy = new SimpleDateFormat("yyyy-M-dd");
        startDate = sdf.format(date);
        endDate = sdf.format(date);
        TV_eeDate.setText(sdfy.format(date));
        TV_endDate.setText(sdfy.format(date));
    }

    /**
     * Both buttons only dismiss the dialog, so the user stays on the form.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Confirming always finishes the activity. It is used both after a successful reservation and
     * for level "1" users.
     */
    private void showSuccessDialog(String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(Msg);
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        RsvSingleVIP.this.finish();
                    }
                });
        builder.show();
    }

    /**
     * Creates and shows a dialog only when none exists. Hiding dismisses it and drops the
     * reference, so the next show builds a fresh one. The field is shared with showPhotoDialog.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Cancel leaves the screen; confirm opens IDVerification and keeps this activity on the stack.
     */
    private void showverAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        RsvSingleVIP.this.finish();
                    }
                });
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i = new Intent(RsvSingleVIP.this, IDVerification.class);
                        RsvSingleVIP.this.startActivity(i);
                    }
                });
        builder.show();
    }

    private void commitEvent() {

        record.EE_name = ET_eeName.getText().toString();
        record.EE_cardID = ET_eeCardId.getText().toString();
        record.EE_company = ET_eeCompany.getText().toString();
        record.Reason = ET_eeReason.getText().toString();
        record.VisitDate = "";
        // Stores the range as start, dash, end, for example two yyyyMMdd strings when the defaults
        // from initView are kept.
        record.VisitDate = startDate + "-" + endDate;

        // checkEE decides whether the host fields are complete. On failure nothing is sent.
        if (!record.checkEE()) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_ee));
            return;
        }

        // Only own-car mode reads the plate from the screen; in drive mode visitor.vehicle was
        // already set from VehicleInfo.
        if (visitor.isCar == Value.RSV_TAKE) {
            visitor.vehicle.setPlateColor(S_plateColor.getSelectedItemId());
            visitor.vehicle.Plate = ET_plate.getText().toString();
        }

        if (!visitor.checkVehicle()) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_car));
            return;
        }

        // Company comes only from QueryInfoHandler, so a failed or unfinished profile query blocks
        // submission here.
        if (visitor.Company.length() == 0) {
            showAlertDialog(getResources().getString(R.string.rsv_tip_info));
            return;
        }

        if (!WebSE.isNetworkAvailable(this)) {
            showAlertDialog(getResources().getString(R.string.no_network));
            return;
        }

        // Keeps the list at exactly one visitor when commit is pressed again after an error.
        if(record.visitors.size() > 0){
            record.visitors.clear();
        }
        record.visitors.add(visitor);
        reserveAble = true;
        new Thread(ReserveThread).start();
    }

    private Handler ReserveHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.DATA_ERROR:// server error
                case ErrCode.EC_ERROR:// fail
                    // Both failure kinds re-enable the commit label and show the text in msg.obj:
                    // WebSE's object for transport errors, or the parse message for DATA_ERROR.
                    reserveAble = false;
                    TV_commit.setClickable(true);
                    TV_commit.setText(getResources().getString(R.string.commit));
                    showProgressDialog(false);
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:// success
                    reserveAble = false;
                    TV_commit.setClickable(true);
                    TV_commit.setText(getResources().getString(R.string.commit));
                    showProgressDialog(false);
                    // The success dialog finishes the activity on confirm.
                    showSuccessDialog(getResources().getString(R.string.rsv_success));
                    break;
                case ErrCode.THREAD_START:// in progress
                    // Disables the label while the request runs, to prevent a second submission.
                    TV_commit.setClickable(false);
                    TV_commit.setText(getResources().getString(R.string.committing));
                    showProgressDialog(true);
                    break;
            }
        }
    };

    private Runnable ReserveThread = new Runnable() {
        @Override
        public void run() {

            // Guards against starting without a prepared record.
            if (!reserveAble) {
                return;
            }

            LoginToken.init(RsvSingleVIP.this);
            ReserveHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // Sends the record as the VIP reservation payload under the login user's name.
            Message msg = WebSE.send(Value.TYPE_RESERVE_VIP, new DataBuild().reserveVIPJson(LoginToken.getUserName(), record));
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                ReserveHandler.sendMessage(msg);
                return;
            }
            // Decrypts and parses the reply. reserveJson returns null on success, or a message
            // that is forwarded as DATA_ERROR.
            String result = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            String errMsg = new DataParse().reserveJson(getResources(), result);
            if (errMsg == null) {
                ReserveHandler.sendEmptyMessage(ErrCode.EC_OK);
            } else {
                msg.obj = errMsg;
                msg.what = ErrCode.DATA_ERROR;
                ReserveHandler.sendMessage(msg);
            }
        }
    };

    public void datestartEvent(){

        // Opens on the day captured in now, using the Holo light theme.
        DatePickerDialog dialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, dateSetListener,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DATE));
        DatePicker dp = dialog.getDatePicker();

        long curren = new Date().getTime();
        // Allows booking up to seven days ahead: 7*24*60*60*1000 = 604,800,000 ms. The L suffix
        // keeps the product in long arithmetic.
        dp.setMaxDate(System.currentTimeMillis()+7*24*60*60*1000L);//只显示一周之后的提前预约
        // Subtracting one second keeps today selectable while blocking past days.
        dp.setMinDate(curren - 1000);

        dialog.show();
    }

    public void dateendEvent(){
        DatePickerDialog dialog = new DatePickerDialog(this,
                AlertDialog.THEME_HOLO_LIGHT, dateSetendListener,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DATE));
        DatePicker dp = dialog.getDatePicker();
        // The end day may be the start day or up to two days later: 2*24*60*60*1000 = 172,800,000
        // ms, which still fits in an int before it is added to time.
        dp.setMinDate(time);
        dp.setMaxDate(time+2*24*60*60*1000);

        dialog.show();
    }

    private Runnable PhotoThread = new Runnable() {
        public void run() {
            LoginToken.init(RsvSingleVIP.this);
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // Sends the face-recognition request and forwards whatever Message it returns straight
            // to PhotoHandler.
            Message msg = FaceRecognition.http();
            PhotoHandler.sendMessage(msg);
        }
    };

    /**
     * Attaches the encoded photo and its bitmap to the visitor; it runs only after recognition
     * returns EC_OK.
     */
    public void setImage() {
        visitor.setImage(Global.base64, bitmap);
    }

    private Handler PhotoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each outcome first closes the spinner, then reports the result. Only success
                // stores the image.
                case ErrCode.SERVICE_FAIL:// fail
                    showPhotoDialog(false);
                    showAlertDialog(RsvSingleVIP.this.getResources().getString(R.string.rsv_photofail));
                    break;
                case ErrCode.EC_ERROR:// error
                    showPhotoDialog(false);
                    showAlertDialog(RsvSingleVIP.this.getResources().getString(R.string.rsv_photoerror));
                    break;
                case ErrCode.EC_OK:// success
                    showPhotoDialog(false);
                    showAlertDialog(RsvSingleVIP.this.getResources().getString(R.string.rsv_photosuccess));
                    setImage();
                    break;
                case ErrCode.THREAD_START:// in progress
                    showPhotoDialog(true);
                    break;
            }
        }
    };

    /**
     * Unlike showProgressDialog, this calls show even when a dialog already exists. A dialog
     * reused that way keeps whichever title it was created with.
     */
    private void showPhotoDialog(boolean isShow) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_photocommitting));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
            }
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Value.RESULT_TAKE_PHOTO:// 获得相机返回的图片
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap
                    // in the "data" extra.
                    bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // Scales the photo to 150x170 before encoding. PNG is lossless, so the
                        // quality value 10 has no effect.
                        ZoomBitmap.zoomImage(bitmap, 150, 170).compress(Bitmap.CompressFormat.PNG,10,outputStream);
                        outputStream.close();
                        byte[] barray = outputStream.toByteArray();
                        // Base64.DEFAULT inserts line breaks. The string stays in Global.base64
                        // until setImage reads it.
                        Global.base64 = Base64.encodeToString(barray,0,barray.length, Base64.DEFAULT);
                        new Thread(PhotoThread).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Value.VEHICLE_SELECT:
                    // Null means VehicleInfo returned without a choice, because B_add cleared the
                    // global before launching it.
                    if (Global.vehicle == null)
                        return;
                    visitor.vehicle = Global.vehicle;
                    ET_plate.setText(visitor.vehicle.Plate);
                    ET_engineNo.setText(visitor.vehicle.Engine);
                    // Spinner positions are zero-based while PlateColor starts at 1: colour "1"
                    // selects position 0. A non-numeric value would throw NumberFormatException.
                    S_plateColor.setSelection(Integer.parseInt(visitor.vehicle.PlateColor) - 1);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.IB_photo:
                // Launches the camera. The result comes back in onActivityResult under
                // RESULT_TAKE_PHOTO.
                Intent Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(Camera, Value.RESULT_TAKE_PHOTO);
                break;
            case R.id.IB_delete:
                // Removes the visitor's attached photo.
                visitor.resetImage();
                break;
            case R.id.IB_back:
                RsvSingleVIP.this.finish();
                break;
            case R.id.TV_commit:
                commitEvent();
                break;
            case R.id.TV_eeDate:
                datestartEvent();
                break;
            case R.id.TV_endDate:
                dateendEvent();
                break;
            case R.id.B_add:
                // Clears Global.vehicle first, so a vehicle picked earlier is not mistaken for a
                // new choice when the result arrives.
                Global.vehicle_id = Value.VEHICLE_SELECT;
                Global.vehicle = null;
                startActivityForResult(new Intent(this, VehicleInfo.class), Value.VEHICLE_SELECT);
                break;
            default:
                break;
        }

    }
}
