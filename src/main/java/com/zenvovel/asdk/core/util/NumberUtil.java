package com.zenvovel.asdk.core.util;

public class NumberUtil {

    /**
     * 0 for null or anything that is not a whole number.
     */
    public static int parseInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
