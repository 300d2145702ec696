/*
 * Shows the given text as a long-duration toast through the utilcode library.
 */
package com.draterel.leiden.utils;

public class ToastUtils {
    public static void toast(String showToastText) {
        com.blankj.utilcode.util.ToastUtils.showLong(showToastText);
    }
}
