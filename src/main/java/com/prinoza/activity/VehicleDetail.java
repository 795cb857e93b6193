/*
 * Edits a vehicle record that was passed in by the calling screen, then submits it to a remote
 * service. On creation the form is prefilled from that vehicle, and a chain of background requests
 * runs one after another, each started by the previous one's Handler. The chain loads
 * use-character options, then car types, then the signed-in user, then the stored vehicle, whose
 * images and IDs are merged into the shared vehicle object. Taking a photo or picking an image
 * routes the base64 result to one image slot or to plate recognition, chosen by the imgId set on
 * the last click. Submitting validates the fields, then posts the vehicle on a worker thread.
 */
package com.prinoza.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoza.R;
import com.prinoza.adapter.ParameterAdapter;
import com.prinoza.bean.Parameter;
import com.prinoza.bean.User;
import com.prinoza.bean.Vehicle;
import com.prinoza.dialog.ShowAlertDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.http.VehiclE;
import com.prinoza.tools.BaseToBitmap;
import com.prinoza.tools.WriteTXT;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;
import com.prinoza.widget.SearchVeTypeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds two vehicles. mver is the read-only prefill source, and vehicle is the object that is
 * edited and submitted. Every Runnable below runs on a plain Thread. Each Handler, created on the
 * main thread, receives that thread's Message so all UI changes happen on the main thread.
 */
