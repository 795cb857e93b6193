/*
 * Constants shared by the request code: string request-type codes that name each server operation,
 * and small integer codes that tell apart screens, edit actions and activity results. The integer
 * groups reuse the same numbers, so a value has meaning only together with the switch or request
 * that uses it.
 */
package com.prinoza.global;

/**
 * 保存常量，请求类型等
 */
public class Value {
    public static final String DES_PWD = "DES_KEY_PLACEHOLDER_0000";
    /**
     * Labels can repeat while codes differ: TYPE_VERIFIED is A1008 and TYPE_AUTHENTICATION is
     * A1006, so pick the constant by its code rather than by its comment.
     */
    public static final String TYPE_AUTH = "A1001";//系统登录
    public static final String TYPE_REGISTER = "A1002";//用户注册
    public static final String TYPE_LOGIN = "A1003";//用户登陆
    public static final String TYPE_PWD_UPDATE = "A1004";//密码修改
    public static final String TYPE_PWD_NEW = "A1020";//密码设置
    public static final String TYPE_RESERVE = "A1005";//预约进入小区
    public static final String TYPE_RESERVE_VIP = "A2013";//预约进入小区VIP
    public static final String TYPE_VERIFIED = "A1008";//实名认证
    public static final String TYPE_GET_MSG_CODE = "A1009";//修改绑定手机 获取短信验证码
    public static final String TYPE_INFO_MANAGE = "A1010";//个人信息修改
    public static final String TYPE_MANAGE_VEHICLE = "A1011";//车辆管理
    public static final String TYPE_REVIEW_RSV = "A1013";//预约预审
    public static final String TYPE_AUTHENTICATION = "A1006";//实名认证
    public static final String TYPE_FACE = "A1007";//人脸识别
    public static final String TYPE_PHONE_UPDATE = "A1017";//绑定手机获取短信验证码
    public static final String TYPE_INFO_MANAGE_TEMP = "A1018";//个人信息修改推送
    public static final String TYPE_PWD_FORGET= "A1019";//忘记密码
    public static final String TYPE_VERIFICATION= "A1021";//验证码
    public static final String TYPE_INFO_COMPANY = "A4012";//修改单位或法人界面
    public static final String TYPE_INFO_SELECT = "A4014";//查询企业法人下属负责小区
    public static final String TYPE_INFO_CONSTRACTOR = "W4014";//施工人员绑定施工单位
    public static final String TYPE_GETNOTICE = "A4022";//获取公告
    public static final String TYPE_SENDNOTICE = "A1022";//发送公告

    public static final String TYPE_CHECK_NAME = "A4003";//填写密码之前检查姓名
    public static final String TYPE_QUERY_RECORD = "A4005";//查询最近进出记录
    public static final String TYPE_QUERY_DETAIL = "A4006";//查询进出记录详情
    public static final String TYPE_QUERY_INFO = "A4007";//查询用户注册信息
    public static final String TYPE_QUERY_INFO_TEMP = "A4011";//查询用户注册信息,只推送个人信息
    public static final String TYPE_QUERY_VEHICLE = "A4008";//查询用户登记车辆
    public static final String TYPE_QUERY_SCORE = "A4010";//分数、级别查询
    public static final String TYPE_QUERY_USER= "A4002";//多账号、多角色查询
    public static final String TYPE_KKBA_HISTORY = "W4005";//开卡履历查询
    public static final String TYPE_KKBA_HISDETAIL = "W4006";//开卡履历详情

    public static final String TYPE_CARD_STATUS = "A4009";//卡状态查询
    public static final String TYPE_CARD_ACTIVE = "A1012";//卡激活
    public static final String TYPE_CARD_APPLY = "A2012";//开卡申请
    /**
     * One query code and one submit code, TYPE_CARD_REQUIRE and TYPE_CARD_COMMIT, serve both the
     * card application and the card recovery flow.
     */
    public static final String TYPE_CARD_REQUIRE = "E4004";//开卡申请,回收卡查询
    public static final String TYPE_CARD_RECOVERY = "E1004";//卡回收
    public static final String TYPE_CARD_COMMIT = "E1005";//开卡申请,卡回收提交
    public static final String TYPE_USER_NOTICE = "A9003";//小区公告
    public static final String TYPE_USER_FEEL = "A9004";//用户感受
    public static final String TYPE_VEHICLE_TYPE = "W4038";//车辆种类查询
    public static final String TYPE_PARAMETER = "A9005";//支付参数查询
    public static final String TYPE_PEOPLE_APPLY = "A2011";//制卡申请
    public static final String TYPE_QRCODE = "A2014";//二维码
    public static final String TYPE_COLLECT = "A1014";//常用地址

    /**
     * Kept as a string so the leading zero survives; as an int it would read 0.
     */
    public static final String ReserveWay = "00";
    /**
     * INFO_ADD through VEHICLE_INFO run from 1 to 9 without repeats, so one handler can switch
     * over personal and vehicle actions together.
     */
    public static final int INFO_ADD = 1;           //新增个人信息
    public static final int INFO_UPDATE = 2;        //修改、删除个人信息
    public static final int INFO_DELETE = 3;

    public static final int VEHICLE_ADD = 4;           //新增车辆信息
    public static final int VEHICLE_UPDATE = 5;        //修改、删除车辆信息
    public static final int VEHICLE_DELETE = 6;

    public static final int VEHICLE_EDIT = 7;        //编辑车辆信息
    public static final int VEHICLE_SELECT = 8;      //查询车辆信息
    public static final int VEHICLE_INFO = 9;        //车辆信息


    /**
     * Reservation modes skip 3 and 7, and RSV_DRIVE is 1, the same as INFO_ADD, so these must not
     * share a switch with that group.
     */
    public static final int RSV_NO_CAR = 0;         //步行
    public static final int RSV_DRIVE = 1;          //自驾
    public static final int RSV_TAKE = 2;           //打车
    public static final int RSV_VISITOR = 4;        //预约访客
    public static final int RSV_VISITOR_EDIT = 5;     //编辑访客
    public static final int RSV_VISITOR_DELETE = 6;   //删除访客
    public static final int RSV_PERSON_EDIT = 8;      //编辑人员

    /**
     * These values 1 and 2 equal INFO_ADD and INFO_UPDATE as well as RESULT_TAKE_PHOTO and
     * RESULT_SELECT_PHOTO, so only the place of use tells them apart.
     */
    public static final int ID_RGS_MSG = 1;     //发送短信验证码
    public static final int ID_RGS_SUCCESS = 2;     //注册成功

    /**
     * Private, so only this class can use these eleven constants, which name the numbers 0 through
     * 10.
     */
    private static final int ID_ZERO = 0;
    private static final int ID_ONE = 1;
    private static final int ID_TWO = 2;
    private static final int ID_THREE = 3;
    private static final int ID_FOUR = 4;
    private static final int ID_FIVE = 5;
    private static final int ID_SIX = 6;
    private static final int ID_SEVEN = 7;
    private static final int ID_EIGHT = 8;
    private static final int ID_NINE = 9;
    private static final int ID_TEN = 10;

    /**
     * These request codes stay below Global.REQUEST_CODE_SCAN (111), so one result handler can
     * tell a photo or region pick from a scan.
     */
    public static final int RESULT_TAKE_PHOTO = 1;  //调用相机
    public static final int RESULT_SELECT_PHOTO = 2;//选择照片
    public static final int RESULT_SELECT_REGION = 3;//选择区域

}
