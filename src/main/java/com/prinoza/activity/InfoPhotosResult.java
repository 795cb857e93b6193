/*
 * Shows the details of one reservation record passed in by intent, and lets the user open any
 * listed visitor on another screen. onCreate binds the views, reads the Record, then starts
 * DetailRecThread. That thread builds a detail request for the record number, sends it through
 * WebSE and hands the reply to DetailRecHandler on the UI thread. The handler either shows an
 * alert, or lets DataParse work on mRecord and then fills the views and list through setView. Row
 * taps read mRecord.visitors, so they depend on that load having finished.
 */
package com.prinoza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.DetailAdapter;
import com.prinoza.bean.Record;
import com.prinoza.bean.Visitor;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片上传/明细界面
 */
public class InfoPhotosResult extends AppCompatActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView TV_title;
	private ImageButton IB_back;
	
	private TextView TV_recordNo, TV_eeName, TV_eeCompany, TV_reason,
			TV_numOfPeople,TV_numOfCar,TV_reserveDate,TV_status,TV_way;

	private TextView TV_cardId, TV_refuseReason;

	private LinearLayout LL_parent;
	private ListView LV_detail;
	private List<Visitor> visitors ;
	/**
	 * Comes from the starting intent under Global.rec; the worker thread reads its RecordNo, and
	 * the parse step and setView work on this same object.
	 */
	private Record mRecord;
	private Visitor vis = new Visitor();
	public static Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hst_detail);
		initView();
		// The thread must start after initView, because it reads mRecord.RecordNo and mRecord is
		// only read from the intent there.
		new Thread(DetailRecThread).start();
	}
	
	private void initView(){
		/** 预约基本信息 */
		// 预约单号
		TV_recordNo = (TextView) findViewById(R.id.TV_recordNo);
		// 人员总数
		TV_numOfPeople = (TextView) findViewById(R.id.TV_numOfPeople);
				
		// 预约状态
		TV_status = (TextView) findViewById(R.id.TV_status);
		// 车辆总数
		TV_numOfCar = (TextView) findViewById(R.id.TV_numOfCar);
	
		// 预约日期
		TV_reserveDate = (TextView) findViewById(R.id.TV_reserveDate);
		// 被访人
		TV_eeName = (TextView) findViewById(R.id.TV_eeName);
		// 被访公司
		TV_eeCompany = (TextView) findViewById(R.id.TV_eeCompany);
		// 预约事由
		TV_reason = (TextView) findViewById(R.id.TV_reason);
		
		//物品放行方式
		TV_way = (TextView) findViewById(R.id.TV_way);
		// 预约明细
		LV_detail = (ListView) findViewById(R.id.LV_detail);
		LL_parent = (LinearLayout) findViewById(R.id.LL_parent);	
		
		/** 导航栏初始化 */
		TV_title = (TextView) findViewById(R.id.TV_title);
		TV_title.setText("预约明细");
		IB_back = (ImageButton) findViewById(R.id.IB_back);
		IB_back.setOnClickListener(this);
		LV_detail.setOnItemClickListener(this);
		Drawable drawable = getResources().getDrawable(R.mipmap.return_down_white);
		drawable.setBounds(0, 0, 40, 40);
		
		Intent intent = getIntent();
		mRecord = (Record) intent.getSerializableExtra(Global.rec);
	}
	/** 设置控件信息 */
	private void setView() {
		// Runs only after a parse that returned null; the adapter gets the very list that
		// onItemClick later indexes, so a row position maps straight to a visitor.
		TV_recordNo.setText(mRecord.RecordNo);
		TV_numOfPeople.setText(mRecord.NumOfPeople);
		TV_numOfCar.setText(mRecord.NumOfCar);
		TV_reserveDate.setText(mRecord.VisitDate);
		TV_eeName.setText(mRecord.EE_name);
		TV_eeCompany.setText(mRecord.EE_company);
		TV_reason.setText(mRecord.Reason);
		TV_way.setText(mRecord.Way);
		DetailAdapter mAdapter = new DetailAdapter(this,R.layout.hst_detail_item, mRecord.visitors);
        LV_detail.setAdapter(mAdapter);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The new list is replaced on the next line; position is the tapped row in an adapter
		// built over mRecord.visitors, so the same index picks the visitor here.
		visitors = new ArrayList<Visitor>();
		visitors = mRecord.visitors;
		vis = visitors.get(position);
		Intent intent = new Intent(InfoPhotosResult.this, InfoPhotoReCommit.class);  
		Bundle bundle=new Bundle();
		// The visitor goes in a Bundle as Serializable under Global.vis, and the record number
		// goes alongside under Global.recNo for InfoPhotoReCommit.
		bundle.putSerializable(Global.vis, vis);
		intent.putExtra(Global.recNo, mRecord.RecordNo);
		intent.putExtras(bundle);
		startActivity(intent);
	
	}
	// 弹出提示框
	private void showAlertDialog(String detMessage) {
		// Both buttons only dismiss, so the dialog just informs and triggers nothing further.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.mipmap.logo_round);
		alertDialog.setTitle(getResources().getString(R.string.prompt));
		alertDialog.setMessage(detMessage);

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	// 根据预约单号进行网络请求
	private Runnable DetailRecThread = new Runnable() {
		@Override
		public void run() {
			LoginToken.init(InfoPhotosResult.this);
			String user = LoginToken.getUserName();
			// 获取Json请求
			String jsonData = new DataBuild().detailJson(user, mRecord.RecordNo);
			// 通过WebSE向服务器端发送请求
			Message msg = WebSE.send(Value.TYPE_QUERY_DETAIL, jsonData);

			// 网络请求失败
			if (msg.what != ErrCode.EC_OK) {
				// Any status other than EC_OK is folded into EC_ERROR and msg.obj is left as WebSE
				// set it, because the handler shows its text in the alert.
				msg.what = ErrCode.EC_ERROR;
				DetailRecHandler.sendMessage(msg);
				return;
			}
			else{
				// On success the raw reply in msg.obj is replaced by the string from
				// ThriceDes.decryptMode with Value.DES_PWD before the handler parses it.
				String sourcestr = msg.obj.toString();
				String destr = ThriceDes.decryptMode(Value.DES_PWD, sourcestr);
				msg.obj = destr;
				msg.what = ErrCode.EC_OK;
				DetailRecHandler.sendMessage(msg);
			}		
			
		}
	};
	/**
	 * Created on the main thread during activity construction with no Looper given, so it binds to
	 * the main looper and handleMessage runs where dialogs and views may be touched.
	 */
	private Handler DetailRecHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ErrCode.EC_ERROR:
				showAlertDialog(msg.obj.toString());
				break;
			case ErrCode.EC_OK:
				// A non-null return is an error text shown to the user; null means success, after
				// which setView shows what mRecord holds.
				String flag = new DataParse().detailJson(InfoPhotosResult.this, msg.obj.toString(), mRecord);
				// 解析过程错误
				if (flag != null) {				
					showAlertDialog(flag);
					return;
				}else
	
				setView();
	
				break;
			default:
				break;
			}
		}	
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IB_back:
			finish();
			break;
	
		default:
			break;
		}
	}

}
