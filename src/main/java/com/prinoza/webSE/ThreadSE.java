package com.prinoza.webSE;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.prinoza.global.ErrCode;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;

/**
 * Sends one request on a worker thread and posts the reply to a Handler: what 0 with the
 * decrypted reply JSON, or -1 with the error text.
 */
public class ThreadSE {
    private final Handler handler;

    public ThreadSE(Handler handler, Context context) {
        this.handler = handler;
    }

    public void mThread(final String type, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = WebSE.send(type, json);
                if (msg.what != ErrCode.EC_OK) {
                    msg.what = ErrCode.EC_ERROR;
                } else {
                    msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
