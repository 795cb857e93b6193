/*
 * Decodes a Base64 string to bytes and those bytes to a Bitmap; decodeByteArray returns null when
 * the bytes are not an image.
 */
package com.prinoza.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BaseToBitmap {

    //Base64 转图片，空串得 null
    public static Bitmap baseToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
