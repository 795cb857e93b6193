/*
 * Collects an ID number and a start and end date, queries the history for them and opens
 * KKBA_HISTORY with the outcome. Two date pickers keep startDate and endDate in step with their
 * labels, and the start pick also stores its time so the end picker cannot go earlier. commitEvent
 * checks the ID, copies the values into history and starts RecordThread. That thread sends the
 * request through WebSE and passes the reply to RecordHandler on the UI thread, which parses it
 * into a list and forwards the list and any parse message by intent.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RsvKkbaHis;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.util.DateTime;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史记录查询界面
 */
public class KKBAHisRequire extends AppCompatActivity implements View.OnClickListener {
	private TextView TV_commit, TV_eeDate, TV_endDate;
	private EditText ET_idNum;
	/**
	 * Hold the dates sent with the request; initView sets both to today in yyyyMMdd form, and the
	 * pickers later replace them with DateTime.YMDtoStr output.
	 */
	String startDate = "";
	String endDate = "";
	RsvKkbaHis history = new RsvKkbaHis();
	/**
	 * Milliseconds of the chosen start day, or of activity creation until a start date is picked;
	 * used as the lower bound in dateendEvent.
	 */
	private Long time = System.currentTimeMillis();
	/**
	 * Captured once, so both pickers open on the creation day rather than on the last chosen date.
	 */
	private Calendar now = Calendar.getInstance();
	private List<RsvKkbaHis> kkbahistorys;
	private String result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kkba_his_require);
		initView();
	}

	private void initView() {
		TV_commit = (TextView) findViewById(R.id.TV_commit);
		TV_commit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    TV_commit.setOnClickListener(this);
		TV_eeDate = (TextView) findViewById(R.id.TV_eeDate);
		TV_endDate = (TextView) findViewById(R.id.TV_endDate);
		ET_idNum = (EditText) findViewById(R.id.ET_idNum);
		TV_eeDate.setOnClickListener(this);
		TV_endDate.setOnClickListener(this);
		findViewById(R.id.IB_back).setOnClickListener(this);

		// The labels use yyyy-MM-dd while the request values use yyyyMMdd, both formatted from the
		// same Date.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
		startDate = format1.format(date);
		endDate = format1.format(date);
		TV_eeDate.setText(format.format(date));
		TV_endDate.setText(format.format(date));
	}


	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startDate="";
			// DatePicker months are zero-based, so monthOfYear 0 becomes month 1 for both the
			// stored string and the label. The label is not zero-padded, e.g. day 5 of month 3
			// shows as year-3-5, and the yyyy-MM-dd pattern still parses such text.
			int monthNow = monthOfYear + 1 ;
			startDate=DateTime.YMDtoStr(year, monthOfYear + 1, dayOfMonth);
			TV_eeDate.setText("");
			TV_eeDate.setText(year+"-"+monthNow+"-"+dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsed at local midnight of the chosen day; if parsing fails, time keeps its
				// previous value.
				Date date = sdf.parse(year+"-"+monthNow+"-"+dayOfMonth);
				time = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};
	private DatePickerDialog.OnDateSetListener dateSetendListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			TV_endDate.setText("");
			TV_endDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			endDate="";
			// Unlike the start listener, this does not touch time, so the end date never limits
			// the start picker.
			endDate=DateTime.YMDtoStr(year, monthOfYear + 1, dayOfMonth);

		}
	};


	public void datestartEvent(){
		DatePickerDialog dateStartDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		DatePicker picker = dateStartDialog.getDatePicker();
		new Date();
		dateStartDialog.show();
	}
	public void dateendEvent(){
		DatePickerDialog dateEndDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetendListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		DatePicker picker = dateEndDialog.getDatePicker();
		// The minimum is one second before time so that the start day itself stays selectable as
		// the end date.
		picker.setMinDate(time - (long)1000 * 1);//设置最小时间

		dateEndDialog.show();

	}


	/**
	 * Only an empty ID number stops the request, with an alert; the two dates are not compared
	 * here.
	 */
	public void commitEvent() {
		history.StartDate=startDate;
		history.EndDate=endDate;
		history.IDNumber=ET_idNum.getText().toString();

		if (history.IDNumber.length() == 0) {
			showAlertDialog(getResources().getString(R.string.kkba_tip_id));
			return;
		}

		// The request runs off the UI thread; RecordThread reads history.IDNumber and the date
		// fields when it runs.
		new Thread(RecordThread).start();
	}

	// 弹出提示框
	private void showAlertDialog(String message) {
		AlertDialog.Builder previewDialog = new AlertDialog.Builder(this);

		previewDialog.setIcon(R.mipmap.logo_round);
		previewDialog.setTitle(getResources().getString(R.string.prompt));
		previewDialog.setMessage(message);
		previewDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		previewDialog.show();
	}



	// 发送历史记录查询请求
	private Runnable RecordThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(KKBAHisRequire.this);
			// 当前登录帐号
			String user = LoginToken.getUserName();
			// 获取要发送的Json字符串
			String jsonData = new DataBuild().KKBAJson(user, history.IDNumber, startDate, endDate);
			// 通过WebSE向服务器端发送请求
			Message msg = WebSE.send(Value.TYPE_KKBA_HISTORY, jsonData);
			// 网络请求失败
			if (msg.what != ErrCode.EC_OK) {
				// Any non-OK status becomes EC_ERROR with msg.obj untouched, so the handler shows
				// WebSE's text as the alert.
				msg.what = ErrCode.EC_ERROR;
				RecordHandler.sendMessage(msg);
				return;
			}
			else{
				// The reply string is replaced by what ThriceDes.decryptMode returns for
				// Value.DES_PWD before it goes to the handler.
				String sourcestr = msg.obj.toString();
				String destr = ThriceDes.decryptMode(Value.DES_PWD, sourcestr);
				msg.obj = destr;
				msg.what = ErrCode.EC_OK;
				RecordHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * Created during construction on the main thread, so it binds to the main looper and dialogs
	 * and startActivity run on the UI thread.
	 */
	private Handler RecordHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ErrCode.EC_ERROR:
					showAlertDialog(msg.obj.toString());
					break;

				case ErrCode.EC_OK:
					// The fresh list is filled by KKBAHisJson, whose return value is passed on as
					// the result text; KKBA_HISTORY shows that text in place of the list when it
					// is non-null.
					kkbahistorys = new ArrayList<RsvKkbaHis>();
					result = new DataParse().KKBAHisJson(getResources(), msg.obj.toString(), kkbahistorys);
					Intent intent = new Intent(KKBAHisRequire.this, KKBA_HISTORY.class);
					// The list is sent as Serializable under Global.KKBAHis; KKBA_HISTORY casts it
					// back to List<RsvKkbaHis>.
					intent.putExtra(Global.KKBAHis, (Serializable) kkbahistorys);
					intent.putExtra(Global.KKBAHisresult, result);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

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

			case R.id.TV_commit:// 提交查询
				commitEvent();
				break;
			case R.id.TV_eeDate:
				datestartEvent();
				break;
			case R.id.TV_endDate:
				dateendEvent();
				break;

			default:
				break;
		}

	}
}
