package com.prinoza.util;

/**
 * Checks on typed text: phone numbers, passwords, user names, e-mail addresses.
 */
public class CharJgm {

    //11位手机号，1开头
    public static boolean checkPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    //密码只含字母和数字，长度另查
    public static boolean pwdCheck(String s) {
        return isDigitOrLetter(s);
    }

    public static boolean isDigit(String s) {
        return s != null && s.matches("\\d*");
    }

    public static boolean isDigitOrLetter(String s) {
        return s != null && s.matches("[A-Za-z0-9]*");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
