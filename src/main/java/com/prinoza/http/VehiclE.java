package com.prinoza.http;

import android.content.Context;
import android.os.Message;

import com.prinoza.global.ErrCode;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VehiclE {

    /**
     * Posts the text file (the photo's Base64) to the plate recognition. what 0: obj is the answer,
     * the plate colour's character, two more characters, then the plate; -1: no plate found;
     * -2: the service failed.
     */
    public static Message httpPost(Context context, String url, String localTxtPath, String fileName) {
        Message msg = new Message();
        msg.what = ErrCode.SERVICE_FAIL;
        msg.obj = "";
        HttpPost request = new HttpPost(url);
        request.setEntity(new FileEntity(new File(localTxtPath), "text/plain; charset=UTF-8"));
        try {
            HttpResponse response = new DefaultHttpClient().execute(request);
            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
            msg.what = response.getStatusLine().getStatusCode() == 200 && answer.length() > 3 ? ErrCode.EC_OK : ErrCode.EC_ERROR;
            msg.obj = answer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
