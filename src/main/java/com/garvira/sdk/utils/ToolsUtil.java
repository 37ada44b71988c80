package com.garvira.sdk.utils;

public class ToolsUtil {

    /**
     * An 11-digit mainland mobile number that starts with 1.
     */
    public static boolean checkPhone(String phone) {
        // matches() must cover the whole string: a 1 and then exactly ten digits. A "+86" prefix,
        // spaces or a twelfth digit fail, and so does null.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Digits only, and not empty.
     */
    public static boolean checkNumeric(String str) {
        // \d is ASCII 0-9 here, so a sign, a decimal point or spaces fail.
        return str != null && str.matches("\\d+");
    }
}
