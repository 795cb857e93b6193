/*
 * Hosts the app's main screen: a bottom bar of three text tabs that swap fragments into one
 * container, plus an update check on a background thread. onCreate sends the user to LoginActivity
 * when the stored login is logged out. Otherwise it builds the tabs, selects Home, asks for
 * storage permissions and starts VersionThread. VersionThread fills stringscode and stringsapk,
 * then signals VersionHandler on the main thread. When the server code is higher, the handler
 * clears the login token and offers an update, which downLoadApk fetches, checks with
 * hasSameSigner and passes to the system installer.
 */
package com.prinoza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.LogInOut;
import com.prinoza.fragment.M_HomeFgm;
import com.prinoza.fragment.M_MeFgm;
import com.prinoza.fragment.M_QRCodeFgm;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Width and height in pixels applied to every tab icon by setBottomTV, so each icon is drawn
     * in an 80x80 box whatever its source size.
     */
    int dbWH = 80;

    private TextView TV_home, TV_history, TV_mine;
    /**
     * Each fragment is created once on its first selection and kept here, so later taps on a tab
     * reuse the same instance.
     */
    private Fragment homeFgm, historyFgm, meFgm;
    private final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code shared by the install-permission request and the unknown-sources settings
     * screen, so both results can be routed back into checkIsAndroidO.
     */
    private static final int INSTALL_PACKAGES_REQUESTCODE = 18;//安装软件权限

    Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MainActivity.this;
        setContentView(R.layout.main);
        // LoginToken must be initialised before isLogOut or Role are read further down.
        LoginToken.init(MainActivity.this);

        // flag is set by installApk once the installer has been launched; when it is set, the user
        // is sent to login instead of building the tabs.
        if (flag) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (LoginToken.isLogOut()) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Both redirects return before this point, so the views and fragments are never set up for
        // a logged-out user.
        initView();
        //默认选中
        fgmSelectEvent(R.id.TV_home);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showConfirmAppPermissions(MainActivity.this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (String str : permissions) {
                // Runtime permissions exist only from API 23, which is why this check and the
                // rationale request above are both gated on M.
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(permissions, 101);
                }
            }
        }
        //版本检查
        new Thread(VersionThread).start();
    }

    /**
     * Requests write and read storage plus package-install permissions, but only when write
     * storage is missing and the system reports no rationale to show.
     */
    public void showConfirmAppPermissions(Context ctx) {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = (Activity) ctx;
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1);
            }
        }
    }

    /**
     * From API 26, installing an APK needs the per-app unknown-sources grant, so this either logs
     * that installation can go ahead or requests that grant with INSTALL_PACKAGES_REQUESTCODE.
     */
    public void checkIsAndroidO(){
        if(Build.VERSION.SDK_INT>=26){
            boolean b = getPackageManager().canRequestPackageInstalls();
            if(b){
                //安装APK
                Log.e("结果","开始安装");
            }else{
                //请求安装APK
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},INSTALL_PACKAGES_REQUESTCODE);
            }
        }else{
            //安装APK
            Log.e("结果","版本<26，开始安装");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==INSTALL_PACKAGES_REQUESTCODE){
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //安装APK
                Log.e("结果","开始安装");
            }else{
                // A refusal opens the unknown-sources settings screen; on return, onActivityResult
                // calls checkIsAndroidO again, so the check repeats until the grant is given.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), INSTALL_PACKAGES_REQUESTCODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==INSTALL_PACKAGES_REQUESTCODE){
            //再次执行权限
            checkIsAndroidO();
        }
    }

    // version-check
    private boolean flag = false;

    /**
     * Returns the installed versionCode as text, for example "5", or an empty string when the
     * package lookup fails.
     */
    public String getVersionCode(Context ctx) {
        String versionCode = "";
        PackageManager packageManager = ctx.getPackageManager();//获取packagemanager
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);//getPackageName()是当前应用的包名
            versionCode = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Runs off the main thread and expects the whole JSON reply on its first line, carrying a
     * "code" key with the server version and an "update" key with the APK URL.
     */
    private Runnable VersionThread = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            String strresult = null;

            try {
                URL uri = new URL(Global.updateUrl);
                HttpURLConnection con = (HttpURLConnection) uri.openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                // Timeouts of 5 seconds each bound how long the check can block before the catch
                // below takes over.
                con.setUseCaches(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type",
                        "application/json");
                con.addRequestProperty("Connection", "Keep-Alive");
                con.connect();

                if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    strresult = br.readLine();
                    JSONObject json = new JSONObject(strresult);
                    stringscode = json.getString("code");
                    stringsapk = json.getString("update");
                }else {
                    // On a non-200 reply, stringscode keeps its empty default, so the handler
                    // later skips the comparison.
                    Log.e("", "文件下载失败");
                }

                con.disconnect();
            } catch (Exception e) {
                Log.e("", e.toString());
            }

            // Sent even after an exception, so the handler always runs once per check and decides
            // from whatever fields were set.
            VersionHandler.sendEmptyMessage(0);
        }
    };

    // 更新dialog处理
    String stringscode = "";
    String stringsapk = null;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may show dialogs.
     */
    private Handler VersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!stringscode.equals("")) {
                    int onCode = Integer.parseInt(getVersionCode(MainActivity.this));//获取本地app版本
                    int newCode = Integer.parseInt(stringscode);//获取服务器的版本号

                    // For example, local 5 and server 6 means an update is needed; equal or lower
                    // codes leave everything unchanged.
                    if (onCode < newCode) {
                        // version changed
                        LogInOut logInOut = LoginToken.getLogInOut(MainActivity.this);
                        // Clearing the token before the dialog means the next launch lands on
                        // login whatever the user chooses.
                        logInOut.setToken(false);
                        LoginToken.write(MainActivity.this, logInOut);

                        showUpdataDialog();
                    }
                }
            }
        }
    };

    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setIcon(R.mipmap.logo_round);
        builer.setTitle(getString(R.string.version_title));
        builer.setMessage(getString(R.string.version_update));
        builer.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update closes the activity, and setCancelable(false) below means
                // one of the two buttons must be pressed.
                finish();
            }
        });

        builer.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
                dialog.dismiss();
            }
        });
        builer.setCancelable(false);
        builer.show();
    }

    // 下载apk
    protected void downLoadApk() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the search key, so that key cannot act on the non-cancelable
                // progress dialog during the download.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        pd.show();

        new Thread() {

            @Override
            public void run() {
                try {
                    // Download and install run on a new thread; the progress dialog is updated as
                    // bytes arrive and dismissed after the install step.
                    File file = getFileFromServer(stringsapk, pd);
                    if (file != null && hasSameSigner(file)) {
                        installApk(file);
                    } else if (file != null) {
                        // A download that is not the same package with matching signatures is
                        // deleted rather than installed.
                        file.delete();
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Streams path into a fixed file name at the external storage root and returns that file, or
     * returns null when external storage is not mounted.
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // The progress bar maximum is the reported content length, and setProgress below gets
            // the running byte total, so for a 2,048,000-byte APK the bar fills after 2,000 reads
            // of 1024 bytes.
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(),
                    "FBQ_TEST.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        return null;
    }

    /**
     * Accepts the archive only when it can be parsed, declares signatures, carries this app's
     * package name and has a signature array equal element by element to the installed app's.
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 安装
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);

        flag = true;
    }

    private void initView() {
        TV_home = (TextView) findViewById(R.id.TV_home);
        TV_history = (TextView) findViewById(R.id.TV_history);
        TV_mine = (TextView) findViewById(R.id.TV_mine);
        TV_home.setOnClickListener(this);
        TV_history.setOnClickListener(this);
        TV_mine.setOnClickListener(this);

        // Users whose role is "N" or "C" get no history tab; a tap cannot reach M_QRCodeFgm
        // through the bar for them.
        if(LoginToken.Role(MainActivity.this).equals("N") || LoginToken.Role(MainActivity.this).equals("C")){
            TV_history.setVisibility(View.GONE);
        }
    }

    /**
     * 设置底部TV
     */
    private void setBottomTV(TextView tv, int res, boolean isSelect) {
        drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, dbWH, dbWH);
        tv.setCompoundDrawables(null, drawable, null, null);
        if (isSelect) {
            tv.setTextColor(getResources().getColor(R.color.main_bottom_blue));
            // The selected tab gets the blue text colour and a blue background whose alpha of 50
            // out of 255 leaves it at about 20% opacity.
            tv.setBackgroundColor(getResources().getColor(R.color.main_bottom_blue));
            tv.getBackground().setAlpha(50);    // 0~255
        } else {
            tv.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 重置底部TV
     */
    private void resetBottom() {
        TV_home.setTextColor(getResources().getColor(R.color.main_bottom_darkGray));
        TV_history.setTextColor(getResources().getColor(R.color.main_bottom_darkGray));
        TV_mine.setTextColor(getResources().getColor(R.color.main_bottom_darkGray));
        setBottomTV(TV_home, R.mipmap.home_gray, false);
        setBottomTV(TV_history, R.mipmap.history_gray, false);
        setBottomTV(TV_mine, R.mipmap.me_gray, false);
    }

    /**
     * 设置被选中的TV
     *
     * @param selectTV
     */
    private void setBottom(int selectTV) {
        // Every tab is first reset to grey, so exactly one tab ends up highlighted after the
        // switch.
        resetBottom();
        switch (selectTV) {
            case R.id.TV_home:
                setBottomTV(TV_home, R.mipmap.home_select, true);
                break;
            case R.id.TV_history:
                setBottomTV(TV_history, R.mipmap.history_select, true);
                break;
            case R.id.TV_mine:
                setBottomTV(TV_mine, R.mipmap.me_select, true);
                break;
        }
    }

    /**
     * 根据点击的底部控件显示fragment
     */
    private void fgmSelectEvent(int clickId) {
        // Highlights the tab and then swaps the matching cached fragment into FL_content; an id
        // matching none of the three tabs still highlights nothing and commits an empty
        // transaction.
        setBottom(clickId);
        //获取碎片管理器
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fm.beginTransaction();

        switch (clickId) {
            case R.id.TV_home:
                //如果碎片是空的，新建一个
                if (homeFgm == null) {
                    homeFgm = new M_HomeFgm();
                }
                //初始化碎片到容器里
                ft.replace(R.id.FL_content, homeFgm);
                break;
            case R.id.TV_history:
                if (historyFgm == null) {
                    historyFgm = new M_QRCodeFgm();
                }
                ft.replace(R.id.FL_content, historyFgm);
                break;
            case R.id.TV_mine:
                if (meFgm == null) {
                    meFgm = new M_MeFgm();
                }
                ft.replace(R.id.FL_content, meFgm);
                break;
        }
        ft.commit();
    }

    /**
     * 监听底部控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_home:
            case R.id.TV_history:
            case R.id.TV_mine:
                //监听的点击事件
                fgmSelectEvent(v.getId());
                break;
        }
    }

    //fgm回调后，设置底部选中图片
    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the bar in step when M_QRCodeFgm is attached by a path other than a tab tap.
        if (fragment instanceof M_QRCodeFgm) {
            setBottom(R.id.TV_history);
        }
    }

    private void getVersion() {
    }
}
