/*
 * Integer result codes placed in Message.what by the HTTP helpers: zero and positive values mean
 * success or progress, negative values mean failure.
 */
package com.prinoza.global;

public class ErrCode {
    public static final int EC_OK = 0;//正常情况
    public static final int THREAD_START = 1;//启动线程
    public static final int EC_OK_BUSINESS = 2;//正常情况（业务）
    public static final int EC_ERROR = -1;//错误情况
    public static final int SERVICE_FAIL = -2;//连接服务器失败
    public static final int SERVICE_GET_DATA_ERROR = -3;//获取数据失败
    public static final int DATA_ERROR = -4;//数据缺失、错误
}
