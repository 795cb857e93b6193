/*
 * Runs the vehicle-card application screen. On start it chains background requests through
 * main-thread handlers: fetch the user, load two parameter lists into spinners, fetch the user's
 * stored details to prefill and lock fields, then fetch the vehicle record. Each request builds
 * XML with DataBuild, sends it with WebSE.send and decrypts the reply with ThriceDes before
 * handing it to the next handler. Submitting copies the form into `personal` and `mver`, validates
 * three fields and posts them in PerEditThread. A photo popup fills one of two image buttons, and
 * the progress dialog field is shared by both dialog helpers.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.ParameterAdapter;
import com.prinoza.bean.Parameter;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.bean.Vehicle;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardApplyDetail extends AppCompatActivity implements View.OnClickListener
{
	private TextView TV_certDate, TV_policy_exp, TV_title, TV_finish;
	/**
	 * Fields whose handlers never lock them stay editable. Name and plate are disabled in initView
	 * and show the owner and plate of the vehicle passed in the intent.
	 */
	private EditText ET_Supercargo,ET_Escortcert,ET_name, ET_plateNo, ET_controlname,ET_DrvLicenceType,ET_controlcard, ET_percard ,ET_oldCardId, ET_certType, ET_certNo,ET_DrvLicenceFile;
	private ImageButton IB_policyImg, IB_certImg;
	private PopupWindow photoWindow;
	private User user = new User();
	private Personal personal = new Personal();
	/**
	 * Vehicle passed in by the intent. It is filled from the first queried vehicle record and sent
	 * with the application.
	 */
	private Vehicle mver;
	private List<Vehicle> vehicles;
	/**
	 * Set by onClick before the photo popup opens, so onActivityResult knows whether the picked
	 * image belongs to the certificate button (true) or the policy button (false).
	 */
	private boolean isCertImg = false;
	private List<Parameter> CertiType;
	private Parameter Certi;
	private Parameter RoadEmpCerti;
	private List<Parameter> RoadEmpCertiType;
	/**
	 * The ID strings are sent in commitEvent; RoadEmpCertiTypeID is the empty string while the
	 * placeholder entry is selected.
	 */
	private String CertiTypeStr,CertiTypeID,certDate,policyExp,RoadEmpCertiTypeStr,RoadEmpCertiTypeID;
	private Spinner SP_RoadEmpCertiType,SP_CertiType;
	/**
	 * Captured once when the activity is built, so both date pickers open on that day rather than
	 * on a previously chosen date.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Shared by loadProgressDialog and showProgressDialog. Each creates a dialog only when this is
	 * null.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_apply_detail);
		initView();
	}

	private void initView()
	{
		// The handlers run on the main thread, so their replies are applied only after initView
		// returns; the views and mver assigned below are therefore set before any response touches
		// them.
		new Thread(IDInfoThread).start();
		ET_Supercargo = (EditText) findViewById(R.id.ET_Supercargo);
		ET_Escortcert = (EditText) findViewById(R.id.ET_Escortcert);
		TV_certDate = (TextView) findViewById(R.id.TV_certDate);
		TV_certDate.setOnClickListener(this);
		ET_controlname = (EditText) findViewById(R.id.ET_controlname);
		ET_DrvLicenceType = (EditText) findViewById(R.id.ET_DrvLicenceType);
		ET_controlcard = (EditText) findViewById(R.id.ET_controlcard);
		SP_RoadEmpCertiType = (Spinner)findViewById(R.id.SP_RoadEmpCertiType);
		SP_RoadEmpCertiType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The placeholder text is stored as an empty string, so an unselected type sends
				// nothing. Its ID is also the empty string set in usetypeHandler.
				RoadEmpCerti=(Parameter)SP_RoadEmpCertiType.getSelectedItem();
				if(RoadEmpCerti.parameter.equals("--请选择--")){
					RoadEmpCertiTypeStr="";
				}else{
					RoadEmpCertiTypeStr=RoadEmpCerti.parameter;
				}
				RoadEmpCertiTypeID=RoadEmpCerti.ID;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		SP_CertiType = (Spinner) findViewById(R.id.SP_CertiType);
		SP_CertiType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Certi=(Parameter)SP_CertiType.getSelectedItem();
				CertiTypeStr=Certi.parameter;
				CertiTypeID=Certi.ID;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		ET_percard = (EditText) findViewById(R.id.ET_percard);
		ET_name = (EditText) findViewById(R.id.ET_name);
		TV_policy_exp = (TextView) findViewById(R.id.TV_policy_exp);
		TV_policy_exp.setOnClickListener(this);
		ET_name = (EditText) findViewById(R.id.ET_name);
		ET_name.setEnabled(false);
		ET_name.setTextColor(getResources().getColor(R.color.silver));
		ET_plateNo = (EditText) findViewById(R.id.ET_plateNo);
		ET_plateNo.setEnabled(false);
		ET_plateNo.setTextColor(getResources().getColor(R.color.silver));
		ET_oldCardId = (EditText) findViewById(R.id.ET_oldCardId);
		ET_certType = (EditText) findViewById(R.id.ET_certType);
		ET_certNo = (EditText) findViewById(R.id.ET_certNo);
		ET_DrvLicenceFile= (EditText) findViewById(R.id.ET_DrvLicenceFile);
		TV_finish = (TextView) findViewById(R.id.TV_finish);
		TV_title = (TextView) findViewById(R.id.TV_title);
		TV_finish.setOnClickListener(this);
		TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findViewById(R.id.IB_back).setOnClickListener(this);
		IB_policyImg = (ImageButton) findViewById(R.id.IB_policyImg);
		IB_policyImg.setOnClickListener(this);
		IB_certImg = (ImageButton) findViewById(R.id.IB_certImg);
		IB_certImg.setOnClickListener(this);
		// Requires a Vehicle extra under Global.peocardapply; its fields are read straight away
		// without a null check.
		mver = (Vehicle) getIntent().getSerializableExtra(Global.peocardapply);
		ET_name.setText(mver.Owner);
		ET_plateNo.setText(mver.Plate);
		ET_oldCardId.setText(mver.OldCardId);
		TV_policy_exp.setText(mver.PolicyExp);
		TV_title.setText("车证申请");
		View view=getLayoutInflater().inflate(R.layout.camera_album,null);
		// Full-screen popup with a transparent background. Being focusable, it takes touches until
		// one of its three choices dismisses it.
		photoWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		photoWindow.setOutsideTouchable(false);
		photoWindow.setFocusable(true);
		photoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		view.findViewById(R.id.TV_camera).setOnClickListener(this);
		view.findViewById(R.id.TV_album).setOnClickListener(this);
		view.findViewById(R.id.TV_cancel).setOnClickListener(this);
	}

	/**
	 * Turns an eight-digit yyyyMMdd string into yyyy-MM-dd. Text that cannot be parsed is
	 * swallowed and null is returned.
	 */
	private  static String dateConvertion(String SrcDate)  {
		String date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd")
					.format(new SimpleDateFormat("yyyyMMdd").parse(SrcDate));
		} catch (ParseException e) {
		}
		return date;
	}
	/**
	 * Loading-dialog helper for the startup chain. Passing false dismisses and clears the field so
	 * a later true builds a fresh dialog. Passing false only works while a dialog object exists.
	 */
	private void loadProgressDialog(boolean bool) {
		if (bool) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(CardApplyDetail.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog
						.setTitle(getResources().getString(R.string.rsv_loading));
				progressDialog
						.setMessage(getResources().getString(R.string.idVrf_wait));
				progressDialog.show();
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
	 * Copies the form into personal and mver, then checks the card number, manager name and
	 * manager card ID in that order. The first empty one shows its alert and stops without
	 * sending, and only a fully valid form starts PerEditThread.
	 */
	private void commitEvent(){
		personal.Supercargo= ET_Supercargo.getText().toString();
		personal.Escortcert= ET_Escortcert.getText().toString();
		personal.certNo = ET_certNo.getText().toString();
		// Both type IDs come from the spinner listeners, not from text fields, so they hold
		// whatever was last selected.
		personal.certType = RoadEmpCertiTypeID;
		personal.managerName = ET_controlname.getText().toString();
		personal.managerCardId = ET_controlcard.getText().toString();
		personal.oldCardId = ET_oldCardId.getText().toString();
		personal.drvLicenceFile = ET_DrvLicenceFile.getText().toString();
		personal.drvLicenceType = CertiTypeID;
		mver.Passno_Perso = ET_percard.getText().toString();
		if (mver.Passno_Perso.equals("")) {
			showAlertDialog(getResources().getString(R.string.veh_edit_card));
			return;
		}
		if (personal.managerName.equals("")){
			showAlertDialog(getResources().getString(R.string.per_edit_managername));
			return;
		}
		if (personal.managerCardId.equals("")){
			showAlertDialog(getResources().getString(R.string.per_edit_managercardid));
			return;
		}
		new Thread(PerEditThread).start();
	}

	// 对话框
	private void showSuccessDialog(String message) {
		// Used only after a successful submit. Confirming closes the activity, which returns the
		// result set in PerEditHandler to the caller.
		AlertDialog.Builder setPositiveButton = new AlertDialog.Builder(
				CardApplyDetail.this)
				.setIcon(R.mipmap.logo_round)
				.setTitle(getResources().getString(R.string.prompt))
				.setMessage(message)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();

					}
				});
		setPositiveButton.show();
	}

	/**
	 * First step of the startup chain. It posts THREAD_START to QueryVehicleHandler so the loading
	 * dialog shows before the network call. That same handler dismisses it when the last step
	 * ends.
	 */
	private Runnable IDInfoThread = new Runnable() {
		@Override
		public void run() {
			QueryVehicleHandler.sendEmptyMessage(ErrCode.THREAD_START);
			LoginToken.init(CardApplyDetail.this);
			DataBuild dataBuild = new DataBuild();// 封包
			String UserName = LoginToken.getUserName();
			String XML = dataBuild.queryUser(UserName);// 封包
			Message message = WebSE.send(Value.TYPE_QUERY_USER, XML);
			// Every non-OK result from WebSE.send is collapsed to EC_ERROR while keeping obj, so
			// the handler can show obj as the error text.
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				message.obj = ThriceDes.decryptMode(Value.DES_PWD,
						message.obj.toString());
				message.what = ErrCode.EC_OK;
			}
			IDInfoHandler.sendMessage(message);
		}
	};

	private Handler IDInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case ErrCode.EC_ERROR:
					loadProgressDialog(false);
					showAlertDialog(message.obj.toString());
					break;
				case ErrCode.EC_OK:
					String xml = message.obj.toString();
					DataParse dataParse = new DataParse();
					// Fills `user` from the reply. Its IdNumber and IdType are needed later by
					// QueryInfoThread and QueryVehicleThread. A non-null return is an error
					// message and ends the chain.
					String error = dataParse.queryUser(CardApplyDetail.this, xml, user);
					if (error == null) {
						new Thread(usetypeThread).start();
					} else {
						loadProgressDialog(false);
						showAlertDialog(error);
					}
					break;
			}
		}

	};
	private Runnable usetypeThread = new Runnable()
	{
		@Override
		public void run()
		{
			DataBuild dataBuild = new DataBuild();// 封包
			// Requests parameter list "13", which fills the road-transport certificate type
			// spinner.
			String xml = dataBuild.parameterInfo("13");
			Message message = WebSE.send(Value.TYPE_PARAMETER, xml);// 发送消息
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				message.obj = ThriceDes.decryptMode(Value.DES_PWD,
						message.obj.toString());
				message.what = ErrCode.EC_OK;
			}
			usetypeHandler.sendMessage(message);
		}
	};
	private Handler usetypeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ErrCode.EC_ERROR:
					loadProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;

				case ErrCode.EC_OK:
					// The placeholder is added at index 0 before parsing, so the parsed types take
					// positions 1 onward. This is why QueryInfoHandler can use a parsed type
					// number directly as a spinner position.
					RoadEmpCertiType = new ArrayList<Parameter>();
					Parameter tempdata = new Parameter();
					tempdata.parameter = "--请选择--";
					tempdata.ID = "";
					RoadEmpCertiType.add(0, tempdata);
					// 解析返回的数据
					DataParse dataParse = new DataParse();
					dataParse.RoadEmpCertiTypeJson(getResources(), msg.obj.toString(), RoadEmpCertiType);
					// 创建Adapter，加载数据集
					ParameterAdapter adapter=new ParameterAdapter(RoadEmpCertiType,R.layout.commany_item,CardApplyDetail.this);
					// 加载适配器
					SP_RoadEmpCertiType.setAdapter(adapter);
					new Thread(typeThread).start();
					break;
			}
		}
	};
	private Runnable typeThread=new Runnable() {
		@Override
		public void run() {
			DataBuild dataBuild = new DataBuild();// 封包
			// Requests parameter list "15", which fills the driving-licence type spinner.
			String xml = dataBuild.parameterInfo("15");
			Message message = WebSE.send(Value.TYPE_PARAMETER, xml);// 发送消息
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				message.obj = ThriceDes.decryptMode(Value.DES_PWD,
						message.obj.toString());
				message.what = ErrCode.EC_OK;
			}
			typeHandler.sendMessage(message);
		}
	};
	/**
	 * Maps each licence type ID to its position in CertiType, so QueryInfoHandler can select a
	 * stored type by ID. If an ID appears twice, the later position wins.
	 */
	Map<String, Integer> carTypemap = new HashMap<String, Integer>();
	private Handler typeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ErrCode.EC_ERROR:
					loadProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;

				case ErrCode.EC_OK:
					CertiType = new ArrayList<Parameter>();
					new DataParse().CertiTypeJson(getResources(), msg.obj.toString(), CertiType);
					ParameterAdapter adapter=new ParameterAdapter(CertiType,R.layout.commany_item,CardApplyDetail.this);
					for(int i=0;i<CertiType.size();i++){
						// 将证件类型id与其在列表中的位置存入map
						Parameter parameter = CertiType.get(i);
						carTypemap.put(parameter.ID, i);
					}
					SP_CertiType.setAdapter(adapter);
					// Starts the stored-details query only after both spinners have adapters,
					// because QueryInfoHandler sets their selections.
					new Thread(QueryInfoThread).start();
					break;
			}
		}
	};

	private Runnable QueryInfoThread=new Runnable() {
		@Override
		public void run() {
			IDToken.init(CardApplyDetail.this);// 初始化IDToken
			LoginToken.init(CardApplyDetail.this);
			String UserName = LoginToken.getUserName(CardApplyDetail.this);
			DataBuild dataBuild = new DataBuild();// 封包
			// Relies on user.IdNumber and user.IdType set by IDInfoHandler earlier in the chain.
			String XML = dataBuild.queryInfo(UserName,user.IdNumber,user.IdType);// 封包
			Message message = WebSE.send(Value.TYPE_QUERY_INFO, XML);
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				message.obj = ThriceDes.decryptMode(Value.DES_PWD,
						message.obj.toString());
				message.what = ErrCode.EC_OK;
			}
			QueryInfoHandler.sendMessage(message);
		}
	};
	private Handler QueryInfoHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case ErrCode.EC_ERROR:
					// Goes through showProgressDialog rather than loadProgressDialog, so the
					// dialog is dismissed but the field stays set, and the chain stops here.
					showProgressDialog(false);
					break;

				case ErrCode.EC_OK:
					{

						String xml = msg.obj.toString();
						DataParse dataParse = new DataParse();
						dataParse.queryInfo(CardApplyDetail.this, xml, user);

						// Flag chooses what is already on file and locked. "2" covers the
						// driving-licence file and type, "3" the road certificate date, number and
						// type, and "4" both groups. Any other value leaves those fields editable.
						if(user.Flag.equals("2")) {
							ET_DrvLicenceFile.setText(user.DrvLicFileNo);
							ET_DrvLicenceFile.setEnabled(false);
							ET_DrvLicenceFile.setTextColor(getResources().getColor(R.color.silver));
							if(carTypemap.containsKey(user.DrvLicType)){
								// The licence type is selected only when its ID is in carTypemap;
								// otherwise the spinner stays editable on its current choice.
								SP_CertiType.setSelection(carTypemap.get(user.DrvLicType),true);
								SP_CertiType.setEnabled(false);
							}
						}else  if(user.Flag.equals("3")) {
							TV_certDate.setText(user.CertExpDate);
							personal.certDate=user.CertExpDate;
							TV_certDate.setEnabled(false);
							TV_certDate.setTextColor(getResources().getColor(R.color.silver));
							ET_certNo.setText(user.RoadCertNo);
							ET_certNo.setEnabled(false);
							ET_certNo.setTextColor(getResources().getColor(R.color.silver));

							ET_certType.setText(user.RoadCertType);
							ET_certType.setEnabled(false);
							ET_certType.setTextColor(getResources().getColor(R.color.silver));
							// RoadCertType is parsed as a number and used directly as the spinner
							// position. With the placeholder at 0, a value of 2 selects the second
							// parsed type. Text that is not a number throws NumberFormatException.
							SP_RoadEmpCertiType.setSelection(Integer.parseInt(user.RoadCertType));
						}else if(user.Flag.equals("4")) {
							TV_certDate.setText(user.CertExpDate);
							personal.certDate=user.CertExpDate;
							TV_certDate.setEnabled(false);
							TV_certDate.setTextColor(getResources().getColor(R.color.silver));

							ET_certNo.setText(user.RoadCertNo);
							ET_certNo.setEnabled(false);
							ET_certNo.setTextColor(getResources().getColor(R.color.silver));
							if(carTypemap.containsKey(user.DrvLicType)){
								SP_CertiType.setSelection(carTypemap.get(user.DrvLicType),true);
								SP_CertiType.setEnabled(false);
							}
							SP_RoadEmpCertiType.setSelection(Integer.parseInt(user.RoadCertType),true);
							SP_RoadEmpCertiType.setEnabled(false);
							ET_DrvLicenceFile.setText(user.DrvLicFileNo);
							ET_DrvLicenceFile.setEnabled(false);
							ET_DrvLicenceFile.setTextColor(getResources().getColor(R.color.silver));
						}
						// A stored old card ID fills the card-number field and locks it. Otherwise
						// the field is re-enabled in normal colour for typing.
						if(!user.OldCardId.equals("")){
							ET_percard.setEnabled(false);
							ET_percard.setTextColor(getResources().getColor(R.color.silver));
							ET_percard.setText(user.OldCardId);
						}else {
							ET_percard.setEnabled(true);
							ET_percard.setTextColor(getResources().getColor(R.color.black));
						}
					}
					// Runs whether or not the parse found anything, so the vehicle query always
					// follows a successful info reply.
					new Thread(QueryVehicleThread).start();
					break;
			}
		}
	};
    private Runnable QueryVehicleThread= new Runnable()
	{
		@Override
		public void run() {
			IDToken.init(CardApplyDetail.this);
            String UserName = LoginToken.getUserName(CardApplyDetail.this);
			// Uses mver.Plate and mver.Engine from the intent together with the user's name and ID
			// parsed earlier.
			String XML = new DataBuild().queryVehicle(UserName, user.FullName, user.IdNumber,user.IdType, mver.Plate, mver.Engine);// 封包
			Message message = WebSE.send(Value.TYPE_QUERY_VEHICLE, XML);
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
				message.what = ErrCode.EC_OK;
			}
			QueryVehicleHandler.sendMessage(message);
		}
	};
	private Handler QueryVehicleHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case ErrCode.EC_ERROR:
					loadProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;
				// Startup shares this handler for its loading dialog: THREAD_START from
				// IDInfoThread opens it, and EC_OK here closes it at the end of the chain.
				case ErrCode.THREAD_START:
					loadProgressDialog(true);
					break;
				case ErrCode.EC_OK:{
					vehicles=new ArrayList<Vehicle>();
					DataParse dataParse =new DataParse();
					dataParse.queryVehicleDetail(getResources(), msg.obj.toString(), vehicles);
					// Only the first returned vehicle is used. Its image data and index are copied
					// onto mver so the later submit sends them. An empty list leaves mver
					// unchanged.
					if(vehicles.size()!=0){
						ET_oldCardId.setText(vehicles.get(0).OldCardId);
						mver.VehicleIndex = vehicles.get(0).VehicleIndex;
						mver.PolicyImageStr = vehicles.get(0).PolicyImageStr;
						mver.VehicleImg = vehicles.get(0).VehicleImg;
						mver.RelationshipImage=vehicles.get(0).RelationshipImage;
						mver.RoadTransCertImageStr=vehicles.get(0).RoadTransCertImageStr;
					}
					loadProgressDialog(false);

					break;
				}
			}
		}
	};
	/**
	 * Sends the application. THREAD_START goes first so the button is locked and the progress
	 * dialog shown before the network call.
	 */
	private Runnable PerEditThread = new Runnable() {

		@Override
		public void run() {

			LoginToken.init(CardApplyDetail.this);
			PerEditHandler.sendEmptyMessage(ErrCode.THREAD_START);
			DataBuild dataBuild = new DataBuild();// 封包
			String UserName = LoginToken.getUserName();
			String xml = dataBuild.carCardCommit(UserName, personal,mver, user);// 封包
			Message message = WebSE.send(Value.TYPE_CARD_APPLY, xml);
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
			} else {
				String info = message.obj.toString();
				info = ThriceDes.decryptMode(Value.DES_PWD, info);
				DataParse dataParse = new DataParse();
				// A null result means the server accepted the application. Otherwise the string is
				// the message to show, sent as DATA_ERROR to keep it apart from transport
				// failures.
				String errorStr = dataParse.reserveJson(getResources(), info);
				if (errorStr == null) {
					PerEditHandler.sendEmptyMessage(ErrCode.EC_OK);
				} else {
					message.obj = errorStr;
					message.what = ErrCode.DATA_ERROR;
					PerEditHandler.sendMessage(message);
				}
				// The success and data-error paths have already sent their own message. Returning
				// keeps the send below for the EC_ERROR case only.
				return;
			}
			PerEditHandler.sendMessage(message);
		}
	};

	private Handler PerEditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ErrCode.EC_ERROR:
					// Every terminal case restores the submit link's text and clickability so the
					// user can retry after a failure.
					TV_finish.setClickable(true);
					TV_finish.setText(getResources().getString(
							R.string.commit));
					showProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;
				case ErrCode.DATA_ERROR:
					TV_finish.setClickable(true);
					TV_finish.setText(getResources().getString(
							R.string.commit));
					showProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;
				case ErrCode.EC_OK:
					TV_finish.setClickable(true);
					TV_finish.setText(getResources().getString(
							R.string.commit));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The global flag and the result code RSV_PERSON_EDIT with the submitted
					// personal object are set before the success dialog. The caller receives them
					// when that dialog finishes the activity.
					Global.vFlg = true;
					bundle.putSerializable(Global.PERSON, personal);
					intent.putExtras(bundle);
					setResult(Value.RSV_PERSON_EDIT, intent);
					showProgressDialog(false);
					showSuccessDialog(getResources().getString(
							R.string.per_success));

					break;
				case ErrCode.THREAD_START:
					TV_finish.setClickable(false);
					TV_finish
							.setText(getResources().getString(R.string.committing));
					showProgressDialog(true);
					break;
			}
		}
	};
	/**
	 * Progress helper for submitting. Unlike loadProgressDialog, false only dismisses and leaves
	 * the field set, so a later true finds it non-null and neither builds nor shows a dialog.
	 */
	private void showProgressDialog(boolean isProgress) {
		if (isProgress) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(CardApplyDetail.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(getResources().getString(
						R.string.rsv_committing));
				progressDialog.setMessage(getResources().getString(
						R.string.idVrf_wait));
				progressDialog.show();
			}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	// 对话框
	private void showAlertDialog(String message) {
		// Both buttons only dismiss, so the alert never changes screen state.
		AlertDialog.Builder setPositiveButton = new AlertDialog.Builder(
				CardApplyDetail.this)
				.setIcon(R.mipmap.logo_round)
				.setTitle(getResources().getString(R.string.prompt))
				.setMessage(message)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.determine,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		setPositiveButton.show();
	}

	private DatePickerDialog.OnDateSetListener datePolicyListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				// DatePicker months start at 0, hence the +1. Parsing then formatting pads the
				// parts, so month 2 and day 5 give -03-05 on screen, and the dashes are removed
				// for mver.PolicyExp as yyyyMMdd.
				date = sdf.parse(year+"-"+(month+1)+"-"+dayOfMonth);
				TV_policy_exp.setText(sdf.format(date));
				mver.PolicyExp=sdf.format(date).replace("-","");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	public void datepolicyEvent() {
		new DatePickerDialog(CardApplyDetail.this, DatePickerDialog.THEME_HOLO_LIGHT, datePolicyListener, now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	private DatePickerDialog.OnDateSetListener dateCertyListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = sdf.parse(year+"-"+(month+1)+"-"+dayOfMonth);
				TV_certDate.setText(sdf.format(date));
				// The displayed value keeps its dashes, but the value stored for the submit is the
				// eight-digit form without them.
				personal.certDate=sdf.format(date).replace("-","");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	public void dateCertEvent() {
		new DatePickerDialog(CardApplyDetail.this, DatePickerDialog.THEME_HOLO_LIGHT, dateCertyListener, now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.IB_back:
				finish();
				break;
			case R.id.IB_policyImg:
				isCertImg=false;
				// The popup is shown from IB_back's window at the bottom. isCertImg, set just
				// above, routes the chosen image.
				photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
				break;

			case R.id.IB_certImg:
				isCertImg=true;
				photoWindow.showAtLocation((View) findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
				break;
			// Clearing an image resets the stored data in personal and restores the plus
			// placeholder on the matching button.
			case R.id. IB_policyCert:
				personal.resetCardImg();
				IB_policyImg.setImageResource(R.mipmap.plus);
				break;
			case R.id. IB_clrCert:
				personal.resetCertImg();
				IB_certImg.setImageResource(R.mipmap.plus);
				break;
			case R.id.TV_finish:
				commitEvent();
				break;
			case R.id.TV_camera:
				// The popup is dismissed after the camera or gallery is launched. The chosen image
				// comes back in onActivityResult under the matching request code.
				Intent openCameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(openCameraIntent,Value.RESULT_TAKE_PHOTO);
				if(photoWindow.isShowing()){
					photoWindow.dismiss();
				}
				break;
			case R.id.TV_album:
				Intent openAlbumIntent=new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(openAlbumIntent,Value.RESULT_SELECT_PHOTO);
				if(photoWindow.isShowing()){
					photoWindow.dismiss();
				}
				break;
			case R.id.TV_cancel:
				if(photoWindow.isShowing()){
					photoWindow.dismiss();
				}
				break;

			case R.id.TV_policy_exp:
				datepolicyEvent();
				break;
			case R.id.TV_certDate:
				dateCertEvent();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored. A successful result is PNG-encoded and
		// Base64-encoded with DEFAULT flags, so line breaks are included, then stored in personal
		// next to the bitmap shown on the button.
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case Value.RESULT_TAKE_PHOTO:
					// Without an output URI, the camera intent returns only a small bitmap in the
					// "data" extra, and that bitmap is what gets stored.
					Bitmap bitmap= (Bitmap) data.getExtras().getParcelable("data");
					try {
						ByteArrayOutputStream baos=new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
						baos.close();
						byte [] bitmapBytes=baos.toByteArray();
						String bitmapBase64=Base64.encodeToString(bitmapBytes,0,bitmapBytes.length,Base64.DEFAULT);
						if(isCertImg){
							personal.setCertImg(bitmapBase64, bitmap);
							IB_certImg.setImageBitmap(bitmap);
						}else{
							personal.setCardImg(bitmapBase64, bitmap);
							IB_policyImg.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case Value.RESULT_SELECT_PHOTO:
					Uri uri=data.getData();
					if(uri==null){
						return;
					}
					try {
						// Gallery images are decoded at full size from the content URI. Read
						// failures are only logged, leaving the earlier image in place.
						bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
						ByteArrayOutputStream baos=new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
						baos.close();
						byte [] bitmapBytes=baos.toByteArray();
						String PhotoStr=Base64.encodeToString(bitmapBytes,0,bitmapBytes.length,Base64.DEFAULT);
						if(isCertImg){
							personal.setCertImg(PhotoStr, bitmap);
							IB_certImg.setImageBitmap(bitmap);
						}else{
							personal.setCardImg(PhotoStr, bitmap);
							IB_policyImg.setImageBitmap(bitmap);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
}
