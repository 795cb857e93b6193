/*
 * Application-wide mutable static state shared by every screen without synchronization: the
 * logged-in user's ids and beans, cached lists, flags and the server URLs. The recognition helpers
 * read base64 from here, so a caller stores the image text here before calling them.
 */
package com.prinoza.global;

import com.prinoza.bean.Collect;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.bean.Vehicle;
import com.prinoza.bean.Visitor;

import java.util.List;

public class Global {

    //弹窗判断
    public static boolean vFlg;//back时是否弹出弹窗
    /**
     * Boxed Boolean set to false; the primitive vFlg already defaults to false.
     */
    public static Boolean collectFlg = false;

    public static int user_id, vehicle_id;//用户,车辆id
    public static String phoneNum = "";
    public static Personal personal;
    public static Vehicle vehicle;
    public static Visitor visitor;
    public static User user;
    /**
     * Each of these string fields holds its own name as its value, and none is final.
     */
    public static String Vehicle = "vehicle";
    public static String vis = "vis";                       //预约访客
    public static String vehicledetail = "vehicledetail";   //车辆详情
    public static String PERSON = "PERSON";                 //上次登录信息
    public static String KKBAHis = "KKBAHis";
    public static String KKBAHisresult = "KKBAHisresult";

    public static String PwdDefault = "";                   //默认密码
    public static final int REQUEST_CODE_SCAN = 111;        //二维码时的请求码

    public static List<Collect> collects;
    public static String QRCodebase64;//二维码

    public static int newNotice;  //小区公告  0：无新公告   1：有新公告
    public static String notice = "notice";     //小区公告
    public static String noticedetail = "noticedetail";     //小区公告详情

    public static String peocardapply = "peocardapply";     //制卡申请

    public static String rec = "rec";                   //回收卡列表
    public static String recNo = "recNo";               //成品卡列表
    public static String recovery = "recovery";         //回收卡详情

    public static String remain;     //是否显示余量      1:开启   4:不开启

    /**
     * FaceRecognition.http and VehicleRecognition.http strip newlines from this and URL-encode it,
     * so it must be non-null before either runs.
     */
    public static String base64;

    //正式服务器http链接
    public static String webUrl = System.getProperty("scip.server", "http://203.0.113.1:10001") + "/SCIPService.svc";

    //正式服务器更新链接
    public static String updateUrl = System.getProperty("scip.server", "http://203.0.113.1:10001") + "/DOWNLOAD/APK/version.txt";
}
