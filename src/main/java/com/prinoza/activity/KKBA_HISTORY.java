/*
 * Lists history entries handed over by intent and shows the detail of a tapped entry in a dialog.
 * initView either shows the result text in TV_tip or fills the list with the entries. A tap stores
 * the entry in rsv, detaches the item listener and starts DetailRecThread. That thread sends the
 * entry's record number through WebSE and passes the reply to DetailRecHandler on the UI thread.
 * The handler either shows an alert or parses into rsv and opens KkbaDetailDialog; each of these
 * paths reattaches the listener, so only one detail request runs at a time.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.KkbaHisAdapter;
import com.prinoza.bean.RsvKkbaHis;
import com.prinoza.dialog.KkbaDetailDialog;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import java.util.List;

public class KKBA_HISTORY extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView LV_hstRecord;
    private TextView TV_tip;

        private ImageButton IB_back;
    private List<RsvKkbaHis> kkbahistorys;
    private String result;
    /**
     * The entry being loaded; the worker reads its RecordNo, and the parse step and the dialog use
     * the same object.
     */
    private RsvKkbaHis rsv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kkba_history);
        initView();
    }

    private void initView(){
        TV_tip = (TextView) findViewById(R.id.TV_tip);

        IB_back = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);

        LV_hstRecord = (ListView) findViewById(R.id.LV_hstRecord);
        LV_hstRecord.setOnItemClickListener(this);

        Intent intent = getIntent();
        // The list arrives as Serializable under Global.KKBAHis, written by KKBAHisRequire as a
        // List<RsvKkbaHis>, which is what this cast expects.
        kkbahistorys = (List<RsvKkbaHis>) intent.getSerializableExtra(Global.KKBAHis);
        result = (String) intent.getSerializableExtra(Global.KKBAHisresult);

        // A non-null result is a message from the parse step and replaces the list view entirely;
        // null means the list is shown.
        if (result != null){
            showErrorView(result);
        } else {
            // 设置可视性与顺序
            TV_tip.setVisibility(View.GONE);
            LV_hstRecord.setVisibility(View.VISIBLE);
            // 设置适配器
            KkbaHisAdapter adapter = new KkbaHisAdapter(this, R.layout.hst_rec_item, kkbahistorys);
            LV_hstRecord.setAdapter(adapter);
        }
    }

    private void showErrorView(String result) {
        TV_tip.setVisibility(View.VISIBLE);
        TV_tip.setText(result);
        LV_hstRecord.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

       // position indexes kkbahistorys directly because the adapter is built over that same list;
       // taps are then disabled until the request ends or its dialog closes.
       rsv  = kkbahistorys.get(position);
            // 设置可点击事件
            setListViewClick(false);
            // 获得预约明细
            new Thread(DetailRecThread).start();


    }

    private Runnable DetailRecThread = new Runnable() {
        @Override
        public void run() {
            LoginToken.init(KKBA_HISTORY.this);
            // 获取Json请求
            String jsonData = new DataBuild().kkbadetailJson(rsv.RecordNo);
            // 通过WebSE向服务器端发送请求
            Message msg = WebSE.send(Value.TYPE_KKBA_HISDETAIL, jsonData);

            // 网络请求失败
            if (msg.what != ErrCode.EC_OK) {
                // Non-OK statuses become EC_ERROR with msg.obj unchanged, so its text is what the
                // alert shows.
                msg.what = ErrCode.EC_ERROR;
                DetailRecHandler.sendMessage(msg);
                return;
            }
            else{
                // The reply string is swapped for the ThriceDes.decryptMode result before parsing
                // on the UI thread.
                String sourcestr = msg.obj.toString();
                String destr = ThriceDes.decryptMode(Value.DES_PWD, sourcestr);
                msg.obj = destr;
                msg.what = ErrCode.EC_OK;
                DetailRecHandler.sendMessage(msg);
            }

        }
    };
    /**
     * Created on the main thread with no Looper given, so its messages are handled on the UI
     * thread.
     */
    Handler DetailRecHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    // The item listener is restored before the alert, so the user can tap an entry
                    // again.
                    setListViewClick(true);
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    // null means success; any other value is an error text to show.
                    String flag = new DataParse().kkbadetailJson(KKBA_HISTORY.this, msg.obj.toString(), rsv);
                    // 解析过程错误
                    if (flag != null) {
                        setListViewClick(true);
                        showAlertDialog(flag);
                        return;
                    }

                    showDetail();
                    break;
                default:
                    break;
            }
        }};
        // 显示预约明细
    private void showDetail() {
        // The dialog gets rsv after kkbadetailJson has worked on it.
        KkbaDetailDialog detailDialog = new KkbaDetailDialog(this,rsv);
        // 将dialog的标题消去，必须位置在show()之前
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 进行dialog的关闭事件监听
        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // On the success path this is the only place that reattaches the listener, so taps
            // stay off while the dialog is open.
            @Override
            public void onDismiss(DialogInterface dialog) {
                setListViewClick(true);
            }
        });
        detailDialog.show();
    }
    // 设置列表是否可点击
    private void setListViewClick(boolean click) {
        // Removing the listener makes taps do nothing while a request or dialog is active; passing
        // true puts this activity back as the listener.
        if (click) {
            LV_hstRecord.setOnItemClickListener(this);
        } else {
            LV_hstRecord.setOnItemClickListener(null);
        }
    }


    // 弹出提示框
    private void showAlertDialog(String detMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.logo_round);
        alertDialog.setTitle(getResources().getString(R.string.prompt));
        alertDialog.setMessage(detMessage);

        alertDialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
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
            default:
                break;
        }
    }
}
