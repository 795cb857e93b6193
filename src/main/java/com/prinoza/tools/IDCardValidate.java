/*
 * validate_effective accepts 17 digits plus a digit or X/x, a real date at positions 6-13 that is
 * not in the future and whose year starts at "19" or higher, and a last character matching
 * CHECK_CODES at the weighted digit sum mod 11.
 */
package com.prinoza.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks an 18-digit resident ID number: length, birth date and check digit.
 */
public class IDCardValidate {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validate_effective(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects month 13 or 30 February instead of rolling them into the
        // next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(idNumber.substring(6, 14));
            if (birth.after(new Date()) || idNumber.substring(6, 8).compareTo("19") < 0) return false;
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        // Example: a sum of 35 gives 35 % 11 = 2, which picks 'X'; a lower-case x also passes.
        return Character.toUpperCase(idNumber.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
