/*
 * Lists the account's vehicles and lets the user pick one, either to hand back to the caller or to
 * open its application detail page. Loading is a two-step chain: onCreate checks the network and
 * starts IDInfoThread. IDInfoHandler parses that thread's decrypted reply on the main thread into
 * the shared user field, then starts QueryVehicleThread using that user's name and ID fields.
 * QueryVehicleHandler parses the vehicle list and installs the adapter, after which onItemClick
 * reads the shared Global.vehicle_id to decide what a tap does. The background threads reach the
 * views only by posting messages to the handlers.
 */
package com.prinoza.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.VehicleAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class CardApply extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView TV_title;
    private TextView TV_tip;
    private TextView TV_edit;
    private Button B_add;
    /**
     * DataParse.queryUser fills this on the main thread, and QueryVehicleThread later reads its
     * FullName, IdNumber and IdType, so the vehicle query must not start before that parse
     * succeeds.
     */
    private User user = new User();
    private ListView LV_vehicles;
    /**
     * Stays null until the vehicle query succeeds; onItemClick indexes into it, and rows to tap
     * exist only once the adapter built from this same list is set.
     */
    private List<Vehicle> vehicles;//获取到的车辆列表
    private Vehicle vehicle;
    private ProgressDialog requirID;

    /**
     * Position of the selected row, with -1 meaning none; a TV_edit click does nothing while it is
     * -1, and the success dialog resets it to -1.
     */
    private int index = -1;
    private Boolean queryAble = false;
    private boolean rgsAble = false;

    VehicleAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_info);
        initView();
        //******************检测是否有网络*******************//
        if(WebSE.isNetworkAvailable(this)){
            new Thread(IDInfoThread).start();
        }else{//没有网络时向用户显示相关提示信息
            TV_tip.setText(getResources().getString(R.string.no_network));
            LV_vehicles.setVisibility(View.GONE);
        }
    }

    /**
     * *方法名：initView;
     * *功能：初始化页面中所有组件;
     */
    private void initView(){
        TV_title = (TextView)findViewById(R.id.TV_title);
        TV_tip = (TextView)findViewById(R.id.TV_tip);
        TV_edit = (TextView)findViewById(R.id.TV_edit);
        LV_vehicles = (ListView)findViewById(R.id.LV_vehicles);
        B_add = (Button)findViewById(R.id.B_add);
        LV_vehicles.setOnItemClickListener(this);

        findViewById(R.id.IB_back).setOnClickListener(this);

        //******************设置添加按钮图标*******************//
        Drawable drawable =getResources().getDrawable(R.mipmap.plus_round);
        drawable.setBounds(0,0, 70,70);
        // SRC_ATOP tints the icon's opaque pixels with the primary color while keeping its shape;
        // the 70 by 70 bounds are needed because setCompoundDrawables draws at the preset bounds.
        drawable.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        B_add.setCompoundDrawables(drawable,null,null,null);
        B_add.setOnClickListener(this);
        TV_edit.setOnClickListener(this);

        B_add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        if(Global.vehicle_id == Value.VEHICLE_SELECT){
            B_add.setVisibility(View.GONE);
            TV_edit.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.TV_title)).setText(getResources().getString(R.string.vehicle_select));
        }

        // Runs after the mode check above whatever its result, so both controls end up hidden and
        // the title is replaced with this text.
        TV_edit.setVisibility(View.GONE);
        B_add.setVisibility(View.GONE);
        TV_title.setText("请选择车辆");
    }


    /**
     * *方法名：showTip;
     * *参数：
     *      text：	代提示的文本；
     *      visible：提示是否可见，如果可见，隐藏列表，反之，显示列表；
     * *功能：展示给用户提示信息；
     */
    private void showTip(String text, Boolean visible){
        // A visible tip hides the list and the reverse, so exactly one of the two is shown; when
        // the tip is hidden the text argument is ignored, which is why a caller can pass null.
        if(visible){
            TV_tip.setVisibility(View.VISIBLE);
            TV_tip.setText(text);
            LV_vehicles.setVisibility(View.GONE);
        }else{
            TV_tip.setVisibility(View.GONE);
            LV_vehicles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * *方法名：showAlertDialog;
     * *功能：弹框提示用户，确定后进入证件注册页面；
     */
    private void showAlertDialog(String text){
        //实例化AlertDialog建造类
        AlertDialog.Builder builder = new AlertDialog.Builder(CardApply.this);
        //图标
        builder.setIcon(R.mipmap.logo_round);
        //标题
        builder.setTitle(getResources().getString(R.string.prompt));
        //message
        builder.setMessage(text);
        //设置取消事件监听
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel closes both the dialog and this screen; confirming opens IDVerification and
            // leaves this screen open beneath it.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        //设置确定事件监听
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent I_register = new Intent(CardApply.this, IDVerification.class);
                startActivity(I_register);
            }
        });
        //不可点击外部
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * *方法名：IDInfoThread;
     * *功能：向服务器请求账户实名信息;
     */
    private Runnable IDInfoThread = new Runnable() {
        @Override
        public void run() {
            // Posted first so the handler shows the inquiring tip while the network call blocks
            // this background thread.
            IDInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            LoginToken.init(CardApply.this);
            String user_ID = LoginToken.getUserName();
            Message msg = WebSE.send(Value.TYPE_QUERY_USER, new DataBuild().queryUser(user_ID));
            // Every non-OK code is collapsed into EC_ERROR, and msg.obj goes through unchanged for
            // the handler to show as text.
            if(msg.what != ErrCode.EC_OK){
                msg.what = ErrCode.EC_ERROR;
                IDInfoHandler.sendMessage(msg);
                return;
            }
            // The reply payload is decrypted with the shared Value.DES_PWD key, and the same
            // Message object is reused to carry the plain text back.
            String info = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.obj = info;
            msg.what = ErrCode.EC_OK;
            IDInfoHandler.sendMessage(msg);
        }
    };
    /**
     * *方法名：IDInfoHandler;
     * *功能：处理账户实名的查询结果，成功后查询车辆信息;
     */
    private Handler IDInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case ErrCode.THREAD_START:
                    showTip(getResources().getString(R.string.inquiring), true);
                    break;
                case ErrCode.EC_ERROR:
                    showTip(msg.obj.toString(), true);
                    break;
                case ErrCode.EC_OK:
                    DataParse dp = new DataParse();
                    // queryUser returns null on success after filling user, or otherwise a message
                    // to display; only the null case moves on to the vehicle query.
                    String userInfo = dp.queryUser(CardApply.this, msg.obj.toString(), user);
                    if(userInfo == null){
                        new Thread(QueryVehicleThread).start();
                    } else {
                        showTip(userInfo, true);
                    }
                    break;
            }
        }
    };
    /**
     * *方法名：QueryVehicleThread;
     * *功能：向服务器请求账户车辆信息;
     */
    private Runnable QueryVehicleThread = new Runnable() {
        @Override
        public void run() {
            // QueryVehicleHandler ignores THREAD_START, so the inquiring tip from the first step
            // stays on screen during this call.
            QueryVehicleHandler.sendEmptyMessage(ErrCode.THREAD_START);
            IDToken.init(CardApply.this);
            // The last two query fields are passed as empty strings; the name, ID number and ID
            // type come from the user parsed in the previous step.
            Message msg = WebSE.send(Value.TYPE_QUERY_VEHICLE,
                    new DataBuild().queryVehicle(LoginToken.getUserName(CardApply.this),
                            user.FullName, user.IdNumber, user.IdType, "", ""));
            if(msg.what != ErrCode.EC_OK){
                msg.what = ErrCode.EC_ERROR;
                QueryVehicleHandler.sendMessage(msg);
                return;
            }
            String info = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
            msg.obj = info;
            msg.what = ErrCode.EC_OK;
            QueryVehicleHandler.sendMessage(msg);
        }
    };
    private Handler QueryVehicleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case ErrCode.THREAD_START:
                    break;
                case ErrCode.EC_ERROR:
                    showTip(msg.obj.toString(), true);
                    break;
                case ErrCode.EC_OK:
                    // The list is rebuilt before parsing; queryVehicle fills it and returns null
                    // on success, or a message to show instead.
                    vehicles = new ArrayList<Vehicle>();
                    DataParse dp = new DataParse();
                    String vehInfo = dp.queryVehicle(getResources(), msg.obj.toString(), vehicles);
                    if(vehInfo != null){
                        showTip(vehInfo, true);
                    }else{
                        showTip(null, false);
                        adapter = new VehicleAdapter(CardApply.this, R.layout.vehicle_info_item, vehicles);
                        // Rows are clickable in single choice mode; onItemClick drives the visible
                        // highlight separately through adapter.setSelectItem.
                        LV_vehicles.setItemsCanFocus(false);
                        LV_vehicles.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        LV_vehicles.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	index = position;
        vehicle = vehicles.get(index);
        // In selection mode the tapped vehicle goes back through Global.vehicle with RESULT_OK,
        // and this screen closes without opening the detail page.
        if(Global.vehicle_id == Value.VEHICLE_SELECT){
            Global.vehicle = vehicle;
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Any other mode is overwritten with 7 before the detail page opens, the same value
        // AllCardApply stores.
        Global.vehicle_id = 7;
        // Highlights the tapped row; notifyDataSetInvalidated makes the list redraw so the
        // highlight appears.
        adapter.setSelectItem(index);
        adapter.notifyDataSetInvalidated();
        Intent intent = new Intent(CardApply.this, CardApplyDetail.class);
        Bundle bundle = new Bundle();
        // The vehicle goes to CardApplyDetail as a Serializable extra under the
        // Global.peocardapply key, with request code 0.
        bundle.putSerializable(Global.peocardapply,vehicle);
        intent.putExtras(bundle);
        startActivityForResult(intent,0);
    }

    /**
     * *方法名：showSuccessDialog;
     * *功能：弹框提示用户，确定后清除列表选中项；
     */
    private void showSuccessDialog(String text){
        //实例化AlertDialog建造者
        AlertDialog.Builder builder = new AlertDialog.Builder(CardApply.this);
        //图标
        builder.setIcon(R.mipmap.logo_round);
        //标题
        builder.setTitle(getResources().getString(R.string.prompt));
        //message
        builder.setMessage(text);
        //设置确定事件监听
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing both the adapter highlight and index keeps them in step, so TV_edit
                // stays inert until another row is tapped.
                adapter.setSelectItem(-1);
                index = -1;
                adapter.notifyDataSetInvalidated();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.IB_back:
                finish();
                break;
            case R.id.B_add:
                // Stores the add mode in the shared field and reuses that same value as the
                // request code for VehicleAdd.
                Global.vehicle_id = Value.VEHICLE_ADD;
                startActivityForResult(new Intent(CardApply.this, VehicleAdd.class), Global.vehicle_id);
                break;
            case R.id.TV_edit:
                // With no row selected, the edit label does nothing.
                if(index == -1){
                    return;
                }
                showSuccessDialog("提交信息成功！");
                break;
        }
    }
}
