/*
 * Sends the image text in Global.base64 to the recognition service's verify endpoint with a
 * blocking GET and turns the plain-text reply into Message.what. The code starts as SERVICE_FAIL
 * and is replaced only once a response arrives, so the caller reads the outcome from what alone.
 * Network I/O runs on the calling thread, so on Android it belongs off the main thread.
 */
package com.prinoza.http;

import android.net.Uri;
import android.os.Message;

import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FaceRecognition {

    public static Message http() {

        Message msg = new Message();

        msg.what = ErrCode.SERVICE_FAIL;
        // Newlines are removed before URL-encoding so the base64 text fits in one query parameter;
        // the host comes from the scip.recognition property or a default.
        String strurl = System.getProperty("scip.recognition", "http://203.0.113.2:8083") + "/verify?base64_code=" + Uri.encode(Global.base64.replaceAll("\n",""));

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(strurl);
        HttpResponse response;

       try {

            // If execute throws, the catch leaves what at SERVICE_FAIL (-2).
            response = httpClient.execute(request);
            //响应内容为识别结果码
            msg.what = showResponseResultt(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    private static int showResponseResultt(HttpResponse response) {
         String result = "";

        HttpEntity httpEntity = response.getEntity();
        try {
            InputStream inputStream = httpEntity.getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
                    System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body lines are joined without separators and parsed as an integer; a reply of "0"
        // gives 0, which equals EC_OK.
        return Integer.valueOf(result);
    }
}
