package com.prinoza.util;

/**
 * Checks on typed text used by the older registration screen.
 */
public class Utilities {

    //只含字母和数字
    public static boolean DigitOrLetter(String s) {
        return CharJgm.isDigitOrLetter(s);
    }
}
