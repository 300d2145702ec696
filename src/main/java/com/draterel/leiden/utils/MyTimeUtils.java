package com.draterel.leiden.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTimeUtils {
    /**
     * The time shown under a saved label, e.g. "2024-05-01 14:30".
     */
    public static String getTimeFormatText(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static void judgeTime() {
        // The code holds no date, key or rule for this check, so it does nothing.
    }
}
