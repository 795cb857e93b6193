/*
 * Scales a bitmap to the given size with x and y factors of target over source, so the aspect
 * ratio can change: 200x100 to 100x100 uses factors 0.5 and 1.
 */
package com.prinoza.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ZoomBitmap {

    //将图片缩放到指定宽高
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
