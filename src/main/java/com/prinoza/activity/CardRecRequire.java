/*
 * Shows the logged-in user's card records for a date range chosen with two date dialogs. Both ends
 * of the range start at today. The list loads once at start if a network is available, and again
 * after every date pick. Each load runs CardRecThread on a new thread, which sends the user name
 * and both yyyyMMdd dates through WebSE, decrypts the reply and posts it to CardRecHandler. On the
 * main thread the handler either fills the list through RecoveryAdapter or shows a text tip in its
 * place.
 */
package com.prinoza.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.RecoveryAdapter;
import com.prinoza.bean.Record;
import com.prinoza.bean.Recovery;
import com.prinoza.global.ErrCode;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CardRecRequire extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ImageButton IB_back;
	private ListView LV_hstRecord;
	private TextView TV_tip;
	private int index;
	private List<Recovery> records;
	private Calendar calendar = Calendar.getInstance();
	private int year;
	private int month;

	/**
	 * Date the two pickers open on. It is read once at construction and no pick changes it, so
	 * both dialogs open on the day the screen was created.
	 */
	private Calendar calendarTime = Calendar.getInstance();

	private Record rec = new Record();
	private TextView TV_startdate, TV_enddate;
	/**
	 * Milliseconds of the chosen start date, or of screen creation until a start date is picked;
	 * dateendEvent uses it as the earliest selectable end date.
	 */
	private Long time = System.currentTimeMillis();
	Date now = new Date();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat date_Format = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Request dates in compact form, both set to today, so the first load asks for a one-day
	 * range; the pickers overwrite them and the worker thread reads them.
	 */
	String startDate = date_Format.format(now);
	String endDate = date_Format.format(now);

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				// monthOfYear is zero-based, so index 2 with day 7 gives the text Y-3-7; the
				// yyyy-MM-dd pattern still parses the single-digit month and day.
				date = dateFormat.parse(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
				time = date.getTime();
				TV_startdate.setText(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
				// Reformat to the eight-digit request form, which zero-pads, so month 3 day 7 ends
				// in 0307.
				startDate = date_Format.format(time);
				// Every pick starts its own load; the check in CardRecThread drops replies whose
				// dates are no longer current.
				new Thread(CardRecThread).start();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};
	private DatePickerDialog.OnDateSetListener dateSetendListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = dateFormat.parse(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
				long end = date.getTime();		// 结束日期的下限仍为开始日期
				TV_enddate.setText(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
				endDate = date_Format.format(end);
				new Thread(CardRecThread).start();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};

	private Handler CardRecHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responnd;
			DataParse dataParse = new DataParse();
			switch (msg.what) {
				case ErrCode.EC_OK:
					records = new ArrayList<Recovery>();

					// rsvCardJson fills records and returns null on success, or the text to show
					// on failure.
					responnd = dataParse.rsvCardJson(getResources(), msg.obj.toString(),records);
					if (responnd != null) {
						showErrorView(responnd);
					} else {
						TV_tip.setVisibility(View.GONE);
						LV_hstRecord.setVisibility(View.VISIBLE);
						RecoveryAdapter rsvc = new RecoveryAdapter(CardRecRequire.this, R.layout.rsv_card_item, records);
						LV_hstRecord.setAdapter(rsvc);

					}
					break;
				case ErrCode.EC_ERROR: // network error
					showErrorView(msg.obj.toString());
					break;

			}
		}
	};

	private Runnable CardRecThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(CardRecRequire.this);
			DataBuild cardRecRequire = new DataBuild();

			// Copy the dates before sending so the reply can be matched against the range it was
			// requested for.
			String start = startDate, end = endDate;
			Message msg = WebSE.send(Value.TYPE_CARD_REQUIRE, cardRecRequire.CardRecRequireJson(LoginToken.getUserName(), start, end));
			// A later pick changed a date while this request was in flight and started its own
			// thread, so this reply is discarded before it reaches the handler.
			if (!start.equals(startDate) || !end.equals(endDate)) {		// 已另选日期
				return;
			}

			// Any failure code becomes EC_ERROR, the only failure case the handler handles, and
			// msg.obj from WebSE is shown as the error text.
			if (msg.what != ErrCode.EC_OK) {
				msg.what = ErrCode.EC_ERROR;
				CardRecHandler.sendMessage(msg);
				return;
			}
			//解密
			String decryptKey, decryptJson;
			decryptKey = "DES_KEY_PLACEHOLDER";

			// ThriceDes decrypts the reply body with Value.DES_PWD, and the plain JSON replaces
			// msg.obj for the handler to parse.
			decryptJson = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
			msg.obj = decryptJson;

			msg.what = ErrCode.EC_OK;
			CardRecHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_rec_require);

		initView();
		// With no network no request is made and the tip shows the no-network text; a later date
		// pick still starts a load.
		if (WebSE.isNetworkAvailable(this)) {
			new Thread(CardRecThread).start();
		} else {
			showErrorView(getResources().getString(R.string.no_network));
		}

	}

	private void initView() {
		this.IB_back = (ImageButton) findViewById(R.id.IB_back);
		IB_back.setOnClickListener(this);
		TV_tip = (TextView) findViewById(R.id.TV_tip);
		TV_startdate = (TextView) findViewById(R.id.TV_startdate);
		TV_startdate.setOnClickListener(this);
		TV_enddate = (TextView) findViewById(R.id.TV_enddate);
		TV_enddate.setOnClickListener(this);
		TV_startdate.setText(dateFormat.format(now));
		TV_enddate.setText(dateFormat.format(now));
		this.LV_hstRecord = (ListView) findViewById(R.id.LV_hstRecord);

	}

	public void datestartEvent() {
		DatePickerDialog dateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, calendarTime.get(Calendar.YEAR),
				calendarTime.get(Calendar.MONTH), calendarTime.get(Calendar.DAY_OF_MONTH));
		dateDialog.getDatePicker();
		dateDialog.show();
	}


	public void dateendEvent() {
		DatePickerDialog dateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetendListener, calendarTime.get(Calendar.YEAR),
				calendarTime.get(Calendar.MONTH), calendarTime.get(Calendar.DAY_OF_MONTH));
		// The end date cannot be set before the chosen start date, or before the creation day if
		// no start date has been picked yet.
		dateDialog.getDatePicker().setMinDate(time);
		dateDialog.show();
	}

	private void showErrorView(String msg) {
		TV_tip.setVisibility(View.VISIBLE);
		TV_tip.setText(msg);
		LV_hstRecord.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.IB_back:
				finish();
				break;
			case R.id.TV_startdate:
				datestartEvent();
				break;
			case R.id.TV_enddate:
				dateendEvent();
				break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();


	}

	public static Activity mActivity;

}
