/*
 * Keeps the user's ID type, ID number and company flag in one static User, loaded from the
 * HHJTSCIPID preferences on the first init and replaced by write or setID. The getters read only
 * that cache, so init, setID or write must run first or they dereference null.
 */
package com.prinoza.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinoza.bean.User;

/**
 * 保存证件类型和证件号
 */
public class IDToken {
    private static User user;

    public static void init(Context context){
        // Loads only while the cache is null, so later calls keep the cached User even if the
        // preferences change.
        if(user == null){
            user = new User();
            read(context,user);
        }
    }

    public static void setID(User u){
        user = u;
    }

    public static String getIdType(){
        return user.getIdType();
    }

    public static String getIdNumber(){
        return user.getIdNumber();
    }

    public static boolean getCompanyFlag(){
        return user.getCompanyFlag();
    }

    public static void write(Context context, User u){
        SharedPreferences.Editor editor = context.getSharedPreferences("HHJTSCIPID",Context.MODE_PRIVATE).edit();
        editor.putString("IdTypeStr",u.getIdType());
        editor.putString("IdNumber",u.getIdNumber());
        editor.putBoolean("companyFlag",u.getCompanyFlag());
        // commit saves synchronously, and then the caller's own User object becomes the cache.
        editor.commit();
        setID(u);
    }

    private static void read(Context context,User u){
        SharedPreferences pref = context.getSharedPreferences("HHJTSCIPID",Context.MODE_PRIVATE);
        // Keys that were never saved give an empty type and number and a false company flag.
        u.setIdTypeCode(pref.getString("IdTypeStr",""));
        u.setIdNumber(pref.getString("IdNumber",""));
        u.setCompanyFlag(pref.getBoolean("companyFlag",false));
    }
}
