/*
 * Runs a screen for booking one visit for the logged-in user. On create it checks the network,
 * then asks the server for the user's profile. When that reply arrives, a second request fetches
 * the company name, and a third request, started from initView, fills the host name and card
 * fields from the newest past booking. Worker Runnables call WebSE, decrypt the reply with
 * ThriceDes, and post the result to a matching Handler on the UI thread. The reserve request only
 * goes out after commitEvent has copied the form into record and visitor and validated it.
 */
package com.prinoza.activity;

import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RsvSingle extends AppCompatActivity implements View.OnClickListener{
	
	private TextView  TV_commit,TV_eeDate,TV_endDate;
	private EditText ET_eeName,ET_eeCardId,ET_eeCompany,ET_eeReason,ET_plate,ET_engineNo;
	private RadioGroup RG_isCar;
	private LinearLayout LL_car,LL_drive;
	private Spinner S_plateColor;
	private Button B_add;
	/**
	 * Epoch millis used as the lower bound of the end-date picker. It starts as the time the
	 * activity was created. Picking a start date replaces it with midnight of that day.
	 */
	private Long time = System.currentTimeMillis();
	private Record record=new Record();
	private Visitor visitor=new Visitor();
	private Calendar now = Calendar.getInstance();
	/**
	 * Set to true by commitEvent just before ReserveThread starts. ReserveThread does nothing
	 * while it is false. ReserveHandler clears it again on every final outcome.
	 */
	private boolean reserveAble = false;
	
	/**
	 * One progress dialog shared by the record-loading, commit and photo helpers, so only one of
	 * them can hold it at a time.
	 */
	private ProgressDialog progressDialog;

	private Bitmap bitmap;
	/**
	 * Filled in by QueryUserHandler and QueryInfoHandler. Its fields are then copied into visitor,
	 * which is sent with the reservation.
	 */
	User user=new User();
	SimpleDateFormat date_Format;
	/**
	 * Dates kept as strings in the "yyyyMMdd" pattern set in initView, or as returned by
	 * DateTime.YMDtoStr. commitEvent joins them into record.VisitDate.
	 */
	String startDate="";
	String endDate="";
	/**
	 * Both date listeners are assigned in the instance initializer blocks at the bottom, so they
	 * exist before onCreate runs.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;

	private DatePickerDialog.OnDateSetListener dateSetendListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsv_single);
		visitor.reset();
		String action=Value.TYPE_QUERY_USER;
		DataBuild dataBuild=new DataBuild();

		String json=dataBuild.queryUser(LoginToken.getUserName(RsvSingle.this));
		// With no network, initView is skipped and the dialog's button closes the activity, so no
		// view fields are ever bound. With a network, the user query starts before the views are
		// bound. Its reply can only be handled on this UI thread after onCreate returns.
		if (!WebSE.isNetworkAvailable(this)) {
			showWifiAlertDialog(getResources().getString(R.string.no_network));
		}else{
			new ThreadSE(QueryUserHandler,this).mThread(action,json);
			initView();
		}
	}

	/**
	 * The positive button finishes the whole activity, not just the dialog.
	 */
	private void showWifiAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
		builder.setIcon(R.mipmap.logo_round);  //设置图标
		builder.setTitle(this.getResources().getString(R.string.rgs_tip_title));   //设置标题
		builder.setMessage(message);   //设置内容
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				RsvSingle.this.finish();
			}
		});
		builder.show();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		TV_commit= (TextView) findViewById(R.id.TV_commit);
		TV_commit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下换线
		ET_eeName=(EditText) findViewById(R.id.ET_eeName);
		ET_eeCardId=(EditText) findViewById(R.id.ET_eeCardId);
		ET_eeCompany=(EditText) findViewById(R.id.ET_eeCompany);
		TV_eeDate=(TextView) findViewById(R.id.TV_eeDate);
		TV_endDate=(TextView) findViewById(R.id.TV_endDate);
		ET_eeReason=(EditText) findViewById(R.id.ET_eeReason);
		
		RG_isCar=(RadioGroup) findViewById(R.id.RG_isCar);
		LL_car=(LinearLayout) findViewById(R.id.LL_car);
		LL_drive=(LinearLayout) findViewById(R.id.LL_drive);
		
		S_plateColor=(Spinner) findViewById(R.id.S_plateColor);
		ET_plate=(EditText) findViewById(R.id.ET_plate);
		// Any lowercase letter in the plate number schedules a rewrite of the whole field in upper
		// case 300 ms later.
		ET_plate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				final String s = ET_plate.getText().toString();
				// The check 97..122 is the ASCII range 'a' to 'z'. Each lowercase letter found
				// posts its own delayed rewrite. When a rewrite runs, setText fires this watcher
				// again, but no lowercase letters remain, so nothing more is posted.
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) - 0 >= 97 && s.charAt(i) - 0 <= 122) { // 如果输入的是小字母
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ET_plate.setText(ET_plate.getText().toString().toUpperCase());	// 此时的内容，含其后键入的字符
								ET_plate.setSelection(ET_plate.length());
							}
						}, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		ET_engineNo=(EditText) findViewById(R.id.ET_engineNo);
		findViewById(R.id.IB_back).setOnClickListener(this);
		TV_commit.setOnClickListener(this);
		TV_eeDate.setOnClickListener(this);
		TV_endDate.setOnClickListener(this);
		
		RG_isCar.setOnCheckedChangeListener(radioGroupListener);
		// Called by hand so the car panels match whichever button is checked in the layout. The
		// listener reads group.getCheckedRadioButtonId() and ignores the 0 passed here.
		radioGroupListener.onCheckedChanged(RG_isCar, 0);
		
		B_add = (Button)findViewById(R.id.B_add);


		// Bounds of 70x70 px are needed because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws nothing without them.
		Drawable dw=getResources().getDrawable(R.mipmap.next_right);
		dw.setBounds(0, 0, 70, 70);
		dw.setColorFilter(getResources().getColor(R.color.main_bottom_blue), PorterDuff.Mode.SRC_ATOP);
		B_add.setCompoundDrawables(null,null,dw,null);

		B_add.setOnClickListener(this);
		Date a=new Date();
		SimpleDateFormat date_Format_tx=new SimpleDateFormat("yyyy-MM-dd");
		date_Format=new SimpleDateFormat("yyyyMMdd");
		// The display format uses an unpadded month ("M") and a padded day ("dd"), while the
		// stored strings use the compact "yyyyMMdd".
		SimpleDateFormat date_txf=new SimpleDateFormat("yyyy-M-dd");
		startDate=date_Format.format(a);
		endDate=date_Format.format(a);
		TV_eeDate.setText(date_txf.format(a));
		TV_endDate.setText(date_txf.format(a));

		// year and month feed the upper bound of the booking-history query in RecordThread. month
		// is made 1-based here, so for example Calendar month 0 becomes 1.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		new Thread(RecordThread).start();
	}
	private Calendar calendar = Calendar.getInstance();
	private int year;
	private int month;

	// 查询历史预约记录，用最近一条填入被访人信息
	private Runnable RecordThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(RsvSingle.this);
			RecordHandler.sendEmptyMessage(ErrCode.THREAD_START);
			// The query range ends on day "31" of the current month, so every booking in the
			// current month is included.
			String str_month=DateTime.YMtoStr(year,month,"31");
			String json=new DataBuild().recordJson(LoginToken.getUserName(), LoginToken.Manager(RsvSingle.this),"20100101",str_month);
			Message message=WebSE.send(Value.TYPE_QUERY_RECORD, json);
			if(message.what!=ErrCode.EC_OK){
				message.what=ErrCode.EC_ERROR;
				RecordHandler.sendMessage(message);
				return;
			}
			message.obj=ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
			message.what=ErrCode.EC_OK;
			RecordHandler.sendMessage(message);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private List<Record> records;
	/**
	 * Handles messages on the UI thread and keeps the loading dialog in step: it is shown on
	 * THREAD_START and dismissed on both EC_OK and EC_ERROR.
	 */
	private Handler RecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ErrCode.EC_OK:
					records=new ArrayList<>();
					new DataParse().rsvJson(getResources(), msg.obj.toString(), records);
					// Picks the record with the largest TransTime, read as a long. For example,
					// with TransTime values 5, 9 and 7, the first loop leaves a=9 and the second
					// fills the fields from the record with 9. If several records share the
					// maximum, the last of them wins, because each match overwrites the fields.
					if(!records.isEmpty()){
						if(records.size()>1){
							long a=Long.parseLong(records.get(0).TransTime);
							for(int i=0;i<records.size();i++){
								if(Long.parseLong(records.get(i).TransTime)>a){
									a=Long.parseLong(records.get(i).TransTime);
								}
							}
							for(int i=0;i<records.size();i++){
								if(Long.parseLong(records.get(i).TransTime)==a){
									ET_eeCardId.setText(records.get(i).Pass);
									ET_eeName.setText(records.get(i).EE_name);
								}
							}
							loadProgressDialog(false);
						}else{
							ET_eeCardId.setText(records.get(0).Pass);
							ET_eeName.setText(records.get(0).EE_name);
							loadProgressDialog(false);
						}
					}else {
						loadProgressDialog(false);
					}
					break;
				case ErrCode.THREAD_START:
					loadProgressDialog(true);
					break;
				case ErrCode.EC_ERROR:
					loadProgressDialog(false);
					break;
			}
		};
	};


	/**
	 * Driving shows both panels but disables the plate, colour and engine inputs, which are filled
	 * from the vehicle picker opened by B_add. Taking a car shows only the plate part and makes it
	 * editable. No car hides the panel.
	 */
	private RadioGroup.OnCheckedChangeListener radioGroupListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getCheckedRadioButtonId()) {
			case R.id.RB_drive:
				visitor.isCar=Value.RSV_DRIVE;
				LL_car.setVisibility(View.VISIBLE);
				LL_drive.setVisibility(View.VISIBLE);
				
				S_plateColor.setEnabled(false);
				ET_plate.setEnabled(false);
				ET_engineNo.setEnabled(false);
				
				ET_plate.setTextColor(getResources().getColor(R.color.dimGray));
				ET_engineNo.setTextColor(getResources().getColor(R.color.dimGray));
				break;
			case R.id.RB_noCar:
				visitor.isCar=Value.RSV_NO_CAR;
				LL_car.setVisibility(View.GONE);
				break;
			case R.id.RB_take:
				visitor.isCar=Value.RSV_TAKE;
				LL_car.setVisibility(View.VISIBLE);
				LL_drive.setVisibility(View.GONE);
				
				S_plateColor.setEnabled(true);
				ET_plate.setEnabled(true);
				ET_plate.setTextColor(getResources().getColor(R.color.textColor));
				break;
			}
		}
	};
	
	/**
	 * Hiding both dismisses the dialog and clears the field, so the next call with true builds a
	 * fresh dialog.
	 */
	private void loadProgressDialog(boolean flag) {
		if(flag){
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(this.getResources().getString(R.string.rsv_loading));
				progressDialog.setMessage(this.getResources().getString(R.string.idVrf_wait));
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}else{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
		builder.setIcon(R.mipmap.logo_round);  //设置图标
		builder.setTitle(this.getResources().getString(R.string.prompt));   //设置标题
		builder.setMessage(message);   //设置内容
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Unlike showAlertDialog, confirming this dialog also finishes the activity. It is used after
	 * a successful booking and for users at UserLevel "1".
	 */
	private void showSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
		builder.setIcon(R.mipmap.logo_round);  //设置图标
		builder.setTitle(this.getResources().getString(R.string.prompt));   //设置标题
		builder.setMessage(message);   //设置内容
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Hiding only dismisses the dialog. The field keeps its instance, unlike loadProgressDialog
	 * and showPhotoDialog.
	 */
	private void showProgressDialog(boolean flag) {
		if(flag){
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(this.getResources().getString(R.string.rsv_committing));
				progressDialog.setMessage(this.getResources().getString(R.string.idVrf_wait));
				progressDialog.show();
			}
		}else{
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * Cancel leaves the booking screen. Confirm opens IDVerification on top of it, so this screen
	 * stays underneath.
	 */
	private void showverAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
		builder.setIcon(R.mipmap.logo_round);  //设置图标
		builder.setTitle(this.getResources().getString(R.string.rgs_tip_title));   //设置标题
		builder.setMessage(message);   //设置内容
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				Intent intent=new Intent(RsvSingle.this,IDVerification.class);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Runs after the user query succeeds, because it needs user.IdNumber and user.IdType filled
	 * in. Its result supplies the company that commitEvent requires.
	 */
	private Runnable QueryInfoThread=new Runnable() {
		@Override
		public void run() {
			QueryInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
			IDToken.init(RsvSingle.this);
			LoginToken.init(RsvSingle.this);
				Message message = WebSE.send(Value.TYPE_QUERY_INFO, new DataBuild().queryInfo(LoginToken.getUserName(RsvSingle.this),
						user.IdNumber,
						user.IdType));
				if (message.what != ErrCode.EC_OK) {
					message.what = ErrCode.EC_ERROR;
					QueryInfoHandler.sendMessage(message);
					return;
				}
				message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
				message.what = ErrCode.EC_OK;
				QueryInfoHandler.sendMessage(message);
		}
	};
	/**
	 * The early return guards against a thread started without going through commitEvent. The
	 * reply parses to null on success, or to an error text that is forwarded as DATA_ERROR.
	 */
	private Runnable ReserveThread=new Runnable() {
		@Override
		public void run() {
			if(!reserveAble) return;
			LoginToken.init(RsvSingle.this);
			ReserveHandler.sendEmptyMessage(ErrCode.THREAD_START);
			Message message=WebSE.send(Value.TYPE_RESERVE, new DataBuild().reserveJson(LoginToken.getUserName(), record));
			if(message.what!=ErrCode.EC_OK){
				message.what=ErrCode.EC_ERROR;
				ReserveHandler.sendMessage(message);
				return;
			}
			String str=ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
			 str = new DataParse().reserveJson(getResources(), str);
			if(str==null){
				ReserveHandler.sendEmptyMessage(ErrCode.EC_OK);
			}else{
				message.obj=str;
				message.what=ErrCode.DATA_ERROR;
				ReserveHandler.sendMessage(message);
			}
		}
	};
	/**
	 * While a request is running, the commit button is made unclickable and relabelled. Every
	 * final outcome makes it clickable again and restores the label.
	 */
	private Handler ReserveHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ErrCode.EC_OK://预约成功
					reserveAble=false;
					TV_commit.setClickable(true);
					TV_commit.setText(getResources().getString(R.string.commit));
					showProgressDialog(false);
					showSuccessDialog(getResources().getString(R.string.rsv_success));
					break;
				case ErrCode.THREAD_START:
					TV_commit.setClickable(false);
					TV_commit.setText(getResources().getString(R.string.committing));
					showProgressDialog(true);
					break;
				case ErrCode.EC_ERROR://上传失败
				case ErrCode.DATA_ERROR://预约错误，错误信息为 obj.toString()
					reserveAble=false;
					TV_commit.setClickable(true);
					TV_commit.setText(getResources().getString(R.string.commit));
					showProgressDialog(false);
					// For EC_ERROR, obj is whatever WebSE.send returned. For DATA_ERROR, it is the
					// error text from DataParse.reserveJson.
					showAlertDialog(msg.obj.toString());
					break;
			}
		}
	};
	private Runnable PhotoThread=new Runnable() {
		
		@Override
		public void run() {
			LoginToken.init(RsvSingle.this);
			PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
			Message m=FaceRecognition.http();
			PhotoHandler.sendMessage(m);
		}
	};
	/**
	 * Success attaches the encoded photo and bitmap to visitor through setImage. The two failure
	 * codes only show different messages and leave visitor unchanged.
	 */
	private Handler PhotoHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ErrCode.EC_OK://上传成功
					showPhotoDialog(false);
					showAlertDialog(getResources().getString(R.string.rsv_photosuccess));
					setImage();
					break;
				case ErrCode.THREAD_START:
					showPhotoDialog(true);
					break;
				case ErrCode.EC_ERROR://上传失败
					showPhotoDialog(false);
					showAlertDialog(getResources().getString(R.string.rsv_photoerror));
					break;
				case ErrCode.SERVICE_FAIL://上传失败
					showPhotoDialog(false);
					showAlertDialog(getResources().getString(R.string.rsv_photofail));
					break;
			}
		}
	};

	private Handler QueryInfoHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ErrCode.EC_OK:
				// The company is copied only when parsing reports no error. Otherwise
				// visitor.Company stays as it was, and commitEvent will refuse to submit if it is
				// empty.
				String errMsg=new DataParse().queryInfo(RsvSingle.this,msg.obj.toString(),user);
				if(errMsg==null){
					visitor.Company=user.Company;
				}
				break;
			case ErrCode.EC_ERROR:
				break;
			}
		}
	};
	
	/**
	 * On success it copies the profile into visitor and starts the company query. An unverified
	 * user is offered identity verification, and a level "1" user gets a dialog whose confirm
	 * closes the screen. Both checks still go on to fill visitor.
	 */
	private Handler QueryUserHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ErrCode.EC_OK:
				String errMsg=new DataParse().queryUser(RsvSingle.this,msg.obj.toString(),user);
				if (errMsg != null) {
					showAlertDialog(errMsg);
				} else {
					if(!user.isVerified){
						showverAlertDialog(getResources().getString(R.string.rsv_isVerified));
					}
					if(user.UserLevel.equals("1"))
						showSuccessDialog(getResources().getString(R.string.rsv_islong));

					visitor.Name=user.FullName;
					visitor.IdType=user.IdType;
					visitor.IdNumber=user.IdNumber;
					visitor.Phone=user.TelNumber;
					visitor.GenderIn=user.GenderIn;
					visitor.Region=user.Region;
					new Thread(QueryInfoThread).start();//获取公司信息
				}
				break;
			case ErrCode.EC_ERROR:
				break;
		}
		}
	};
	
	//预约
	private void commitEvent() {
		record.EE_name=ET_eeName.getText().toString();
		record.EE_cardID=ET_eeCardId.getText().toString();
		record.EE_company=ET_eeCompany.getText().toString();
		record.Reason=ET_eeReason.getText().toString();
		record.VisitDate="";
		record.VisitDate= startDate + "-" + endDate;
		// Validation runs in this order: host fields, then vehicle, then company, then network.
		// The first failure shows its message and stops, so no request is sent.
		if(!record.checkEE()) {
			showAlertDialog(getResources().getString(R.string.rsv_tip_ee));
			return;
		}
		// Plate data is read from the form only in the take-a-car mode. In driving mode,
		// visitor.vehicle comes whole from the vehicle picker result.
		if(visitor.isCar==Value.RSV_TAKE){
			visitor.vehicle.setPlateColor(S_plateColor.getSelectedItemId());
			visitor.vehicle.Plate=ET_plate.getText().toString();
		}
		if(!visitor.checkVehicle()) {
			showAlertDialog(getResources().getString(R.string.rsv_tip_car));
			return;
		}
		if(visitor.Company.length()==0){
			showAlertDialog(getResources().getString(R.string.rsv_tip_info));
			return;
		}
		
		if(!WebSE.isNetworkAvailable(this)){
			showAlertDialog(getResources().getString(R.string.no_network));
			return;
		}
		
		// The same visitor object is reused on every commit. Clearing first keeps the list at
		// exactly one entry after repeated submissions.
		if(record.visitors.size()>0){
			record.visitors.clear();
		}
		
		record.visitors.add(visitor);

		reserveAble=true;
		new Thread(ReserveThread).start();
	}

	public void datestartEvent(){
		DatePickerDialog dialog =  new DatePickerDialog(RsvSingle.this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener,
				now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));

		DatePicker datePicker = dialog.getDatePicker();
		Date a=new Date();
		// The start date can be chosen from today up to 7 days ahead: 7*24*60*60*1000 =
		// 604,800,000 ms, which still fits in an int. Subtracting 1000 ms keeps today selectable.
		long b=a.getTime()+(7*24 *60 * 60 * 1000);
		long c=a.getTime()-1000;
		datePicker.setMaxDate(b);
		datePicker.setMinDate(c);
		dialog.show();
	}
	public void dateendEvent(){
		DatePickerDialog dialog =  new DatePickerDialog(RsvSingle.this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetendListener,
				now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		DatePicker datePicker = dialog.getDatePicker();
		// The end date is limited to the chosen start day plus 2 days: 2*24*60*60*1000 =
		// 172,800,000 ms, counted from time.
		datePicker.setMinDate(time);
		long c=time+(2 *24 *60 * 60 * 1000);
		datePicker.setMaxDate(c);
		dialog.show();
	}

	public void setImage(){
		visitor.setImage(Global.base64, bitmap);
	}

	/**
	 * Unlike the other two helpers, a true call shows the dialog even when it already exists.
	 */
	private void showPhotoDialog(boolean flag) {
		if(flag){
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(this.getResources().getString(R.string.rsv_photocommitting));
				progressDialog.setMessage(this.getResources().getString(R.string.idVrf_wait));
			}
			progressDialog.show();
		}else{
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Value.RESULT_TAKE_PHOTO:
				// The camera's "data" extra holds a small thumbnail. It is scaled to 150x170 and
				// encoded as PNG, where the quality value 10 is ignored because PNG is lossless.
				// The result is stored as Base64 in Global.base64 before the upload thread starts.
				Bundle extras = data.getExtras();
				bitmap = (Bitmap) extras.getParcelable("data");
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ZoomBitmap.zoomImage(bitmap, 150, 170).compress(Bitmap.CompressFormat.PNG, 10, baos);
					baos.close();
					byte[] b = baos.toByteArray();
					Global.base64 = Base64.encodeToString(b, 0, b.length, Base64.DEFAULT);

					new Thread(PhotoThread).start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Value.VEHICLE_SELECT:
				if(Global.vehicle!=null){
					visitor.vehicle=Global.vehicle;
					ET_plate.setText(visitor.vehicle.Plate);
					ET_engineNo.setText(visitor.vehicle.Engine);
					// PlateColor is 1-based while spinner positions start at 0, so for example "2"
					// selects position 1.
					S_plateColor.setSelection(Integer.parseInt(visitor.vehicle.PlateColor)-1);
				}
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IB_back:
			finish();
			break;
		case R.id.IB_photo:
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, Value.RESULT_TAKE_PHOTO);
			break;
		case R.id.IB_delete:
			visitor.resetImage();
			break;
		case R.id.TV_commit://预约
			commitEvent();
			break;
		case R.id.TV_eeDate:
			datestartEvent();
			break;
		case R.id.TV_endDate:
			dateendEvent();
			break;
		case R.id.B_add:
			// Global.vehicle is cleared before launching the picker, so the result branch only
			// copies a vehicle that was picked this time.
			Global.vehicle_id=Value.VEHICLE_SELECT;
			Global.vehicle = null;//重置车辆信息
			Intent intent=new Intent(RsvSingle.this,VehicleInfo.class);
			startActivityForResult(intent, Value.VEHICLE_SELECT);
			break;
		}
	}

	{
		// Picking a start date also resets the end date to the same day. It stores midnight of
		// that day in time, which becomes the end picker's lower bound. monthOfYear is 0-based,
		// hence the +1.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {


			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,

								  int dayOfMonth) {
				startDate="";
				startDate= DateTime.YMDtoStr(year,monthOfYear+1,dayOfMonth);
				TV_eeDate.setText("");
				TV_eeDate.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
				TV_endDate.setText("");
				TV_endDate.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
				endDate="";
				endDate= DateTime.YMDtoStr(year,monthOfYear+1,dayOfMonth);

				SimpleDateFormat df   = new SimpleDateFormat("yyyy-M-dd");//这个是你要转成后的时间的格式
				Date date = null;
				try {
					date = df.parse(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
					 time = date.getTime();

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
	}
	{
		// Only the end date changes here. time and startDate are left as they were.
		dateSetendListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,

								  int dayOfMonth) {
				TV_endDate.setText("");
				TV_endDate.setText(String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth));
				endDate="";
				endDate= DateTime.YMDtoStr(year,monthOfYear+1,dayOfMonth);

			}
		};
	}
 
}
