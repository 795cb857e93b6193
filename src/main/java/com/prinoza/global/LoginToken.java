/*
 * Persists the login state in the HHJTSCIPUNPT preferences and caches it in one static LogInOut.
 * Overloads that take a Context call init first, so they load the cache lazily; those without one
 * assume the cache already exists. write saves every field and then makes the passed object the
 * cache.
 */
package com.prinoza.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinoza.bean.LogInOut;

/**
 * 保存登录信息到手机，判断登录与否
 */
public class LoginToken {
    private static LogInOut logInOut;

    public static void init(Context context){
        // Reads the preferences only while the cache is null, so after write or setLogin it never
        // reloads.
        if(logInOut == null){
            logInOut = new LogInOut();
            read(context,logInOut);
        }
    }
    public static void setLogin(LogInOut logInOut){
        LoginToken.logInOut = logInOut;
    }

    public static LogInOut getLogInOut(){
        return logInOut;
    }

    public static LogInOut getLogInOut(Context context){
        init(context);
        return logInOut;
    }

    public static String getUserName(){
        return logInOut.getUserName();
    }

    public static String getUserName(Context context){
        init(context);
        return logInOut.getUserName();
    }

    /**
     * Login state is only the stored Token flag; with nothing saved it reads false, so isLogin is
     * false and isLogOut is true once init has run.
     */
    public static boolean isLogin(){
        return logInOut.getToken();
    }

    public static boolean isLogOut(){
        return !logInOut.getToken();
    }

    public static boolean isVerified(Context context){
        init(context);
        return logInOut.getIsVerified();
    }
    public static boolean isManager(Context context){
        init(context);
        return logInOut.getIsManager();
    }

    public static String Manager(){
        return logInOut.getManager();
    }

    public static String Manager(Context context){
        init(context);
        return logInOut.getManager();
    }

    public static String Role(){
        return logInOut.getRole();
    }

    public static String Role(Context context){
        init(context);
        return logInOut.getRole();
    }

    /**
     * Loads the current values, changes only IsVerified, and then rewrites every field, so the
     * others keep their stored values.
     */
    public static void write(Context context, Boolean flg){
        init(context);
        logInOut.setIsVerified(flg);
        write(context, logInOut);
    }

    public static void write(Context context, LogInOut l){
        SharedPreferences.Editor editor = context.getSharedPreferences("HHJTSCIPUNPT",Context.MODE_PRIVATE).edit();
        editor.putString("UserName",l.getUserName());
        editor.putBoolean("IsVerified",l.getIsVerified());
        editor.putBoolean("IsManager",l.getIsManager());
        editor.putString("Manager",l.getManager());
        editor.putString("Role",l.getRole());
        editor.putInt("Remain",l.getRemain());
        editor.putBoolean("Token",l.getToken());
        editor.commit();
        // The caller's object itself becomes the cache, so later changes to it show through the
        // getters without being saved.
        setLogin(l);
    }

    private static void read(Context context, LogInOut l){
        SharedPreferences pref = context.getSharedPreferences("HHJTSCIPUNPT",Context.MODE_PRIVATE);
        l.setUserName(pref.getString("UserName",""));
        l.setIsVerified(pref.getBoolean("IsVerified",false));
        l.setIsManager(pref.getBoolean("IsManager",false));
        l.setManager(pref.getString("Manager",""));
        l.setRole(pref.getString("Role",""));
        // A missing Remain key reads as 99, neither 1 nor 4, so a value that was never saved can
        // be told apart.
        l.setRemain(pref.getInt("Remain", 99)); //1:显示余量  4:不显示余量
        l.setToken(pref.getBoolean("Token",false));
    }
}
