/*
 * Builds one visitor for a group booking, with personal details, an optional face photo and an
 * optional vehicle, and returns it to the caller. A camera photo is scaled, encoded as Base64 into
 * Global.base64 and uploaded on a worker thread, and PhotoHandler applies the outcome on the main
 * thread; the image is stored in the visitor only on success. On finish the visitor is validated,
 * then placed in Global.visitor with Global.vFlg set true and result code RSV_VISITOR, which the
 * booking screen checks before adding it.
 */
package com.prinoza.activity;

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

//visitorInfo
public class RsvBatchAdd extends AppCompatActivity implements View.OnClickListener {



	private EditText ET_erName,ET_erCompany, ET_erPhone, ET_erIdNum, ET_plate, ET_engineNo;
	private Spinner S_gender, S_erIdType,S_plateColor;

	private TextView TV_finish;
	private ImageButton IB_photo, IB_delete, IB_expand;
	private ProgressDialog progressDialog;// 进度框
	private LinearLayout LL_photo, LL_car, LL_drive;
	private RadioGroup RG_isCollect, RG_isCar;
	/**
	 * Reset in onCreate; the radio listener writes isCollect and isCar as the user changes them,
	 * and finishEvent adds the text fields on top.
	 */
	private Visitor visitor = new Visitor();
	private Button B_add;//车辆添加按钮
	/**
	 * Thumbnail from the last capture, kept so that setImage can store and show it after the
	 * upload succeeds.
	 */
	private Bitmap bitmap;//bitmap图片


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsv_batch_add);
		visitor.reset();
		initView();
	}

	private void initView() {

		// This screen only adds visitors, so the layout's delete button is hidden.
		findViewById(R.id.B_delete).setVisibility(View.GONE);

		TV_finish = (TextView) findViewById(R.id.TV_finish);

		ET_erName = (EditText) findViewById(R.id.ET_erName);
		ET_erPhone = (EditText) findViewById(R.id.ET_erPhone);
		ET_erCompany = (EditText) findViewById(R.id.ET_erCompany);
		ET_erIdNum = (EditText) findViewById(R.id.ET_erIdNum);

		S_erIdType = (Spinner) findViewById(R.id.S_erIdType);
		S_gender = (Spinner) findViewById(R.id.S_gender);

		LL_photo = (LinearLayout) findViewById(R.id.LL_photo);
		IB_photo = (ImageButton) findViewById(R.id.IB_photo);
		IB_delete = (ImageButton) findViewById(R.id.IB_delete);
		IB_expand = (ImageButton) findViewById(R.id.IB_expand);

		RG_isCollect = (RadioGroup) findViewById(R.id.RG_isCollect);
		RG_isCar = (RadioGroup) findViewById(R.id.RG_isCar);
		LL_car = (LinearLayout) findViewById(R.id.LL_car);
		LL_drive = (LinearLayout) findViewById(R.id.LL_drive);

		S_plateColor = (Spinner) findViewById(R.id.S_plateColor);

		ET_plate = (EditText) findViewById(R.id.ET_plate);
		ET_engineNo = (EditText) findViewById(R.id.ET_engineNo);

		findViewById(R.id.IB_back).setOnClickListener(this);
		TV_finish.setOnClickListener(this);
		IB_photo.setOnClickListener(this);
		IB_delete.setOnClickListener(this);

		RG_isCollect.setOnCheckedChangeListener(radioGroupListener);
		RG_isCar.setOnCheckedChangeListener(radioGroupListener);
		// The listener ignores checkedId and reads the group's checked button, so calling it with
		// 0 applies the layout's default choices to the visitor and to panel visibility before any
		// tap.
		radioGroupListener.onCheckedChanged(RG_isCollect, 0);//按当前选中项初始化
		radioGroupListener.onCheckedChanged(RG_isCar, 0);//按当前选中项初始化

		TV_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线


		B_add = (Button) findViewById(R.id.B_add);

		Drawable drawable = this.getResources().getDrawable(R.mipmap.next_right);
		drawable.setBounds(0, 0, 70, 70);//第一0是距左边距离，第二0是距上边距离，70分别是长宽
		drawable.setColorFilter(this.getResources().getColor(R.color.main_bottom_blue), PorterDuff.Mode.SRC_ATOP);
		B_add.setCompoundDrawables(null, null, drawable, null);
		B_add.setOnClickListener(this);//添加按钮监听
	}

	// 对话框*******************************************************************//////
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(this.getResources().getString(R.string.prompt));
		builder.setMessage(message);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}


	// 完成事件**************************************************************/////////////
	private void finishEvent() {

		visitor.Name = ET_erName.getText().toString();
		visitor.Phone = ET_erPhone.getText().toString();
		visitor.Company = ET_erCompany.getText().toString();
		visitor.setIdType(S_erIdType.getSelectedItemId());
		visitor.IdNumber = ET_erIdNum.getText().toString();
		// Spinner positions start at 0 while the stored gender code starts at 1, so position 0
		// becomes 1.
		visitor.GenderIn = (int) S_gender.getSelectedItemId() + 1;
		visitor.setGender(visitor.GenderIn);

		if (!visitor.checkER()) {
			showAlertDialog(this.getResources().getString(R.string.rsv_tip_er));
			return;
		}

		if (!visitor.checkImage()) {
			showAlertDialog(this.getResources().getString(R.string.rsv_tip_image));
			return;
		}

		// Plate and color are read from the form only for the take choice; for the drive choice
		// these fields are disabled and filled from the vehicle picked in the selection screen.
		if (visitor.isCar == Value.RSV_TAKE) {
			visitor.vehicle.setPlateColor(S_plateColor.getSelectedItemId());
			visitor.vehicle.Plate = ET_plate.getText().toString();
		}
		if (!visitor.checkVehicle()) {
			showAlertDialog(this.getResources().getString(R.string.rsv_tip_car));
			return;
		}

		// Global.visitor receives this object itself, and the true flag tells the booking screen
		// to accept it; both are set before setResult and finish.
		Global.visitor = visitor;//global(共享)
		Global.vFlg = true;//Visitor detail
		setResult(Value.RSV_VISITOR, new Intent());
		finish();

	}

	// 单选事件*******************************************************************//////
	private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// One listener serves both radio groups, and the cases are told apart by button id,
			// not by group.
			switch (group.getCheckedRadioButtonId()) {
				case R.id.RB_collect:
					visitor.isCollect = true;
					LL_photo.setVisibility(View.VISIBLE);
					break;
				case R.id.RB_noCollect:
					visitor.isCollect = false;
					LL_photo.setVisibility(View.GONE);
					break;
				case R.id.RB_drive:
					visitor.isCar = Value.RSV_DRIVE;
					LL_car.setVisibility(View.VISIBLE);
					LL_drive.setVisibility(View.VISIBLE);

					// Driving fills plate, color and engine number from a selected vehicle, so the
					// fields are disabled and greyed to block manual edits.
					S_plateColor.setEnabled(false);
					ET_plate.setEnabled(false);
					ET_engineNo.setEnabled(false);
					ET_plate.setTextColor(getResources().getColor(R.color.dimGray));
					ET_engineNo.setTextColor(getResources().getColor(R.color.dimGray));

					break;
				case R.id.RB_take:
					visitor.isCar = Value.RSV_TAKE;
					LL_car.setVisibility(View.VISIBLE);
					LL_drive.setVisibility(View.GONE);

					// Riding allows typing the plate and picking its color; the engine number
					// stays disabled.
					S_plateColor.setEnabled(true);
					ET_plate.setEnabled(true);
					ET_plate.setTextColor(getResources().getColor(R.color.textColor));

					break;
				case R.id.RB_noCar:
					visitor.isCar = Value.RSV_NO_CAR;
					LL_car.setVisibility(View.GONE);
					break;
			}
		}
	};

	public void setImage(){

		// Called only after a successful upload, pairing the uploaded Base64 text with the bitmap
		// it was made from.
		visitor.setImage(Global.base64, bitmap);
		IB_photo.setImageBitmap(bitmap);

	}

	private Runnable PhotoThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(RsvBatchAdd.this);

			// Shows the upload spinner on the main thread before the blocking request.
			PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);

			Message message = FaceRecognition.http();

			// The request's Message is forwarded unchanged, so its what code picks the branch in
			// PhotoHandler.
			PhotoHandler.sendMessage(message);
		}
	};

	private void showPhotoDialog(boolean show) {
		if (show) {
			// Built once and reused: hiding keeps the instance so the next upload only shows it
			// again, and onDestroy dismisses it for good.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(this.getResources().getString(R.string.rsv_photocommitting));
				progressDialog.setMessage(this.getResources().getString(R.string.idVrf_wait));
			}
			progressDialog.show();
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
		}
	}

	//照片上传成功或失败
	private Handler PhotoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Results that arrive after the screen starts finishing are ignored, so no dialog
			// opens over a closing activity.
			if (isFinishing()) {					// 已离开本页
				return;
			}
			switch (message.what) {
				case ErrCode.EC_OK://提交成功
					showPhotoDialog(false);
					showAlertDialog(RsvBatchAdd.this.getResources().getString(R.string.rsv_photosuccess));
					setImage();
					break;
				case ErrCode.EC_ERROR:
					showPhotoDialog(false);
					showAlertDialog(RsvBatchAdd.this.getResources().getString(R.string.rsv_photoerror));
					break;
				case ErrCode.SERVICE_FAIL:
					showPhotoDialog(false);
					showAlertDialog(RsvBatchAdd.this.getResources().getString(R.string.rsv_photofail));
					break;
				case ErrCode.THREAD_START: //正在提交
					showPhotoDialog(true);
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Unlike the booking screen, this dispatch checks RESULT_OK and then switches on the
		// request code.
		if (resultCode == RESULT_OK) {
			switch ( requestCode) {
				case Value.RESULT_TAKE_PHOTO:
					// With no output file given, the camera returns only a small thumbnail Bitmap
					// in the "data" extra.
					Bundle bundle = intent.getExtras();
					bitmap = bundle.getParcelable("data");
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The thumbnail is scaled with targets 150 and 170 before encoding; PNG is
						// lossless, so the quality value 10 does not change the output.
						ZoomBitmap.zoomImage(bitmap, 150.0, 170.0).compress(Bitmap.CompressFormat.PNG, 10, baos);
						baos.close();
						byte[] photobyte = baos.toByteArray();
						// The encoded text is published through Global.base64 for the upload
						// thread and, after success, for setImage.
						Global.base64 = Base64.encodeToString(photobyte, 0, photobyte.length,
								Base64.DEFAULT);
						// The upload runs off the main thread; an exception during scaling or
						// encoding is printed and no upload starts.
						new Thread(PhotoThread).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case Value.VEHICLE_SELECT:
					// Global.vehicle is cleared before the picker opens, so it is non-null here
					// only if a vehicle was chosen.
					if (Global.vehicle != null) {
						visitor.vehicle = Global.vehicle;
						ET_plate.setText(visitor.vehicle.Plate);
						ET_engineNo.setText(visitor.vehicle.Engine);
						// The stored plate color code starts at 1 and spinner positions start at
						// 0, so code "1" selects position 0.
						S_plateColor.setSelection(Integer.parseInt(visitor.vehicle.PlateColor)-1);
					}
					break;

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.IB_back:
				finish();
				break;
			case R.id.IB_photo:
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, Value.RESULT_TAKE_PHOTO);
				break;
			case R.id.IB_delete:
				// Removing the photo restores the placeholder icon and clears the image data from
				// the visitor.
				IB_photo.setImageResource(R.mipmap.plus);
				visitor.resetImage();
				break;
			case R.id.TV_finish:
				finishEvent();
				break;
			case R.id.B_add:
				// Clearing Global.vehicle first means a stale selection is never applied if the
				// picker returns without a choice.
				Global.vehicle_id = Value.VEHICLE_SELECT;
				Global.vehicle = null;
				Intent intent_car = new Intent(RsvBatchAdd.this, VehicleInfo.class);
				startActivityForResult(intent_car, Value.VEHICLE_SELECT);
				break;
		}
	}

}
