package com.draterel.leiden.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtils {
    /**
     * A mm value as shown before " mm": at most two decimals, no trailing zeros, e.g. 0.3f gives
     * "0.3", 3f gives "3" and 0.014f gives "0.01".
     */
    public static String floatToString(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
