/*
 * Reads a whole asset file in 4 KB chunks until read returns no more bytes, then decodes it as
 * UTF-8; a missing file or read error is printed and yields an empty string.
 */
package com.prinoza.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetJsonDataUtil {

    //读取 assets 下的文件
    public String getJson(Context context, String fileName) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            in.close();
            return text.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
