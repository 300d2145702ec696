package com.velnetec.utils;

import android.os.Environment;

import java.io.File;

public class ParameterUtil {
    /**
     * 1: the printer keeps the settings (GETDEF and the set command go to it); otherwise the
     * app keeps them and sends them with every job.
     */
    public static int setParameterModel = 1;

    public static boolean isDebug = false;

    /**
     * The folder for debug files, made when missing.
     */
    public static String getSDKRoot() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(""), "labelapp/sdk");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
