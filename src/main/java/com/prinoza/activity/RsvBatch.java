/*
 * Collects a group visit booking: the host's name, ID number, company, reason and visit date, plus
 * a list of visitors that child screens add or edit, then submits it to the server. Visitors pass
 * between screens through Global.visitor and the Global.vFlg flag: this screen clears the flag
 * before starting a child, and onActivityResult applies the returned visitor only when the flag
 * comes back true. Submission runs on a worker thread that posts THREAD_START and then an outcome
 * code to ReserveHandler on the main thread. The reserveAble flag links the two, so results that
 * arrive after the screen is destroyed are dropped.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.ViewerAdapter;
import com.prinoza.bean.Record;
import com.prinoza.bean.Visitor;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.util.DateTime;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

//团队临时
public class RsvBatch extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText ET_eeName;
	private EditText ET_eeCardId,ET_eeCompany;
	private Button B_add;
	private TextView TV_commit, TV_eeDate;
	private EditText ET_eeReason;
	private ListView LV_viewers;
	private ImageButton IB_back;
	private ProgressDialog progressDialog;//进度框
	/**
	 * Static, so every instance of this screen shares one booking object; initView replaces it on
	 * each creation, so a new screen starts with no visitors.
	 */
	private static Record record = new Record();
	private Visitor visitor = new Visitor();
	private ViewerAdapter adapter = null;
	/**
	 * Position of the visitor opened for editing, set in onItemClick and read by onActivityResult
	 * to replace or remove that same entry.
	 */
	public static int index = 0;//下标
	/**
	 * True from the start of a submit until its first result is handled; onDestroy sets it false
	 * so a late result neither touches the closed UI nor opens dialogs.
	 */
	private boolean reserveAble = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsv_batch);

		initView();//加载控件

	}

	// 初始化事件*******************************************************************//////
	private void initView() {

		IB_back = (ImageButton) findViewById(R.id.IB_back);
		TV_commit = (TextView) findViewById(R.id.TV_commit);

		ET_eeName = (EditText) findViewById(R.id.ET_eeName);
		ET_eeCardId = (EditText) findViewById(R.id.ET_eeCardId);
		ET_eeCompany= (EditText) findViewById(R.id.ET_eeCompany);
		TV_eeDate = (TextView) findViewById(R.id.TV_eeDate);
		ET_eeReason = (EditText) findViewById(R.id.ET_eeReason);
		LV_viewers = (ListView) findViewById(R.id.LV_viewers);
		B_add = (Button) findViewById(R.id.B_add);

		IB_back.setOnClickListener(this);
		TV_commit.setOnClickListener(this);
		TV_eeDate.setOnClickListener(this);
		B_add.setOnClickListener(this);
		LV_viewers.setOnItemClickListener(this);


		Drawable drawable = this.getResources().getDrawable(R.mipmap.plus_round);
		drawable.setBounds(0, 0, 70, 70);//第一0是距左边距离，第二0是距上边距离，70分别是长宽 
		// Tints the icon with the primary color; SRC_ATOP keeps the icon's shape and replaces only
		// its colors.
		drawable.setColorFilter(this.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
		B_add.setCompoundDrawables(drawable, null, null, null);

		record = new Record();

	}

	// 清空列表
	public void clearList() {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}

	// 设置列表
	private void setListView() {

		// The adapter is built once over record.visitors, and later adds and removes on that list
		// are shown by calling notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ViewerAdapter(this,R.layout.rsv_batch_item, record.visitors);
			LV_viewers.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		ListAdapter listadapter = LV_viewers.getAdapter();
		if (listadapter == null)
			return;
		// Sums the measured height of every row so the list gets a fixed height that shows all
		// rows at once instead of scrolling. For example, three rows of 100 px with a 2 px divider
		// give 300 + 2 × 2 = 304 px.
		int totalHeight = 0;
		for (int i = 0, len = listadapter.getCount(); i < len; i++) {
			View listViewItem = listadapter.getView(i, null, LV_viewers);
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = LV_viewers.getLayoutParams();
		params.height = totalHeight + (LV_viewers.getDividerHeight() * (listadapter.getCount() - 1));
		LV_viewers.setLayoutParams(params);
		LV_viewers.invalidate();

	}

	// 对话框*******************************************************************//////
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.logo_round);
		builder.setTitle(this.getResources().getString(R.string.prompt));
		builder.setMessage(message);
		// Cancel discards the visitor list and leaves the screen, whatever the message.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearList();
				dialog.dismiss();
				RsvBatch.this.finish();
			}
		});
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirm closes the screen only after a successful booking; for validation or
				// server errors the screen stays open so the user can correct the entries.
				if (message.equals(getResources().getString(R.string.rsv_success))) // 提示后留在本页修改
					RsvBatch.this.finish();
			}
		});
		builder.show();
	}

	private void showProgressDialog(boolean show) {
		// Built and shown once per submission, so a second show request while it exists does
		// nothing; hiding dismisses it and drops the reference so the next submit builds a fresh
		// one.
		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.logo_round);
				progressDialog.setTitle(this.getResources().getString(R.string.rsv_committing));
				progressDialog.setMessage(this.getResources().getString(R.string.idVrf_wait));
				progressDialog.show();
			}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	// 响应结果*******************************************************************//////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Dispatches on the result code the child screen set, not on the request code. Each branch
		// acts only when Global.vFlg is true, so a child that returns without setting the flag
		// changes nothing. Edit and delete act at the static index saved when the row was tapped,
		// and edit removes and then inserts so the visitor keeps its position.
		switch (resultCode) {
			case Value.RSV_VISITOR:
				if (Global.vFlg) {
					record.visitors.add(Global.visitor);
					setListView();
				}
				break;
			case Value.RSV_VISITOR_EDIT:
				if (Global.vFlg) {
					record.visitors.remove(index);
					record.visitors.add(index, Global.visitor);
					setListView();
				}
				break;
			case Value.RSV_VISITOR_DELETE:
				if (Global.vFlg) {
					record.visitors.remove(index);
					setListView();
				}
				break;
		}

	}

	// 提交事件*******************************************************************//////
	private void commitEvent() {

		// Copies the host fields into the shared record before validation; the visit date is
		// already stored by the date picker listener.
		record.EE_name = ET_eeName.getText().toString();
		record.EE_cardID = ET_eeCardId.getText().toString();
		record.EE_company = ET_eeCompany.getText().toString();
		record.Reason = ET_eeReason.getText().toString();
		if (!record.checkEE()) {
			showAlertDialog(this.getResources().getString(R.string.rsv_tip_ee));
			return;
		}
		if (record.visitors.size() < 1) {
			showAlertDialog(this.getResources().getString(R.string.rsv_tip_erAdd));
			return;
		}

		if (!WebSE.isNetworkAvailable(this)) {
			showAlertDialog(this.getResources().getString(R.string.no_network));
			return;
		}

		// Set before the thread starts, because the worker returns at once if it is false.
		reserveAble = true;
		new Thread(ReserveThread).start();

	}

	//参观预约成功或失败
	private Handler ReserveHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case ErrCode.EC_OK://提交成功
					if (!reserveAble) break;		// 已离开本页
					// Cleared first so only one outcome per submission reaches the UI.
					reserveAble = false;
					TV_commit.setClickable(true);
					TV_commit.setText(RsvBatch.this.getResources().getString(R.string.commit));
					showProgressDialog(false);
					showAlertDialog(RsvBatch.this.getResources().getString(R.string.rsv_success));
					break;
				case ErrCode.EC_ERROR: //提交失败
				case ErrCode.DATA_ERROR:
					if (!reserveAble) break;
					reserveAble = false;
					TV_commit.setClickable(true);
					TV_commit.setText(RsvBatch.this.getResources().getString(R.string.commit));
					showProgressDialog(false);
					// The text is either the send error forwarded by the worker or the error
					// message returned by the response parser.
					showAlertDialog(message.obj.toString());
					break;
				case ErrCode.THREAD_START: //正在提交
					TV_commit.setClickable(false);
					TV_commit.setText(RsvBatch.this.getResources().getString(R.string.committing));
					showProgressDialog(true);
					break;
			}
		}
	};

	private Runnable ReserveThread = new Runnable() {
		@Override
		public void run() {
			if (!reserveAble) return;
			LoginToken.init(RsvBatch.this);
			// Tells the UI thread to disable the commit button and show the spinner before the
			// network call blocks this thread.
			ReserveHandler.sendEmptyMessage(ErrCode.THREAD_START);
			Message message = WebSE.send(Value.TYPE_RESERVE, new DataBuild().reserveJson(LoginToken.getUserName(), record));
			// Any failed send is relabelled EC_ERROR so the handler shows its text through the
			// failure branch.
			if (message.what != ErrCode.EC_OK) {
				message.what = ErrCode.EC_ERROR;
				ReserveHandler.sendMessage(message);
				return;
			}
			// The response is decrypted with Value.DES_PWD before parsing; the parser returns null
			// on success and an error message otherwise.
			String result = ThriceDes.decryptMode(Value.DES_PWD,message.obj.toString());
			String data = new DataParse().reserveJson(getResources(), result);
			if (data == null) {
				ReserveHandler.sendEmptyMessage(ErrCode.EC_OK);
			} else {
				message.obj = data;
				message.what = ErrCode.DATA_ERROR;
				ReserveHandler.sendMessage(message);
			}
		}
	};

	// 日期事件*******************************************************************//////
	private void dateEvent() {

		DatePickerDialog myDateDialog = new DatePickerDialog(RsvBatch.this, DatePickerDialog.THEME_HOLO_LIGHT,
				dateSetListener, -1, -1, -1);
		DatePicker dp = myDateDialog.getDatePicker();
		// Limits the choice to the days from now to eight days ahead; 1000*60*60*24*8 is
		// 691,200,000 ms, which still fits in an int.
		dp.setMinDate(System.currentTimeMillis());
		dp.setMaxDate(System.currentTimeMillis()+1000*60*60*24*8);
		myDateDialog.show();

	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
							  int dayOfMonth) {
			// DatePicker months are zero based, so one is added to both the stored and the
			// displayed date.
			record. VisitDate= DateTime.YMDtoStr(year,month+1,dayOfMonth);
			TV_eeDate.setText(String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+ dayOfMonth);

		}
	};
	// 列表监听事件*******************************************************************//////
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears the flag and hands the tapped visitor over through Global.visitor, so the edit
		// result is applied only if the child sets the flag again.
		index = position;
		Global.vFlg = false;
		Global.visitor = record.visitors.get(index);
		Intent intent = new Intent(RsvBatch.this, RsvBatchEdit.class);
		startActivityForResult(intent, Value.RSV_VISITOR_EDIT);
	}

	// 按钮监听事件*******************************************************************//////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.IB_back: // 返回按钮/////////////
				clearList();
				finish();
				break;

			case R.id.TV_commit: // 提交按钮//////////
				commitEvent();
				break;
			case R.id.TV_eeDate: //日期控件/////////////
				dateEvent();
				break;
			case R.id.B_add://添加按钮///////////
				// Clearing Global.visitor before launch means the add screen gets no earlier
				// visitor, and clearing the flag means that returning without finishing adds
				// nothing.
				Global.vFlg = false;
				Global.visitor = null;
				Intent intent = new Intent(RsvBatch.this, RsvBatchAdd.class);
				startActivityForResult(intent, Value.RSV_VISITOR);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any in-flight submission result from being shown and clears the shared visitor
		// hand-off so later screens see no stale state.
		reserveAble = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Global.vFlg=false;
		Global.visitor=null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		clearList();
	}
}