public class VehicleDetail extends AppCompatActivity implements View.OnClickListener,
        SearchVeTypeView.SearchViewListener {


    /**
     * Only onRequestPermissionsResult checks this code, against the storage request made in
     * startCamera.
     */
    private static final int authCameraRequestCode = 5;//照相授权请求码
    /**
     * The one permission that hasCameraPhoneAuth requires before the camera can write its picture
     * file.
     */
    private static final String[] authCameraArr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};


    ParameterAdapter adapter;
    /**
     * Wraps autoCompleteData directly, so refilling that list and calling notifyDataSetChanged
     * updates the suggestions.
     */
    private ArrayAdapter<String> autoVeTypeAdapter;
    private List<String> autoCompleteData;//自动补全的车型信息
    /**
     * One dialog shared by loadProgressDialog, showProgressDialog and showPhotoDialog. Each hide
     * call nulls it so the next show builds a fresh one with its own title.
     */
    private ProgressDialog progressDialog;

    private ImageButton IB_vehicle;
    private LinearLayout LL_Plategua_No;
    private TextView TV_certDate, TV_policyExp, TV_finish;

    private ImageView IB_vehicleImg, IB_certImg, IB_policy, IB_relate;
    private EditText ET_owner, ET_plate, ET_engineNo, ET_goods, ET_roadcertNo, ET_oldCardId, ET_plategua;
    private Spinner S_useType, S_plateColor;

    private SearchVeTypeView searchOwner;

    /**
     * Filled in usetypeHandler and handed to the S_useType adapter.
     */
    private List<Parameter> usercharacter;
    private List<Vehicle> vehicles;

    /**
     * Maps a car type's display name to its ID; commitVehicle accepts a type only if its name is a
     * key here.
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Maps a car type's ID back to its display name, used to show the ID stored in mver.
     */
    Map<String, String> mapShow = new HashMap<>();
    private List<Vehicle> cartype = new ArrayList<>();
    //取车型车型代码     车型          车型代码         车型代码          车型

    private String cartypeString = "";//车型
    /**
     * Filled in initView from the intent extra Global.vehicledetail; the later requests rely on it
     * being present.
     */
    private Vehicle mver;
    private Calendar now = Calendar.getInstance();
    /**
     * Receives form values, dates, images and the server VehicleIndex; it is the object
     * VehicleAddThread sends.
     */
    private Vehicle vehicle = new Vehicle();
    private int certImg2 = 11, policy2 = 22, relate2 = 33;
    /**
     * Replaced by the S_useType selection; commitVehicle copies its ID into vehicle.UseCharacter.
     */
    Parameter par = new Parameter();
    private boolean vehicleAddAble = false;
    private boolean QueryVehicleflag = true;
    private boolean IDInfoThreadflag = true;
    /**
     * Chooses "1" or "2" as the operation in VehicleAddThread. When set, QueryVehicleHandler skips
     * merging the stored record.
     */
    boolean add;//VehicleAdd：空白表单，以添加提交
    /**
     * Starts at -1, which matches no case in saveImgAndShow, so a result that arrives before any
     * image slot is clicked is not stored.
     */
    private int imgId = -1;
    WriteTXT txtWriter = new WriteTXT();
    private PopupWindow photoWindow;
    private Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The VmPolicy is applied from a fresh builder; the call to detectFileUriExposure on the
        // next line runs after setVmPolicy has already taken that builder's output.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Asks for the camera permission at startup. The storage permission the camera path needs
        // is checked separately in startCamera.
        requestPermission();
        setContentView(R.layout.vehicle_detail);
        initView();
    }

    /**
     * 这里开始动态申请摄像头权限
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Reuses CAMERA_REQUEST_CODE, which is also the camera intent's result code.
            // onRequestPermissionsResult ignores this request because it only matches
            // authCameraRequestCode.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    private void initView() {
        // The first call passes null, which is safe because the null branch only creates the empty
        // list and the adapter. The adapter must exist before setAutoCompleteAdapter below.
        getAutoCompleteData(null);
        //自动补全界面
        searchOwner = (SearchVeTypeView) findViewById(R.id.main_search_layout);
        searchOwner.setSearchViewListener(this);
        searchOwner.setAutoCompleteAdapter(autoVeTypeAdapter);
        // 初始化控件
        TextView mTitle = (TextView) findViewById(R.id.TV_title);
        findViewById(R.id.B_delete).setVisibility(View.GONE);
        findViewById(R.id.IB_back).setOnClickListener(this);

        LL_Plategua_No = (LinearLayout) findViewById(R.id.LL_Plategua_No);
        ET_plategua = (EditText) findViewById(R.id.ET_plategua);
        ET_plategua.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the full field text instead of the changed range, so any lowercase letter
                // anywhere triggers the conversion.
                final String text = ET_plategua.getText().toString();
                for (int j = 0; j < text.length(); j++) {
                    if (text.charAt(j) - 0 >= 'a' && text.charAt(j) - 0 <= 'z') { //在Unicode码中判断是不是小写字母  如果是小写字母则标记出来
                        // Posts one delayed task per lowercase character, each writing the same
                        // upper-cased snapshot. The setText call fires this watcher again, but the
                        // new text has no lowercase letters, so nothing more is posted.
                        new android.os.Handler().postDelayed(new Runnable() {//延迟0.3秒再处理数据
                            @Override
                            public void run() {
                                ET_plategua.setText(text.toUpperCase()); //将小写字母变大写
                            }
                        }, 300);
                    }
                    // Runs for every character in the loop, so for empty text it never runs.
                    ET_plategua.setSelection(text.length());//始终将游标移到末尾
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        IB_vehicle = (ImageButton) findViewById(R.id.IB_vehicle);//用于上传车牌照片
        IB_vehicle.setOnClickListener(this);

        TV_finish = (TextView) findViewById(R.id.TV_finish);
        TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TV_finish.setOnClickListener(this);

        ET_owner = (EditText) findViewById(R.id.ET_owner);
        ET_plate = (EditText) findViewById(R.id.ET_plate);
        ET_plate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same upper-casing as the trailer plate field. The plate recognition result and
                // the prefill also pass through this watcher.
                final String text = ET_plate.getText().toString();
                for (int j = 0; j < text.length(); j++) {
                    if (text.charAt(j) - 0 >= 'a' && text.charAt(j) - 0 <= 'z') { //在Unicode码中判断是不是小写字母  如果是小写字母则标记出来
                        new android.os.Handler().postDelayed(new Runnable() {//延迟0.3秒再处理数据
                            @Override
                            public void run() {
                                ET_plate.setText(text.toUpperCase()); //将小写字母变大写
                            }
                        }, 300);
                    }
                    ET_plate.setSelection(text.length());//始终将游标移到末尾
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ET_engineNo = (EditText) findViewById(R.id.ET_engineNo);
        ET_goods = (EditText) findViewById(R.id.ET_goods);
        ET_roadcertNo = (EditText) findViewById(R.id.ET_roadcertNo);
        TV_certDate = (TextView) findViewById(R.id.TV_certDate);
        TV_certDate.setOnClickListener(this);
        ET_oldCardId = (EditText) findViewById(R.id.ET_oldCardId);
        TV_policyExp = (TextView) findViewById(R.id.TV_policyExp);
        TV_policyExp.setOnClickListener(this);

        IB_vehicleImg = (ImageView) findViewById(R.id.IB_vehicleImg);
        IB_certImg = (ImageView) findViewById(R.id.IB_certImg);
        IB_policy = (ImageView) findViewById(R.id.IB_policy);
        IB_relate = (ImageView) findViewById(R.id.IB_relate);

        S_useType = (Spinner) findViewById(R.id.S_useType);//用于车辆使用性质选项
        S_plateColor = (Spinner) findViewById(R.id.S_plateColor);

        //填写信息回显
        mver = (Vehicle) getIntent().getSerializableExtra(Global.vehicledetail);

        ET_owner.setText(mver.Owner);
        ET_plate.setText(mver.Plate);
        ET_oldCardId.setText(mver.OldCardId);
        vehicle.PolicyExp = mver.PolicyExp;
        TV_policyExp.setText(mver.PolicyExp);
        ET_engineNo.setText(mver.Engine);
        ET_goods.setText(mver.GoodsName);
        ET_roadcertNo.setText(mver.RoadTransCertNo);
        // PlateColor is stored 1-based while spinner positions are 0-based, so a stored "1"
        // selects position 0. The value must be numeric or parseInt throws.
        S_plateColor.setSelection(Integer.parseInt(mver.PlateColor) - 1, true);


        vehicle.RoadTransCertExp = mver.RoadTransCertExp;
        TV_certDate.setText(mver.RoadTransCertExp);

        S_useType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//获得选项信息
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the selected Parameter so commitVehicle can read its ID later. This also
                // fires for the programmatic selection made in usetypeHandler.
                par = (Parameter) S_useType.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //绑定控件事件
        IB_vehicleImg.setOnClickListener(this);
        IB_certImg.setOnClickListener(this);
        IB_policy.setOnClickListener(this);
        IB_relate.setOnClickListener(this);

        findViewById(R.id.IB_clrVehicle).setOnClickListener(this);
        findViewById(R.id.IB_clrCert).setOnClickListener(this);
        findViewById(R.id.IB_clrPolicy).setOnClickListener(this);
        findViewById(R.id.IB_clrRelate).setOnClickListener(this);

        // A full-screen popup offering camera, album or cancel. onClick shows it after setting
        // imgId to the slot being edited.
        View photoView = getLayoutInflater().inflate(R.layout.camera_album, null);

        photoWindow = new PopupWindow(photoView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        photoWindow.setOutsideTouchable(false);
        photoWindow.setFocusable(true);
        // A transparent background; PopupWindow needs a background drawable for focusable touch
        // handling to behave.
        photoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        photoView.findViewById(R.id.TV_camera).setOnClickListener(this);//相机
        photoView.findViewById(R.id.TV_album).setOnClickListener(this);//相册
        photoView.findViewById(R.id.TV_cancel).setOnClickListener(this);//取消

        // Starts the chain usetype, car type, user, stored vehicle. Each step begins only after
        // the previous step's Handler receives a success.
        new Thread(usetypeThread).start();
    }

    private Runnable usetypeThread = new Runnable() {
        @Override
        public void run() {
            //显示加载框
            QueryVehicleHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // Requests parameter group "12". A non-OK result keeps the Message's obj, which the
            // error branch shows as text.
            Message msg = WebSE.send(Value.TYPE_PARAMETER, new DataBuild().parameterInfo("12"));

            if (msg.what != ErrCode.EC_OK) {//如果连接服务失败
                msg.what = ErrCode.EC_ERROR;
                usetypeHandler.sendMessage(msg);
                return;
            }
            //3、对3des加密的字符串进行解密
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());

            msg.what = ErrCode.EC_OK;
            usetypeHandler.sendMessage(msg);
        }
    };

    private Handler usetypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    loadProgressDialog(false);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), VehicleDetail.this);
                    break;
                case ErrCode.EC_OK:
                    usercharacter = new ArrayList<>();
                    DataParse dataParse = new DataParse();
                    dataParse.parameterJson(getResources(), msg.obj.toString(), usercharacter);
                    adapter = new ParameterAdapter(usercharacter, R.layout.commany_item, VehicleDetail.this);
                    S_useType.setAdapter(adapter);
                    //引入车辆使用性质信息
                    String useTy = mver.UseCharacter;
                    // UseCharacter is a letter code. The first byte minus 65, the ASCII code of
                    // 'A', gives the spinner position: "A" selects 0 and "C" selects 2. This
                    // expects the options in letter order and a non-empty code.
                    byte b[] = useTy.getBytes();
                    byte selIndex = b[0];
                    S_useType.setSelection(selIndex - 65, true);
                    //取车型车型代码
                    //引入车辆车型信息
                    new Thread(cartypeThread).start();
                    break;
            }
        }
    };

    private Runnable cartypeThread = new Runnable() {
        @Override
        public void run() {
            LoginToken.init(VehicleDetail.this);
            // Fetches the car types available to the logged-in user. LoginToken.init runs first so
            // the user name can be read.
            Message msg = WebSE.send(Value.TYPE_VEHICLE_TYPE, new DataBuild().vehicleType(LoginToken.getUserName(VehicleDetail.this)));
            if (msg.what != ErrCode.EC_OK) {//如果连接服务失败
                msg.what = ErrCode.EC_ERROR;
                cartypeHandler.sendMessage(msg);
                return;
            }
            //3、对3des加密的字符串进行解密
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.what = ErrCode.EC_OK;
            cartypeHandler.sendMessage(msg);
        }
    };

    private Handler cartypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    loadProgressDialog(false);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), VehicleDetail.this);
                    break;
                case ErrCode.EC_OK:
                    cartype = new ArrayList<>();
                    DataParse dataParse = new DataParse();
                    dataParse.vehicleTypeJson(getResources(), msg.obj.toString(), cartype);
                    // Builds the two-way name and ID maps from the parsed list.
                    for (int cr = 0; cr < cartype.size(); cr++) {
                        //得到车型显示和车型代码之间的映射关系
                        map.put(cartype.get(cr).CarType, cartype.get(cr).CarTypeID);
                        mapShow.put(cartype.get(cr).CarTypeID, cartype.get(cr).CarType);
                        //引入车辆车型信息
                        searchOwner.setEtInput(mapShow.get(mver.CarType), false);
                        cartypeString = mapShow.get(mver.CarType);
                    }
                    // The user lookup begins only after the car types are loaded, keeping the
                    // chain in sequence.
                    new Thread(IDInfoThread).start();
                    break;
            }
        }
    };


    private Runnable IDInfoThread = new Runnable() {
        @Override
        public void run() {
            LoginToken.init(VehicleDetail.this);
            // Queries the current user's profile; IDInfoHandler parses it into the user field.
            Message msg = WebSE.send(Value.TYPE_QUERY_USER, new DataBuild().queryUser(LoginToken.getUserName()));
            if (msg.what != ErrCode.EC_OK) {//如果连接服务失败
                msg.what = ErrCode.EC_ERROR;
                IDInfoHandler.sendMessage(msg);
                return;
            }
            //3、对3des加密的字符串进行解密
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());

            msg.what = ErrCode.EC_OK;
            IDInfoHandler.sendMessage(msg);
        }
    };

    private Handler IDInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    loadProgressDialog(false);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), VehicleDetail.this);
                    break;
                case ErrCode.EC_OK:
                    DataParse dataParse = new DataParse();
                    // queryUser fills user and returns null on success, or an error message
                    // otherwise.
                    String errorMsg = dataParse.queryUser(VehicleDetail.this, msg.obj.toString(), user);
                    if (errorMsg == null) {
                        try {

                            // QueryVehicleThread reads user.FullName, IdNumber and IdType, so it
                            // may start only after the parse above has succeeded.
                            new Thread(QueryVehicleThread).start();
                            QueryVehicleflag = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        loadProgressDialog(false);
                        ShowAlertDialog.showAlertDialog(errorMsg, VehicleDetail.this);
                    }
                    break;
            }
        }
    };
    /**
     * Filled by IDInfoHandler, then read by QueryVehicleThread.
     */
    private User user = new User();
    private Runnable QueryVehicleThread = new Runnable() {
        @Override
        public void run() {
            IDToken.init(VehicleDetail.this);
            // Looks up the stored vehicle by account, owner identity, and mver's plate and engine
            // number.
            Message msg = WebSE.send(Value.TYPE_QUERY_VEHICLE, new DataBuild().queryVehicle(LoginToken.getUserName(VehicleDetail.this),
                    user.FullName, user.IdNumber, user.IdType, mver.Plate, mver.Engine));
            if (msg.what != ErrCode.EC_OK) {//如果连接服务失败
                msg.what = ErrCode.EC_ERROR;
                QueryVehicleHandler.sendMessage(msg);
                return;
            }
            //3、对3des加密的字符串进行解密
            msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());

            msg.what = ErrCode.EC_OK;
            QueryVehicleHandler.sendMessage(msg);
        }
    };

    private Handler QueryVehicleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR: {
                    loadProgressDialog(false);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), VehicleDetail.this);
                    break;
                }
                case ErrCode.EC_OK: {
                    vehicles = new ArrayList<>();
                    DataParse dataParse = new DataParse();
                    dataParse.queryVehicleDetail(getResources(), msg.obj.toString(), vehicles);
                    // Only the first returned record is used, and only in edit mode. An empty
                    // result leaves the prefilled form unchanged.
                    if (vehicles.size() != 0 && !add) {
                        ET_oldCardId.setText(vehicles.get(0).OldCardId);
                        // VehicleIndex is copied so the later submit refers to this server record.
                        vehicle.VehicleIndex = vehicles.get(0).VehicleIndex;
                        vehicle.PolicyImageStr = vehicles.get(0).PolicyImageStr;
                        // The policy image is decoded without a length check; the other three
                        // images are decoded only when their string is non-empty.
                        IB_policy.setImageBitmap(BaseToBitmap.baseToBitmap(vehicle.PolicyImageStr));
                        vehicle.VehicleImg = vehicles.get(0).VehicleImg;
                        if (vehicle.VehicleImg.length() != 0) {
                            IB_vehicleImg.setImageBitmap(BaseToBitmap.baseToBitmap(vehicle.VehicleImg));
                        }
                        vehicle.RelationshipImage = vehicles.get(0).RelationshipImage;
                        if (vehicle.RelationshipImage.length() != 0) {
                            IB_relate.setImageBitmap(BaseToBitmap.baseToBitmap(vehicle.RelationshipImage));
                        }
                        vehicle.RoadTransCertImageStr = vehicles.get(0).RoadTransCertImageStr;
                        if (vehicle.RoadTransCertImageStr.length() != 0) {
                            IB_certImg.setImageBitmap(BaseToBitmap.baseToBitmap(vehicle.RoadTransCertImageStr));
                        }

                    }
                    // Ends the loading dialog shown at the start of the chain.
                    loadProgressDialog(false);
                    break;
                }
                case ErrCode.THREAD_START:
                    loadProgressDialog(true);
                    break;
            }
        }
    };

    /**
     * 将yyyyMMdd格式的日期转换为yyyy-MM-dd格式
     */
    public static String dateConvertion(String text) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setLenient(false);
        Date date = simpleDateFormat.parse(text);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Rebuilds the suggestion list in place from the loaded car types, keeping names that contain
     * the trimmed text. Empty text matches every name. Before the car types arrive, the list stays
     * empty.
     */
    private void getAutoCompleteData(String text) {
        if (autoCompleteData == null) {
            autoCompleteData = new ArrayList<>();
        } else {
            autoCompleteData.clear();
            if (cartype.size() != 0) {
                for (int i = 0; i < cartype.size(); i++) {//找自动补全关键字
                    if (cartype.get(i).CarType.contains(text.trim())) {
                        autoCompleteData.add(cartype.get(i).CarType);
                    }
                }
            }

        }
        if (autoVeTypeAdapter == null) {
            autoVeTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, autoCompleteData);
        } else {
            autoVeTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载框
     */
    private void loadProgressDialog(boolean isShow) {
        // Shows the dialog only when none exists, so repeated show requests do not stack dialogs.
        // The dialog is shown before setCanceledOnTouchOutside is applied.
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_loading));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                //将进度条设置为不可手动取消
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            // Hiding expects a dialog created by an earlier show call; after dismissal the field
            // is nulled for the next show.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /******
     * Description:车辆添加事件
     **/
    private Runnable VehicleAddThread = new Runnable() {
        @Override
        public void run() {
            // LoginToken.init must run before getUserName. THREAD_START is sent before the network
            // call, so the button is disabled while the request runs.
            LoginToken.init(VehicleDetail.this);
            VehicleAddHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // Sends the edited vehicle with operation "1" when add is set, or "2" otherwise.
            Message msg = WebSE.send(Value.TYPE_MANAGE_VEHICLE, new DataBuild().vehicleJson(vehicle, LoginToken.getUserName(), add ? "1" : "2"));
            if (msg.what != ErrCode.EC_OK) {//如果连接服务失败
                msg.what = ErrCode.EC_ERROR;
                VehicleAddHandler.sendMessage(msg);
                return;
            }

            String result = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            DataParse dataParse = new DataParse();
            // common returns null when the decrypted reply reports success; otherwise it returns
            // the message shown as DATA_ERROR.
            String common = dataParse.common(getResources(), result);
            if (common == null) {
                //说明添加成功
                VehicleAddHandler.sendEmptyMessage(ErrCode.EC_OK);
            } else {
                msg.what = ErrCode.DATA_ERROR;
                msg.obj = common;
                VehicleAddHandler.sendMessage(msg);//添加时的处理
            }
        }
    };

    private Handler VehicleAddHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.DATA_ERROR://一般错误
                case ErrCode.EC_ERROR://服务失败
                    // A general error and a service failure are handled the same way: TV_finish is
                    // clickable again so the user can retry.
                    vehicleAddAble = false;
                    TV_finish.setClickable(true);
                    showProgressDialog(false);
                    ShowAlertDialog.showAlertDialog(msg.obj.toString(), VehicleDetail.this);
                    break;
                case ErrCode.EC_OK://页面跳转
                    vehicleAddAble = false;
                    showProgressDialog(false);
                    // The success dialog leads back to VehicleInfo.
                    showSuccessDialog();
                    break;
                case ErrCode.THREAD_START:
                    TV_finish.setClickable(false);
                    showProgressDialog(true);
                    break;
            }
        }
    };

    private void commitVehicle() {
        // Checks the network first, so no fields are copied and no thread is started when offline.
        if (!WebSE.isNetworkAvailable(this)) {
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.no_network), this);
            return;
        }
        //车主车牌车架号发动机号
        vehicle.Owner = ET_owner.getText().toString();
        vehicle.Plate = ET_plate.getText().toString();
        vehicle.Engine = ET_engineNo.getText().toString();
        vehicle.GoodsName = ET_goods.getText().toString();
        vehicle.RoadTransCertNo = ET_roadcertNo.getText().toString();
        vehicle.OldCardId = ET_oldCardId.getText().toString();

        // Reads par, the Parameter from the last S_useType selection.
        vehicle.UseCharacter = par.ID;
        vehicle.setPlateColor(S_plateColor.getSelectedItemId());//车牌颜色
        // cartypeString must exactly equal a loaded display name. Text typed only partly, or never
        // chosen from the list, fails here.
        if (!map.containsKey(cartypeString)) {//选择的不是自动补全的车型
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.veh_tip_vetype), this);
            return;
        } else {//选择的是自动补全的车型
            vehicle.CarType = map.get(cartypeString);//取车型代码
            // Types whose name contains this keyword need a trailer plate. It is appended after a
            // semicolon, so plate "A1" with trailer "B2" is sent as "A1;B2".
            if (cartypeString.contains("牵引车")) {//车型是牵引车
                if (ET_plategua.getText().toString().equals("")) {
                    ShowAlertDialog.showAlertDialog(getResources().getString(R.string.veh_tip_vetypegua), this);
                    return;
                }
                vehicle.Plate = ET_plate.getText().toString() + ";" + ET_plategua.getText().toString();
            }
        }


        // Validation in checkEE runs last, after the plate may have been combined.
        if (!vehicle.checkEE()) {
            ShowAlertDialog.showAlertDialog(getResources().getString(R.string.veh_tip_all), this);
            return;
        }

        // The submit runs off the main thread; VehicleAddHandler receives the outcome.
        new Thread(VehicleAddThread).start();
    }

    /**************************************        成功操作界面跳转          *****************************************/

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置图标
        builder.setIcon(R.mipmap.logo_round);
        //弹出对话框的标题
        builder.setTitle(getResources().getString(R.string.prompt));
        //弹出对话框的内容
        builder.setMessage(getResources().getString(R.string.per_success));
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(VehicleDetail.this, VehicleInfo.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing VehicleInfo in the task, if there
                // is one, and closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * 加载框
     */
    private void showProgressDialog(boolean isShow) {
        // Same pattern as loadProgressDialog, but titled for committing. Because the field is
        // shared, a dialog already showing under another title is kept.
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                //将进度条设置为不可手动取消
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * path, photoName and picPath are set together in startCamera or the album branch. PhotoThread
     * and the camera result read them afterwards.
     */
    String path;
    String photoName;
    String picPath;
    Uri picUri;

    /**
     * Description: 照片后保存显示
     *
     * @param base64
     * @param decodedByte
     */
    private void saveImgAndShow(String base64, Bitmap decodedByte) {
        // imgId selects the target. The plate button sends the image for recognition, while the
        // four image slots store the base64 in vehicle and show the bitmap.
        switch (imgId) {
            case R.id.IB_vehicle: {
                // Recognition reads Global.base64 and the current path fields rather than the
                // arguments passed in.
                new Thread(PhotoThread).start();//开起一个车牌识别的线程
                break;
            }
            case R.id.IB_vehicleImg: {
                vehicle.setVehicleImg(base64, decodedByte);
                IB_vehicleImg.setImageBitmap(decodedByte);
                break;
            }
            case R.id.IB_certImg: {
                vehicle.setRoadTransCertImg(base64, decodedByte);
                IB_certImg.setImageBitmap(decodedByte);
                break;
            }
            case R.id.IB_policy: {
                vehicle.setPolicyImg(base64, decodedByte);
                IB_policy.setImageBitmap(decodedByte);
                break;
            }
            case R.id.IB_relate: {
                vehicle.setRelationshipImg(base64, decodedByte);
                IB_relate.setImageBitmap(decodedByte);
                break;
            }
        }
    }

    /*
	 * 车牌识别服务器
	 */
    private Runnable PhotoThread = new Runnable() {
        @Override
        public void run() {
            LoginToken.init(VehicleDetail.this);
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);

            // Writes the base64 image to a text file next to the photo, then posts that file. The
            // endpoint base comes from the scip.recognition system property, with a built-in
            // default.
            txtWriter.writeTxtToFile(Global.base64, path + File.separator, photoName + ".txt");
            Message msg = VehiclE.httpPost(VehicleDetail.this, System.getProperty("scip.recognition", "http://203.0.113.1:8083") + "/ocrpost", picPath + ".txt", photoName + ".txt");
            PhotoHandler.sendMessage(msg);
        }
    };
    private Handler PhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A service failure and an error are handled the same way: an alert is shown and
                // the plate field is cleared.
                case ErrCode.SERVICE_FAIL:
                    showPhotoDialog(false);
                    ShowAlertDialog.showAlertDialog(getResources().getString(R.string.rsv_plateerror), VehicleDetail.this);
                    //未识别到车牌
                    ET_plate.setText("");
                    break;
                case ErrCode.EC_ERROR:
                    showPhotoDialog(false);
                    ShowAlertDialog.showAlertDialog(getResources().getString(R.string.rsv_plateerror), VehicleDetail.this);
                    //未识别到车牌
                    ET_plate.setText("");
                    break;
                case ErrCode.THREAD_START:
                    showPhotoDialog(true);
                    break;
                case ErrCode.EC_OK:
                    showPhotoDialog(false);
                    ShowAlertDialog.showAlertDialog(getResources().getString(R.string.rsv_platesuccess), VehicleDetail.this);
                    String plateNum = msg.obj.toString();
                    // The recognition text carries the color in its first character and the plate
                    // from index 3 on. For a 10-character result, the plate is its last 7
                    // characters; a result shorter than 3 characters makes substring throw.
                    String plate = plateNum.substring(3, plateNum.length());
                    ET_plate.setText(plate);

                    String plateColor = plateNum.substring(0, 1);
                    // setColorSpIndex turns the color character into a spinner position.
                    S_plateColor.setSelection(vehicle.setColorSpIndex(plateColor));
                    break;
            }
        }
    };

    /**
     * 照片加载框
     */
    private void showPhotoDialog(boolean isShow) {
        // Unlike the other two show methods, this one reuses an existing dialog, makes it
        // non-cancelable and calls show every time.
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VehicleDetail.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_platecommitting));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    //拍照请求码
    private final int CAMERA_REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {//相机拍照成功
            switch (requestCode) {
                case CAMERA_REQUEST_CODE://拍照
                    try {
                        // Reads the file the camera app wrote to picPath plus ".jpg", the path set
                        // in startCamera.
                        photoBitmap = BitmapFactory.decodeStream(new FileInputStream(picPath + ".jpg"));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // 把压缩后的数据存放到baos中 (把bitmap 转换成 base64)
                        Bitmap zoomImg = ZoomBitmap.zoomImage(photoBitmap, 1000, 1200);
                        zoomImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        int width = photoBitmap.getWidth();
                        int height = photoBitmap.getHeight();
                        byte[] datas = baos.toByteArray();
                        // Global.base64 is shared state; PhotoThread writes this value to a file
                        // for plate recognition.
                        Global.base64 = Base64.encodeToString(datas, 0, datas.length, Base64.DEFAULT);
                        saveImgAndShow(Global.base64, photoBitmap);
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case Value.RESULT_SELECT_PHOTO://相册选取
                    // New path fields are generated for the album image so PhotoThread has a file
                    // name even when no camera photo was taken.
                    path = Environment.getExternalStorageDirectory().getPath();
                    photoName = getPhotoFileName();
                    picPath = path + File.separator + photoName;
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    if (uri != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                            // 原生态图片的大小
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            Bitmap zoomImg = ZoomBitmap.zoomImage(bitmap, 1000, 1200);
                            zoomImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            baos.close();
                            // toByteArray still works after close, because closing a
                            // ByteArrayOutputStream has no effect.
                            byte[] datas = baos.toByteArray();
                            Global.base64 = Base64.encodeToString(datas, 0, datas.length, Base64.DEFAULT);
                            saveImgAndShow(Global.base64, bitmap);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Description: 照相获取用户授权
     */
    private boolean hasCameraPhoneAuth(){
        // Returns false at the first permission in authCameraArr that is not granted. That array
        // holds only the storage-write permission.
        PackageManager pm = this.getPackageManager();
        for(String auth : authCameraArr){
            if(pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * 开启照相机
     */
    public void startCamera() {
        //Android 6.0 手动打开权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPhoneAuth()) {
            // On Android 6.0 and later, without storage permission, this only asks for it and
            // returns. The user must tap the camera option again after granting it.
            requestPermissions(authCameraArr, authCameraRequestCode);
            return;
        }
        path = Environment.getExternalStorageDirectory().getPath();
        // The file name is the current time in milliseconds, so each capture gets a new file.
        photoName = getPhotoFileName();
        picPath = path + File.separator + photoName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Android 7.0 a file Uri is passed directly.
            picUri = Uri.fromFile(new File(picPath + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            //拍照
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            ContentValues contentValues = new ContentValues(1);
            // From Android 7.0 on, a file Uri cannot be shared with another app, so a MediaStore
            // row with its DATA column set to the same path gives a content Uri. The camera still
            // writes to picPath plus ".jpg".
            contentValues.put(MediaStore.Images.Media.DATA, picPath + ".jpg");
            Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == authCameraRequestCode) {
            // Any single denied result shows the missing-permission toast. A grant does nothing
            // further; the camera is not started automatically.
            for(int ret:grantResults){
                if(ret != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "缺少写文件的权限!",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }
    @Override
    public void onRefreshAutoComplete(String text) {
        //更新数据
        getAutoCompleteData(text);
        cartypeString = text;
        // The trailer plate row is shown only while the type text contains the keyword that
        // commitVehicle also checks.
        if (text.contains("牵引车")) {
            LL_Plategua_No.setVisibility(View.VISIBLE);
        } else {
            LL_Plategua_No.setVisibility(View.GONE);
        }
    }


    private DatePickerDialog.OnDateSetListener dateCertyListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // DatePicker months are 0-based, so 1 is added. The parse and format step also
                // pads month and day to two digits.
                Date date = simpleDateFormat.parse(String.valueOf(year) + "-" + (String.valueOf(monthOfYear + 1)) + "-" + dayOfMonth);
                TV_certDate.setText(simpleDateFormat.format(date));
                // The label shows the date with dashes; vehicle stores the 8-digit yyyyMMdd form
                // without dashes.
                vehicle.RoadTransCertExp = simpleDateFormat.format(date).replace("-", "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    private DatePickerDialog.OnDateSetListener datePolicyListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(String.valueOf(year) + "-" + (String.valueOf(monthOfYear + 1)) + "-" + (String.valueOf(dayOfMonth)));
                TV_policyExp.setText(simpleDateFormat.format(date));
                // Stored without dashes in the same form as the certificate date.
                vehicle.PolicyExp = simpleDateFormat.format(date).replace("-", "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 时间管理事件
     */
    public void dateCertEvent() {
        // Opens at the date captured in now when the activity was created, not at the date already
        // set in the field.
        DatePickerDialog setDateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateCertyListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        setDateDialog.show();
    }

    public void datePolicyEvent() {
        DatePickerDialog setDateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, datePolicyListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        setDateDialog.show();
    }

    /**
     * 获取当前日期文件名
     */
    private String getPhotoFileName() {
        // Millisecond timestamps keep the names unique unless two captures happen within the same
        // millisecond.
        return "" + System.currentTimeMillis();//返回1970年1月1日到现在的毫秒数
    }

    /**
     * 事件管理函数
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_certImg: {
                imgId = R.id.IB_certImg;
                // Each image slot records itself in imgId and then opens the shared source popup.
                // The chosen image is routed back through saveImgAndShow.
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.IB_vehicle: {
                imgId = R.id.IB_vehicle;
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.IB_vehicleImg: {
                imgId = R.id.IB_vehicleImg;
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.IB_policy: {
                imgId = R.id.IB_policy;
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.IB_relate: {
                imgId = R.id.IB_relate;
                photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.IB_clrVehicle:
                // Clears the stored image in vehicle and restores the placeholder icon.
                vehicle.resetVehicleImg();
                IB_vehicleImg.setImageResource(R.mipmap.plus);
                break;
            case R.id.IB_clrCert:
                vehicle.resetRoadTransCertImg();
                IB_certImg.setImageResource(R.mipmap.plus);
                break;
            case R.id.IB_clrPolicy:
                vehicle.resetPolicyImg();
                IB_policy.setImageResource(R.mipmap.plus);
                break;
            case R.id.IB_clrRelate:
                vehicle.resetRelationshipImg();
                IB_relate.setImageResource(R.mipmap.plus);
                break;
            case R.id.TV_album:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Results arrive in onActivityResult under Value.RESULT_SELECT_PHOTO.
                startActivityForResult(intent, Value.RESULT_SELECT_PHOTO);
                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }
                break;
            case R.id.TV_camera:

                // startCamera may only request permission and return; the popup is closed in
                // either case.
                startCamera();
                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }
                break;
            case R.id.TV_cancel://取消
                if (photoWindow.isShowing()) {
                    photoWindow.dismiss();
                }
                break;
            case R.id.TV_certDate:
                dateCertEvent();
                break;
            case R.id.TV_policyExp:
                datePolicyEvent();
                break;
            case R.id.IB_back:
                // Back navigation reuses an existing VehicleInfo through FLAG_ACTIVITY_CLEAR_TOP,
                // which drops this screen from above it.
                Intent backflag = new Intent(VehicleDetail.this, VehicleInfo.class);//跳转到车辆界面  VehicleInfo
                backflag.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backflag);
                break;
            case R.id.TV_finish:
                commitVehicle();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back action is replaced by this explicit return to
        // VehicleInfo, the same as the back button.
        Intent finishFlag = new Intent(VehicleDetail.this, VehicleInfo.class);
        finishFlag.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(finishFlag);
    }
}
