package com.prinoza.webSE;

import android.content.Context;
import android.content.res.Resources;

import com.prinoza.R;
import com.prinoza.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply JSON of each request code. Each method returns null when the reply says
 * success (after filling what it is given) and the reply's message otherwise.
 */
public class DataParse {

    private static String error(JSONObject json) {
        return "0".equals(json.optString("ResultCode")) ? null : json.optString("ResultMsg");
    }

    //A1008 实名认证
    public String verifyJson(Resources res, String json) {
        try {
            return error(new JSONObject(json));
        } catch (JSONException e) {
            return res.getString(R.string.data_error);
        }
    }

    //A4002 用户查询
    public String queryUser(Context context, String json, User user) {
        try {
            JSONObject o = new JSONObject(json);
            if (error(o) != null) return error(o);
            user.UserName = o.optString("UserName");
            user.FullName = o.optString("FullName");
            user.setGender(o.optInt("Gender"));
            user.IdType = o.optString("IdType");
            user.setIdTypeStr(user.IdType);
            user.IdNumber = o.optString("IdNumber");
            user.TelNumber = o.optString("TelNumber");
            user.Email = o.optString("Email");
            user.NativePlace = o.optString("NativePlace");
            user.Region = o.optString("Region");
            user.setIsVerified(o.optString("IsVerified"));
            user.setIsManager(o.optString("IsManager"));
            user.setaccount_status(o.optString("AccountStatus"));
            return null;
        } catch (JSONException e) {
            return context.getString(R.string.data_error);
        }
    }
}
