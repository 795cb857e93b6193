/*
 * Holds one notice; all three fields start as empty strings, not null.
 */
package com.prinoza.bean;

/**
 * 注册须知：标题、内容和阅读级别（"0" 直接下一条，"2" 等待后勾选，其他需勾选）
 */
public class Notice {
    public String Caption = "";
    public String Content = "";
    public String InfoLevel = "";
}
