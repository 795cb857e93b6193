/*
 * Collects an ID card application for the logged-in user and submits it. It checks the network
 * first. The flow is a chain of background requests: a user query fills the shared User, a
 * card-info query reads that user's ID number and type to decide which fields are locked, and the
 * submit request sends the form along with the chosen photo. Each Runnable posts its result to a
 * Handler created on the main thread, and only those Handlers touch the views. A camera/album
 * popup sets the photo, stored as Base64 on the User.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.CompanyAdapter;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.IDToken;
import com.prinoza.global.LoginToken;
import com.prinoza.tools.SecretInformation;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PeopleApply extends AppCompatActivity implements View.OnClickListener{
	// 界面控件

	private static final String DEKEY = "YOUR_24_BYTE_3DES_KEY___";
	private EditText ET_userName,ET_name, ET_gender, ET_idType, ET_idNum,ET_phone,ET_Nationality,ET_NativePlace,
			ET_Profession,ET_address,ET_passID,ET_company,ET_controlname,ET_controlcard;
	
	private LinearLayout LL_company,companyout_LL,LL_username,companyin_LL;
	private TextView TV_edit,TV_title,TV_companyin,TV_username;

	private ImageButton IB_photo,IB_clrPhoto,IB_back;

	// 图片相关
	private Bitmap photo;
	/**
	 * Full-screen popup with the camera, album and cancel choices; it is built once in initView
	 * and reused on every photo tap.
	 */
	private PopupWindow photoWindow;
	
	private Spinner SP_companyin;
	CompanyAdapter adapter;
	// 其他变量
	private Personal personal = new Personal();
	/**
	 * Company id sent with the submission; it stays "" unless the card-info reply has Flag 1 to 4.
	 */
	private String CompanyCode = ""; 
	/**
	 * Shared by the query handlers, the submit thread and the photo code; it holds the parsed
	 * server data and the chosen image.
	 */
	private User user = new User();
	SecretInformation si = new SecretInformation();
	/**
	 * Kept non-null only while the spinner is shown, so showProgressDialog can tell whether one
	 * already exists.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_apply);
		// 检查网络连接状态
		if (!WebSE.isNetworkAvailable(this)) {
			// Without a network the views are never set up, and this dialog closes the activity
			// from either button.
			showWifiAlertDialog(getResources().getString(R.string.no_network));
		} else {
			initView();
		}
	}

	/**
	 * Both buttons finish the activity, so no choice leaves the user on a form that was never set
	 * up.
	 */
	private void showWifiAlertDialog(String msg) {
		Dialog dialog = null;
		// 对话框构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(getResources().getString(R.string.rgs_tip_title));
		builder.setMessage(msg);
		// 消极按钮
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PeopleApply.this.finish();
					}
				});
		// 积极按钮
		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PeopleApply.this.finish();
						 }
		});
		
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts the user query before the views are looked up. The reply is handled on the main
	 * thread, which is still busy in onCreate, so every view field is set before IDInfoHandler
	 * runs.
	 */
	private void initView() {
		// 查询用户信息
		new Thread(IDInfoThread).start();
		IB_photo = (ImageButton) findViewById(R.id.IB_photo);
		IB_photo.setOnClickListener(this);
		
		IB_clrPhoto = (ImageButton) findViewById(R.id.IB_clrPhoto);
		IB_clrPhoto.setOnClickListener(this);
		
		ET_passID = (EditText) findViewById(R.id.ET_passID);
		ET_controlname=(EditText) findViewById(R.id.ET_controlname);
		ET_controlcard = (EditText) findViewById(R.id.ET_controlcard);
		IB_back = (ImageButton) findViewById(R.id.IB_back);
		IB_back.setOnClickListener(this);
		
		LL_username= (LinearLayout) findViewById(R.id.LL_username);
		TV_username = (TextView) findViewById(R.id.TV_username);
		TV_companyin = (TextView) findViewById(R.id.TV_companyin);
		ET_company = (EditText) findViewById(R.id.ET_company);
		companyin_LL= (LinearLayout) findViewById(R.id.companyin_LL);
		companyout_LL= (LinearLayout) findViewById(R.id.companyout_LL);
		LL_company= (LinearLayout) findViewById(R.id.LL_company);
		ET_userName = (EditText) findViewById(R.id.ET_userName);
		ET_name = (EditText) findViewById(R.id.ET_name);
		ET_gender = (EditText) findViewById(R.id.ET_gender);
		ET_idType = (EditText) findViewById(R.id.ET_idType);
		ET_idNum = (EditText) findViewById(R.id.ET_idNum);
		ET_phone = (EditText) findViewById(R.id.ET_phone);
		ET_Nationality = (EditText) findViewById(R.id.ET_Nationality);
		ET_NativePlace = (EditText) findViewById(R.id.ET_NativePlace);
		ET_Profession = (EditText) findViewById(R.id.ET_Profession);
		ET_address = (EditText) findViewById(R.id.ET_address);
		TV_edit = (TextView) findViewById(R.id.TV_edit);
		TV_title = (TextView) findViewById(R.id.TV_title);
		TV_edit.setOnClickListener(this);
		// The underline makes the "submit" text look like a link.
		TV_edit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		TV_title.setText("人证申请");
		// The company row is hidden by default and shown only for the locked-flag case in
		// QueryInfoHandler.
		companyout_LL.setVisibility(View.GONE);
		LL_username.setVisibility(View.GONE);
		TV_username.setVisibility(View.GONE);
		TV_edit.setText("提交");
		// 头像编辑区初始化
		View v = this.getLayoutInflater().inflate(R.layout.camera_album, null);
		photoWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Focusable lets the popup take back presses and touches while open; the fully transparent
		// background lets it be dismissed that way.
		photoWindow.setOutsideTouchable(false);
		photoWindow.setFocusable(true);
		// 设置透明背景
		photoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		v.findViewById(R.id.TV_camera).setOnClickListener(this);
		v.findViewById(R.id.TV_album).setOnClickListener(this);
		v.findViewById(R.id.TV_cancel).setOnClickListener(this);
	}
	/**
	 * Ignores every result that is not RESULT_OK, so a cancelled camera or picker leaves the
	 * current photo in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Value.RESULT_TAKE_PHOTO:
				// The camera returns only a thumbnail bitmap under the "data" extra, because no
				// output file was given in the capture intent.
				Bundle extras = data.getExtras();
				photo = (Bitmap) extras.getParcelable("data");
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The thumbnail is passed through ZoomBitmap.zoomImage with 150 and 170 before
					// encoding. PNG is lossless, so the quality value 10 is ignored by compress.
					ZoomBitmap.zoomImage(photo, 150.0, 170.0).compress(Bitmap.CompressFormat.PNG, 10, baos);
					baos.close();
					// 获得字节数据
					byte[] bitstream = baos.toByteArray();
					// The camera image is also kept in Global.base64. The album branch sets only
					// the User's copy.
					Global.base64 = Base64.encodeToString(bitstream, 0, bitstream.length, 0);
					user.setImage(Global.base64, photo);
					IB_photo.setImageBitmap(photo);
					contentCheck();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case Value.RESULT_SELECT_PHOTO:
				Uri uri = data.getData();
				// A picker that returns no Uri is treated like a cancel.
				if (uri == null) {
					break;
				}
				try {
					ContentResolver resolver = this.getContentResolver();
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Album images are encoded at full size, with no zoom step, so their Base64
					// can be much larger than a camera thumbnail.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.close();
					// 获得字节数据
					byte[] bitstream = baos.toByteArray();
					String base64 = Base64.encodeToString(bitstream, 0, bitstream.length, 0);
					user.setImage(base64, bitmap);
					IB_photo.setImageBitmap(bitmap);
					contentCheck();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	// 根据是否有头像切换清除按钮
	public void contentCheck() {
		// The clear button is shown only when the User holds a non-empty image string.
		if (user.ImgStr.equals("")) {
			setIBClear(IB_clrPhoto, false);
		} else {
			setIBClear(IB_clrPhoto, true);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when a
	 * photo is added. Turning clickable off stops taps on the hidden button.
	 */
	private void setIBClear(ImageButton button, boolean visible) {
		button.setClickable(visible);
		if (visible)
			button.setVisibility(View.VISIBLE);
		else
			button.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shown when the account is not verified. Confirm opens IDVerification without finishing this
	 * screen; cancel closes it.
	 */
	private void showverAlertDialog(String msg) {
		Dialog dialog = null;
		// 对话框构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(getResources().getString(R.string.rgs_tip_title));
		builder.setMessage(msg);
		// 消极按钮
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PeopleApply.this.finish();
					}
				});
		// 积极按钮
		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(PeopleApply.this,
								IDVerification.class);
						startActivity(intent);
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fills the form from the parsed User. The ID number and phone are shown masked through
	 * SecretInformation, so those fields never show the raw values.
	 */
	private void showUserInfo() {
		ET_Profession.setText(user.Occupation);
		// A card id already on file is shown and locked. With none on file, the field stays
		// editable and its text is set to black.
		if(!user.OldCardId.equals("")){
			ET_passID.setText(user.OldCardId);
			ET_passID.setEnabled(false);
		}else{
			ET_passID.setTextColor(getResources().getColor(R.color.black));
		}
		// For Flag 1 to 4 the address box shows "****". commitEvent then sends user.Address
		// instead of this text, so the mask is never submitted.
		if(user.Flag.equals("1")||user.Flag.equals("2")||user.Flag.equals("3")||user.Flag.equals("4")){
	
			ET_address.setText("****");
		}		
		ET_userName.setText(LoginToken.getUserName());
		ET_name.setText(user.FullName);
		ET_gender.setText(user.Gender);
		ET_idType.setText(user.IdTypeStr);
		ET_idNum.setText(si.idnumTosecret(user.IdNumber));
		ET_phone.setText(si.phoneTosecret(user.TelNumber));
		ET_Nationality.setText(user.Region);
		ET_NativePlace.setText(user.NativePlace);
	}

	/************************* 提交事件 *****************************/
	private void commitEvent() {
		// Reads the form into personal, checks the fields in a fixed order, and starts the submit
		// thread only if every check passes.
		personal.company = ET_company.getText().toString();
		personal.Profession = ET_Profession.getText().toString();
		
		// Same flag test as in showUserInfo. For example, with Flag "2" the box reads "****" but
		// the stored user.Address is what gets sent.
		if(user.Flag.equals("1")||user.Flag.equals("2")||user.Flag.equals("3")||user.Flag.equals("4")){
		
			personal.address = user.Address;	
			}else{
		personal.address = ET_address.getText().toString();
		}
		personal.managerCardId = ET_controlcard.getText().toString();
		personal.managerName = ET_controlname.getText().toString();
		// Only the first empty field is reported: profession, address, manager card id, manager
		// name, then photo. Company is not checked.
		if (personal.Profession.equals("")) {
			showAlertDialog(getResources().getString(R.string.per_edit_pro));
			return;
		}
		if (personal.address.equals("")) {
			showAlertDialog(getResources().getString(R.string.per_edit_address));
			return;
		}
		if (personal.managerCardId.equals("")) {
			showAlertDialog(getResources().getString(R.string.per_edit_managercardid));
			return;
		}
		if (personal.managerName.equals("")) {
			showAlertDialog(getResources().getString(R.string.per_edit_managername));
			return;
		}
		if (user.ImgStr.equals("")) {
			showAlertDialog(getResources().getString(R.string.rsv_tip_image));
			return;
		}
		// 发送请求
		new Thread(PerEditThread).start();
	}

	/**
	 * Confirm finishes the activity. This dialog is used both for a finished submission and for
	 * the UserLevel "1" notice.
	 */
	private void showSuccessDialog(String msg) {
		Dialog dialog = null;
		// 对话框构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setMessage(msg);
		// 积极按钮
		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PeopleApply.this.finish();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	// 等待对话框
	private void showProgressDialog(boolean isShow) {
		// Creating the dialog only when none exists means repeated start messages never stack
		// spinners.
		if (isShow) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
				progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
				progressDialog.show();
				// 设置不能取消 点其它地方不消失
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} else {
			// Hiding resets the field to null, so the next start message builds a new dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Both buttons only close the message, so the user stays on the form to correct it.
	 */
	private void showAlertDialog(String msg) {
		Dialog dialog = null;
		// 对话框构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setMessage(msg);
		// 消极按钮
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 积极按钮
		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/********************监听回调**********************/
	@Override
	public void onClick(View v) {
		// One listener serves the activity's buttons and the three popup choices, which are told
		// apart by view id.
		switch (v.getId()) {
			case R.id.IB_back:
				finish();
				break;
			case R.id.TV_edit:
				commitEvent();
				break;
			case R.id.IB_photo:
				// IB_back is used only to get a window to anchor the popup; Gravity.BOTTOM with
				// 0,0 places it against the bottom edge.
				photoWindow.showAtLocation((View) this.findViewById(R.id.IB_back), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.IB_clrPhoto:
				// Restores the plus placeholder and empties the User's image, so commitEvent will
				// then ask for a photo.
				IB_photo.setImageResource(R.mipmap.plus);
				user.resetImage();
				break;
			case R.id.TV_camera:
				// The popup is dismissed after the intent starts, so the choice screen is gone
				// when the result comes back.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 启动相机程序
				startActivityForResult(intent, Value.RESULT_TAKE_PHOTO);
				if (photoWindow.isShowing()) {
					photoWindow.dismiss();
				}
				break;
			case R.id.TV_album:
				Intent it = new Intent();
				it.setType("image/*");
				it.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(it, Value.RESULT_SELECT_PHOTO);
				if (photoWindow.isShowing()) {
					photoWindow.dismiss();
				}
				break;
			case R.id.TV_cancel:
				if (photoWindow.isShowing()) {
					photoWindow.dismiss();
				}
				break;
			default:
				break;
		}
	}
	
	/*******************线程*****************/
	// 查询用户信息
	private Runnable IDInfoThread = new Runnable() {
		// Runs off the main thread. Its only output is a message to IDInfoHandler, with the reply
		// decrypted in place on success.
		@Override
		public void run() {
			LoginToken.init(PeopleApply.this);
			String sourceString = new DataBuild().queryUser(LoginToken.getUserName());
			Message result_msg = WebSE.send(Value.TYPE_QUERY_USER, sourceString);
			// 异常结束
			if (result_msg.what != ErrCode.EC_OK) {
				// Any failure from WebSE.send is folded into EC_ERROR, so the handler sees just
				// two outcomes.
				result_msg.what = ErrCode.EC_ERROR;
				IDInfoHandler.sendMessage(result_msg);
				return;
			} else {
				// The reply body is 3DES-decrypted with Value.DES_PWD before parsing; the handler
				// receives plain text in obj.
				result_msg.obj = ThriceDes.decryptMode(Value.DES_PWD, result_msg.obj.toString());
				result_msg.what = ErrCode.EC_OK;
				IDInfoHandler.sendMessage(result_msg);
			}
		}
	};

	/**
	 * Created in a field initializer, so it binds to the main looper and its view updates run on
	 * the UI thread.
	 */
	private Handler IDInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A failed user query is dropped silently; the form stays empty and no card-info
				// query follows.
				case ErrCode.EC_ERROR:
					break;
				case ErrCode.EC_OK:
					// 解析数据
					DataParse parse = new DataParse();
					// queryUser fills the shared User in place and returns null when the data is
					// good; any other value stops the chain here.
					String result = parse.queryUser(PeopleApply.this, msg.obj.toString(), user);
					// 数据正常
					if (result == null) {
						// 判断账号状态
						if (!user.isVerified) {
							// The verification and level checks are independent, so both dialogs
							// can appear, and the card-info query still starts after them.
							showverAlertDialog(getResources().getString(R.string.rsv_isVerified));
						}
						if (user.UserLevel.equals("1")) {
							showSuccessDialog(getResources().getString(R.string.rsv_islong));
						}
						// This query must follow the user query, because it sends user.IdNumber
						// and user.IdType, which are only set by the parse above.
						new Thread(QueryInfoThread).start();
					}
					break;
				default:
					break;
			}
		}
	};
	
	// 查询人证信息
	private Runnable QueryInfoThread = new Runnable() {
		@Override
		public void run() {
		// THREAD_START has no case in QueryInfoHandler, so this message reaches the default branch
		// and does nothing.
		QueryInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
			IDToken.init(PeopleApply.this);
			LoginToken.init(PeopleApply.this);
			String sourceString = new DataBuild().queryInfo(LoginToken.getUserName(PeopleApply.this),
					user.IdNumber,user.IdType);
			Message result_msg = WebSE.send(Value.TYPE_QUERY_INFO, sourceString);
			// 异常结束
			if (result_msg.what != ErrCode.EC_OK) {
				result_msg.what = ErrCode.EC_ERROR;
				QueryInfoHandler.sendMessage(result_msg);
				return;
			} else {
				result_msg.obj = ThriceDes.decryptMode(Value.DES_PWD, result_msg.obj.toString());
				result_msg.what = ErrCode.EC_OK;
				QueryInfoHandler.sendMessage(result_msg);
			}
		}
	};

	/**
	 * Decides, from the Flag set by queryInfo, whether profession, address and company are locked.
	 */
	private Handler QueryInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Hides a spinner only if one is open; a failed card-info query leaves the form as
				// it is.
				case ErrCode.EC_ERROR:
					showProgressDialog(false);
					break;
				case ErrCode.EC_OK:
					// 解析数据
					DataParse parse = new DataParse();
					parse.queryInfo(PeopleApply.this, msg.obj.toString(), user);
					// showUserInfo runs first so the fields hold their values before being
					// disabled and greyed out.
					if(user.Flag.equals("1")||user.Flag.equals("2")||user.Flag.equals("3")||user.Flag.equals("4")){
						showUserInfo();
						//先显示个人信息，再禁开地址
						ET_Profession.setEnabled(false);
						ET_Profession.setTextColor(getResources().getColor(R.color.silver));
						ET_address.setEnabled(false);
						ET_address.setTextColor(getResources().getColor(R.color.silver));
						companyout_LL.setVisibility(View.VISIBLE);
						ET_company.setEnabled(false);
						ET_company.setTextColor(getResources().getColor(R.color.silver));
						// CompanyType "3" takes the contractor company name and id; any other type
						// takes the regular company. CompanyCode is set to match what is shown.
						if(user.CompanyType.equals("3")){
							ET_company.setText(user.ContractorComName);
							CompanyCode=user.ContractorComNameID;
						}else{
							ET_company.setText(user.Company);
							CompanyCode=user.CompanyID;
						}
					}
					// Runs for every Flag, so for Flag 1 to 4 the fields are filled twice with the
					// same values.
					showUserInfo();
					break;
				default:
					break;
			}
		}
	};
	
	
	
	
	
	// 编辑线程
	private Runnable PerEditThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(PeopleApply.this);
			// Sent before the request so the handler can block the submit text and show the
			// spinner while the call is in progress.
			PerEditHandler.sendEmptyMessage(ErrCode.THREAD_START);
			// Reads personal, user and CompanyCode from this background thread; commitEvent and
			// the query handler have already set them on the main thread.
			String sourceString = new DataBuild().peopleCardCommit(LoginToken.getUserName(), personal,
					user, CompanyCode);
			Message result_msg = WebSE.send(Value.TYPE_PEOPLE_APPLY, sourceString);
			// 异常结束
			if (result_msg.what != ErrCode.EC_OK) {
				result_msg.what = ErrCode.EC_ERROR;
				PerEditHandler.sendMessage(result_msg);
				return;
			}else{
				// A transport success can still be a server rejection. reserveJson returns null
				// for success, or message text, which is then sent as DATA_ERROR.
				String result = ThriceDes.decryptMode(Value.DES_PWD, result_msg.obj.toString());
				String txt = new DataParse().reserveJson(getResources(), result);
				if (txt == null) {
					PerEditHandler.sendEmptyMessage(ErrCode.EC_OK);
				}else {
					result_msg.obj = txt;
					result_msg.what = ErrCode.DATA_ERROR;
					PerEditHandler.sendMessage(result_msg);
				}
				
			}
			
		}
	};

	/**
	 * Drives the submit text and spinner through start, failure and success; every end state makes
	 * the submit text clickable again.
	 */
	private Handler PerEditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Both error kinds show msg.obj as text. For DATA_ERROR it is the message from
				// reserveJson; for EC_ERROR it is whatever WebSE.send put there.
				case ErrCode.DATA_ERROR:
				case ErrCode.EC_ERROR:
					TV_edit.setClickable(true);
					TV_edit.setText(getResources().getString(R.string.commit));
					showProgressDialog(false);
					showAlertDialog(msg.obj.toString());
					break;
				case ErrCode.EC_OK:
					TV_edit.setClickable(true);
					TV_edit.setText(getResources().getString(R.string.commit));
					showProgressDialog(false);
					showSuccessDialog(getResources().getString(R.string.per_success));
					break;
				case ErrCode.THREAD_START:
					// Turning clickable off means taps on the submit text do nothing until a reply
					// message restores it.
					TV_edit.setClickable(false);
					TV_edit.setText(getResources().getString(R.string.committing));
					showProgressDialog(true);
					break;
			}
		}
	};
}
