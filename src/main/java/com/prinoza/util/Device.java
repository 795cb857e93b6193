/*
 * getPhoneNum asks TelephonyManager for the line-1 number and returns an empty string when that is
 * null or the permission is missing, so callers never get null from it.
 */
package com.prinoza.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机信息
 */
public class Device {

    //本机号码，读不到时为空
    public static String getPhoneNum(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
