package com.prinoza.webSE;

import com.prinoza.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request JSON of each request code.
 */
public class DataBuild {

    private String build(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //A1008 实名认证
    public String verifyJson(User user) {
        return build("UserName", user.UserName, "FullName", user.FullName, "Gender", user.GenderIn,
                "IdType", user.IdType, "IdNumber", user.IdNumber, "NativePlace", user.NativePlace,
                "Region", user.Region, "Photo", user.ImgStr);
    }

    //A4002 用户查询
    public String queryUser(String userName) {
        return build("UserName", userName);
    }
}
