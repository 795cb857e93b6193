package com.prinoza.webSE;

import com.prinoza.bean.Feel;
import com.prinoza.bean.LogInOut;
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

    //A1003 登录
    public String loginJson(String userName, String password) {
        return build("UserName", userName, "Password", password);
    }

    //A1019 忘记密码：获取验证码
    public String resetPsd(String phone) {
        return build("TelNumber", phone);
    }

    //A1020 忘记密码：设置新密码
    public String newPsd(String phone, String pwdDefault, String phoneNum, String code, String newPwd) {
        return build("TelNumber", phone, "PwdDefault", pwdDefault, "CodePhone", phoneNum, "Code", code, "Password", newPwd);
    }

    //A1017 更换手机号
    public String phoneUpdate(LogInOut logInOut, String newPhone, String oldPhone, String pwd) {
        return build("UserName", logInOut.getUserName(), "TelNumber", newPhone, "OldTelNumber", oldPhone, "Password", pwd);
    }

    //A9004 意见反馈
    public String userFeel(String userName, Feel feel) {
        return build("UserName", userName, "Feel_Type", feel.Feel_Type, "Feel_Content", feel.Feel_Content, "Feel_Mem", feel.Feel_Mem);
    }

    //A4022 公告和消息
    public String getnotice(String userName, String type) {
        return build("UserName", userName, "QueryType", type);
    }

    //A1022 消息已读
    public String sendnotice(String userName, String messageId) {
        return build("UserName", userName, "MessagID", messageId);
    }
}
