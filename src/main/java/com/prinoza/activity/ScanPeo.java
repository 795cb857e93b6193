/*
 * Starts a QR scan as soon as it is created, without setting a layout of its own. It asks
 * AndPermission for camera and storage access. When granted, it opens the zxing CaptureActivity
 * for a result under Global.REQUEST_CODE_SCAN. When refused, it opens this app's system settings
 * page and shows a toast.
 */
package com.prinoza.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.prinoza.global.Global;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

/**
 * Description：扫码界面
 */
public class ScanPeo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scan();
    }

    /**
     * 功能：扫描方法
     **/
    private void scan(){
        // Both permissions are requested together; the granted action runs only when they are
        // given, otherwise the denied action runs.
        AndPermission.with(ScanPeo.this)
                .permission(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE})
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(ScanPeo.this, CaptureActivity.class);
                        /*ZxingConfig是配置类
                         *设置是否显示底部布局，闪光灯，相册
                         * */
                        ZxingConfig config = new ZxingConfig();
                        // Shows the bottom bar and flashlight button but hides the album choice,
                        // so only live camera scans are offered.
                        config.setShowbottomLayout(true);
                        config.setShowAlbum(false);
                        config.setShowFlashLight(true);
                        // The key "zxingConfig" is how CaptureActivity picks up this
                        // configuration.
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, Global.REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                       // Builds a package: URI for this app so ACTION_APPLICATION_DETAILS_SETTINGS
                       // opens its own permission page.
                       Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Toast.makeText(ScanPeo.this, "没有权限无法扫描", Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }

    /**
     * 功能：获取返回结果
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**处理二维码扫描结果*/
        if (requestCode == Global.REQUEST_CODE_SCAN) {
            // Only a successful scan that returns data reads the "codedContent" extra; a cancel or
            // another request code is passed over.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                }

            }
        }
    }
}
