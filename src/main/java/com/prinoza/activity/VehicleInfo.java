/*
 * Lists the logged-in user's vehicles. Depending on the mode held in Global.vehicle_id, it serves
 * either as a picker or as an entry point to view, update or add vehicles. Loading is a two-step
 * chain: IDInfoThread fetches the user's identity record, and IDInfoHandler parses it into user
 * and only then starts QueryVehicleThread. That thread queries vehicles with the user's name and
 * ID, and QueryVehicleHandler fills the list. Both handlers run on the main thread and report
 * through showTip, which switches between the tip text and the list. onResume rebuilds the layout
 * and restarts the whole chain, so returning from a child screen reloads the list.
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

public class VehicleInfo extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView TV_tip, TV_edit;
    private ListView LV_vehicles;
    private Button B_add;
    /**
     * Rebuilt on each successful vehicle query and null until the first one. Code that uses it
     * runs only after the list has been populated.
     */
    VehicleAdapter adapter;
    /**
     * Filled in place by DataParse.queryUser. Its name and ID fields feed the vehicle query.
     */
    private User user = new User();
    private List<Vehicle> vehicles;
    private Vehicle vehicle;
    /**
     * Position of the selected row, or -1 when none is selected. TV_edit acts only once a row has
     * been chosen.
     */
    private int index = -1;
    private Boolean queryAble = false;
    private boolean rgsAble = false;
    private ProgressDialog requirID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_info);
        initView();

        if (!WebSE.isNetworkAvailable(this)) {
            TV_tip.setText(getResources().getString(R.string.no_network));
            LV_vehicles.setVisibility(View.GONE);
        } else {
            new Thread(IDInfoThread).start();
        }

    }

    private Runnable IDInfoThread = new Runnable() {

        @Override
        public void run() {
            // Shows the inquiring tip before the request, so the list stays hidden while loading.
            IDInfoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            LoginToken.init(VehicleInfo.this);
            Message msg = WebSE.send(Value.TYPE_QUERY_USER, new DataBuild().queryUser(LoginToken.getUserName()));
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                IDInfoHandler.sendMessage(msg);

            } else {
                String data = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.obj = data;

                msg.what = ErrCode.EC_OK;
                IDInfoHandler.sendMessage(msg);
            }
        }
    };
    private Handler IDInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:

                    showTip(msg.obj.toString(), true);

                    break;
                case ErrCode.EC_OK:

                    // queryUser fills user and returns null on success. Only then is the vehicle
                    // query started, because that query needs user's name and ID fields.
                    String errorMsg = new DataParse().queryUser(VehicleInfo.this, msg.obj.toString(), user);
                    if (errorMsg == null) {
                        new Thread(QueryVehicleThread).start();
                    } else {
                        showTip(errorMsg, true);
                    }
                    break;
                case ErrCode.THREAD_START:
                    showTip(getResources().getString(R.string.inquiring), true);
                    break;
            }

        }

    };


    private void initView() {
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        TV_edit = (TextView) findViewById(R.id.TV_edit);
        LV_vehicles = (ListView) findViewById(R.id.LV_vehicles);
        B_add = (Button) findViewById(R.id.B_add);
        LV_vehicles.setOnItemClickListener(this);
        findViewById(R.id.IB_back).setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.mipmap.plus_round);
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so the icon
        // is given a fixed 70 by 70 pixel box.
        drawable.setBounds(0, 0, 70, 70);//依次为左、上、右、下边界
        // SRC_ATOP tints the icon's opaque pixels with the primary colour while keeping its
        // transparent areas.
        drawable.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        B_add.setCompoundDrawables(drawable, null, null, null);
        B_add.setOnClickListener(this);
        TV_edit.setOnClickListener(this);
        B_add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // In select mode, adding and editing are hidden and the title changes, so the list is used
        // only to pick a vehicle.
        if (Global.vehicle_id == Value.VEHICLE_SELECT) {
            B_add.setVisibility(View.GONE);
            TV_edit.setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.TV_title)).setText(getResources().getString(R.string.vehicle_select));
        }
        // Hidden in every mode, whichever way the branch above went.
        TV_edit.setVisibility(View.GONE);//隐藏编辑按钮
    }

    private Runnable QueryVehicleThread = new Runnable() {
        public void run() {
            // IDToken is initialised here, while LoginToken.getUserName is given the context
            // directly.
            IDToken.init(VehicleInfo.this);
            Message msg = WebSE.send(Value.TYPE_QUERY_VEHICLE, new DataBuild().queryVehicle(
                    LoginToken.getUserName(VehicleInfo.this), user.FullName,
                    user.IdNumber, user.IdType, "",""));
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                QueryVehicleHandler.sendMessage(msg);
            } else {
                String data = ThriceDes.decryptMode(Value.DES_PWD,
                        msg.obj.toString());
                msg.obj = data;
                msg.what = ErrCode.EC_OK;
                QueryVehicleHandler.sendMessage(msg);
            }
        }
    };
    private Handler QueryVehicleHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ErrCode.EC_OK:
                    vehicles = new ArrayList<Vehicle>();
                    // Parses into a fresh list. A null return means success; otherwise the error
                    // text is shown in place of the list.
                    String errorNotice = new DataParse().queryVehicle(
                            getResources(), msg.obj.toString(), vehicles);
                    if (errorNotice != null) {
                        showTip(errorNotice, true);

                    } else {
                        // With flag false, showTip ignores the text and just shows the list.
                        showTip(null, false);
                        adapter = new VehicleAdapter(VehicleInfo.this, R.layout.vehicle_info_item, vehicles);
                        LV_vehicles.setItemsCanFocus(false);
                        // Single-choice mode, together with the adapter's setSelectItem, keeps one
                        // row highlighted at a time.
                        LV_vehicles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        LV_vehicles.setAdapter(adapter);
                    }
                    break;
                case ErrCode.EC_ERROR:
                    showTip(msg.obj.toString(), true);
                    break;
            }
        }
    };

    /**
     * flag true shows the text and hides the list. flag false hides the tip and shows the list,
     * ignoring tip.
     */
    private void showTip(String tip, Boolean flag) {
        if (flag) {
            TV_tip.setVisibility(View.VISIBLE);
            TV_tip.setText(tip);
            LV_vehicles.setVisibility(View.GONE);
        } else {
            TV_tip.setVisibility(View.GONE);
            LV_vehicles.setVisibility(View.VISIBLE);
        }
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VehicleInfo.this.finish();
                    }
                });
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(VehicleInfo.this,
                                IDVerification.class);
                        VehicleInfo.this.startActivity(intent);
                    }
                });
        // Not cancelable, so the user must choose between leaving this screen (cancel) and opening
        // IDVerification (confirm).
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes vehicles directly, because the adapter was built from this same list.
        index = position;
        vehicle = vehicles.get(index);
        // Select mode hands the chosen vehicle back through Global.vehicle with RESULT_OK and
        // closes the screen.
        if (Global.vehicle_id == Value.VEHICLE_SELECT) {
            Global.vehicle = vehicle;
            setResult(RESULT_OK);
            finish();
        } else {
            // Otherwise the mode switches to update, the row is highlighted, and VehicleDetail
            // opens with the vehicle as a Serializable extra. The mode value also serves as the
            // request code.
            Global.vehicle_id = Value.VEHICLE_UPDATE;
            Global.vehicle = vehicle;

            adapter.setSelectItem(index);
            adapter.notifyDataSetInvalidated();
            Intent intent = new Intent(VehicleInfo.this, VehicleDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Global.vehicledetail, vehicle);
            intent.putExtras(bundle);
            startActivityForResult(intent, Global.vehicle_id);
        }
    }

    private void showSuccessDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the acknowledgement, the highlight and index are reset to -1 so no
                        // row counts as selected.
                        adapter.setSelectItem(-1);
                        index = -1;
                        adapter.notifyDataSetInvalidated();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-inflating replaces every view, so initView must run again to rebind the fields and
        // listeners. onResume also follows onCreate on first start, so that launch begins the
        // query chain from both methods.
        setContentView(R.layout.vehicle_info);
        initView();
        if (!WebSE.isNetworkAvailable(VehicleInfo.this)) {
            TV_tip.setText(getResources().getString(R.string.no_network));
            LV_vehicles.setVisibility(View.GONE);
        } else {
            new Thread(IDInfoThread).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_edit:
                if (index != -1) {
                    showSuccessDialog("提交信息成功！");
                }
                break;
            case R.id.IB_back:
                finish();
                break;
            case R.id.B_add:
                // The add mode is set before VehicleAdd starts, and the same value is passed as
                // the request code.
                Global.vehicle_id = Value.VEHICLE_ADD;
                Intent intent = new Intent(VehicleInfo.this, VehicleAdd.class);
                startActivityForResult(intent, Value.VEHICLE_ADD);
                break;
            default:
                break;
        }
    }

}
