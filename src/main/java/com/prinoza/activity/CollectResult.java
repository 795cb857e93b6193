/*
 * Shows collected records from the shared list Global.collects. The user can take a photo for a
 * row, clear it, or upload the row, and a row is removed once its upload succeeds. The header
 * shows the id type and number of the first record. A photo goes from the camera intent to
 * onActivityResult, which scales and Base64-encodes it into Global.base64, then to PhotoThread,
 * which runs FaceRecognition.http off the UI thread, and then to PhotoHandler, which attaches the
 * image to the row saved in index. Uploads go through ThreadSE to CollectHandler.
 */
package com.prinoza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.CollectAdapter;
import com.prinoza.bean.Collect;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.http.FaceRecognition;
import com.prinoza.myView.MyListView;
import com.prinoza.tools.ZoomBitmap;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.ThreadSE;

import java.io.ByteArrayOutputStream;

public class CollectResult extends AppCompatActivity implements  View.OnClickListener
//采集结果图片的显示
{

    private ProgressDialog       progressDialog;
    private TextView             TV_idType;
    private TextView             TV_idNumber;
    private MyListView           LV_detail;
    private CollectAdapter	     adapter        = null;
    Collect collect;
    /**
     * Row position saved by onAdd and onUpload and read later in PhotoHandler and CollectHandler;
     * a single int tracks one pending row at a time.
     */
    int index;
    /**
     * Full camera thumbnail, kept until the photo check succeeds and then stored on the row as its
     * display image.
     */
    Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.collect_result);
        initView();
    }

    private  void  initView(){
        findViewById(R.id.IB_back).setOnClickListener(this);
        LV_detail = (MyListView)  this.findViewById(R.id.LV_detail);
        TV_idType 		= (TextView) findViewById(R.id.TV_idType);
        TV_idNumber 	= (TextView) findViewById(R.id.TV_idNumber);
        // Precondition: Global.collects must hold at least one record before this activity starts,
        // since get(0) on an empty list throws.
        collect=Global.collects.get(0);
        TV_idType.setText(collect.getStrIdType(this,collect.ER_idType));
        TV_idNumber.setText(collect.ER_idNum);
        // The adapter is given Global.collects itself, so changes made to that list appear after
        // notifyDataSetChanged.
        adapter = new CollectAdapter(this,
                R.layout.collect_result_item, Global.collects,listener);
        LV_detail.setAdapter(adapter);
    }

    private CollectAdapter.onCollectListener listener=new CollectAdapter.onCollectListener() {
        @Override
        public void onAdd(int position) {
            index    =position;
            // Without an output URI, the camera returns a small thumbnail bitmap in the result's
            // data extra, which onActivityResult reads.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, Value.RESULT_TAKE_PHOTO);
        }

        @Override
        public void onDelete(int position) {
            collect=Global.collects.get(position);
            // Clears both the bitmap and the encoded string, so the row has no photo to show or
            // upload.
            collect.ImgBtm=null;
            collect.ImgStr="";
            Global.collects.set(position, collect);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUpload(int position) { //采集结果的提交
            index    =position;
            collect=Global.collects.get(position);
            DataBuild dataBuild = new DataBuild();
            String	  jsons = dataBuild.collectUpload(LoginToken.getUserName(), collect);
            // ThreadSE posts to CollectHandler, which expects obj to be error text on EC_ERROR and
            // the server reply on EC_OK.
            new ThreadSE(CollectHandler, CollectResult.this).mThread(Value.TYPE_COLLECT, jsons);
        }
    };

    private Handler CollectHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrCode.EC_ERROR:
                    showAlertDialog(msg.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    DataParse dataParse = new DataParse();
                    String	decryptInfo	= dataParse.collectUpload(getResources(),msg.obj.toString());
                    if(decryptInfo == null){
                        // Removes the uploaded row by the index saved in onUpload; later rows
                        // shift down by one.
                        Global.collects.remove(index);
                        adapter.notifyDataSetChanged();
                        showAlertDialog(getResources().getString(R.string.collect_success));
                    }else{
                        showAlertDialog(decryptInfo);
                    }
                    break;
            }
        }
    };


    /**
     * The dialog is built once and shown on every true call; false dismisses it and drops the
     * reference, so the next photo builds a new one.
     */
    private  void  showPhotoDialog(boolean  showDialog){
        if(showDialog)
        {
            if(progressDialog==null)
            {
                progressDialog=new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_photocommitting));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));

            }
            progressDialog.show();
        }
        else
        {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private  Runnable PhotoThread=new Runnable() {
        @Override
        public void run() {
            LoginToken.init(CollectResult.this);
            // Sent first so the spinner shows before the result; both messages pass through the
            // same queue in order.
            PhotoHandler.sendEmptyMessage(ErrCode.THREAD_START);
            // The Message returned by FaceRecognition.http is posted unchanged; PhotoHandler reads
            // only its what code.
            Message msg = FaceRecognition.http();
            PhotoHandler.sendMessage(msg);
        }
    };

    private Handler PhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SERVICE_FAIL and EC_ERROR are reported with the same fixed text, not the
                // message's own obj.
                case ErrCode.SERVICE_FAIL:
                case ErrCode.EC_ERROR:
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photoerror));
                    break;
                case ErrCode.EC_OK:
                    collect = Global.collects.get(index);
                    // Global.base64 was set in onActivityResult before this thread started, so it
                    // holds the encoded image for the row at index.
                    collect.ImgStr = Global.base64;
                    // The row keeps the unscaled bitmap for display, while ImgStr holds the scaled
                    // and encoded copy.
                    collect.ImgBtm = bitmap;
                    adapter.notifyDataSetChanged();
                    showPhotoDialog(false);
                    showAlertDialog(getResources().getString(R.string.rsv_photosuccess));
                    break;
                case ErrCode.THREAD_START:
                    // Only opens the spinner; control then falls into default, which just breaks.
                    showPhotoDialog(true);
                default:
                    break;
            }
        }
    };

    private  void  showAlertDialog(String ErrorInfo){//显示提示信息
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(ErrorInfo);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();}
                });

        builder.setPositiveButton(R.string.determine,
                new DialogInterface.OnClickListener()
                { public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();}
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { //对图片的处理

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Value.RESULT_TAKE_PHOTO) {
                Bundle bundle = data.getExtras();
                bitmap = (Bitmap) bundle.getParcelable("data");
                try{
                    ByteArrayOutputStream baos = new  ByteArrayOutputStream();
                    // The thumbnail is scaled by ZoomBitmap.zoomImage with 150 and 170, and only
                    // the scaled copy is encoded.
                    Bitmap bitmap2 = ZoomBitmap.zoomImage(bitmap, 150, 170);

                    // PNG is lossless, so Bitmap.compress ignores the quality value 10 here.
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 10, baos);

                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the written bytes.
                    baos.close();
                    byte[] byteArray = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text.
                    String s=Base64.encodeToString(byteArray, 0, byteArray.length, Base64.DEFAULT);
                    Global.base64=s;
                    // The thread starts only after Global.base64 is set; if scaling or compressing
                    // throws, the trace is printed and no check runs.
                    new Thread(PhotoThread).start();

                }catch(Exception   e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IB_back:
                finish();
                break;
        }
    }

}
