/*
 * mask keeps head leading and tail trailing characters and stars the rest; text no longer than
 * head plus tail comes back unchanged, and null throws.
 */
package com.prinoza.tools;

/**
 * Masks personal numbers for display: the middle characters become '*'.
 */
public class SecretInformation {

    public String idnumTosecret(String idNumber) {
        return mask(idNumber, 4, 4);
    }

    public String phoneTosecret(String phone) {
        return mask(phone, 3, 4);
    }

    private static String mask(String text, int head, int tail) {
        if (text.length() <= head + tail) return text;
        StringBuilder masked = new StringBuilder(text.substring(0, head));
        // An 11-digit phone number with 3 and 4 kept gives 3 digits, 4 stars and 4 digits.
        for (int i = head; i < text.length() - tail; i++) masked.append('*');
        return masked.append(text.substring(text.length() - tail)).toString();
    }
}
