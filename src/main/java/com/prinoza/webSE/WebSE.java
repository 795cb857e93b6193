/*
 * Sends one request to the web service over HTTP and reports the outcome as an android.os.Message
 * instead of throwing. The body is a URL-encoded form holding the request code and the request
 * JSON encrypted with Value.DES_PWD. On HTTP 200 the reply body goes back as a UTF-8 string, still
 * encrypted, so callers such as ThreadSE decrypt it themselves. isNetworkAvailable is a separate
 * check that send does not call.
 */
package com.prinoza.webSE;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the SCIP web service: POSTs the request code and the 3DES-encrypted request JSON, and
 * hands back the encrypted reply.
 */
public class WebSE {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system service can come back null, which counts as having no active network, so the
        // method answers false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * what 0: obj is the encrypted reply; otherwise what is an ErrCode and obj a readable error.
     */
    public static Message send(String type, String data) {
        Message msg = new Message();
        try {
            // Global.webUrl is read on every call, so a change to it takes effect with the next
            // request.
            HttpURLConnection connection = (HttpURLConnection) new URL(Global.webUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Both values are URL-encoded, so characters such as &, = or + in the code or the
            // ciphertext cannot break the form fields apart.
            String body = "type=" + URLEncoder.encode(type, "UTF-8")
                    + "&data=" + URLEncoder.encode(ThriceDes.encryptMode(Value.DES_PWD, data), "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 ends here with the status in the error text, e.g. 500
            // gives 服务器错误：500, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                msg.what = ErrCode.SERVICE_GET_DATA_ERROR;
                msg.obj = "服务器错误：" + connection.getResponseCode();
                return msg;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. Bytes are gathered
            // before decoding, so a UTF-8 character split across two reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            msg.what = ErrCode.EC_OK;
            msg.obj = reply.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts, refused connections and encoding failures all land here, and their text
            // starts with 连接服务器失败, which callers can match on.
            msg.what = ErrCode.SERVICE_FAIL;
            msg.obj = "连接服务器失败：" + e.getMessage();
        }
        return msg;
    }
}
