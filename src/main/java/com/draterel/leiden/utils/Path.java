/*
 * Builds the app's storage layout under the files directory's "leiden" folder and prepares it for
 * the other managers. initPath fills the static path fields. On Android 10 and later it first
 * copies a public external "leiden" folder into app storage, once, guarded by a marker file.
 * initFile then creates the directories, loads or writes the Bluetooth name file, and hands the
 * name and the log and crash paths to their managers, so it needs those fields set first. The
 * static fields are shared by any code that reads them.
 */
package com.draterel.leiden.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.manager.TemplateManager;
import com.log.module.CrashManager;
import com.log.module.LogManager;
import com.velnetec.manager.connect.MyBluetoothManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class Path {
    /**
     * Set before any work in initFile, so every later call returns at once, even after a first
     * call that stopped part way.
     */
    private static boolean isInitFile = false;
    public static String rootPath;
    public static String labelPath;
    public static String excelPath;
    public static String imagePath;
    public static String localLabelPath;
    public static String systemLabelPath;
    public static String crashPath;
    public static String logPath;
    public static String fontPath;
    public static String cachePath;
    public static String bleNamePath;

    /**
     * Must run before initFile(), which builds its directories from these fields. On Android 10
     * and later, the public "leiden" folder is first copied into app storage, the rootPath below.
     */
    public static void initPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            copyFileToSandbox(context);
        }
        rootPath = context.getFilesDir().getAbsolutePath() + "/leiden/";
        System.out.println("rootPath：" + rootPath);
        labelPath = rootPath + "/label/";
        excelPath = rootPath + "/excel/";
        imagePath = rootPath + "/image/";
        localLabelPath = labelPath + "local/";
        crashPath = rootPath + "/crash/";
        logPath = rootPath + "/log/";
        systemLabelPath = labelPath + "system/";
        fontPath = labelPath + "/font/";
        cachePath = labelPath + "/cache/";
        bleNamePath = labelPath + "/ble/bleName.txt";
    }

    /**
     * Copies only when the public folder exists and the marker file is absent. The marker sits
     * inside the copied tree and is created only after FileUtils.copy reports success, so a failed
     * copy is tried again on the next start. Any exception is printed and swallowed so initPath
     * still sets the paths.
     */
    private static void copyFileToSandbox(Context context) {

        try {
            File leiden = new File(context.getFilesDir(), "leiden");
            String sandBoxPath = leiden.getAbsoluteFile() + "/sandBoxPath";
            Log.i("copyFileToSandbox","leiden: "+sandBoxPath);
            File rootPathFile = Environment.getExternalStoragePublicDirectory("");
            if (rootPathFile == null){
                return;
            }
            rootPathFile = new File(rootPathFile + "/leiden");
            Log.i("copyFileToSandbox","rootPathFile: "+rootPathFile.getAbsolutePath());
            if (rootPathFile.exists() && !new File(sandBoxPath).exists()) {
                if (FileUtils.copy(rootPathFile, leiden)) {
                    new File(sandBoxPath).createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void initFile() {
        if (isInitFile) {
            return;
        }
        isInitFile = true;
        createDirectory(labelPath);
        createDirectory(excelPath);
        createDirectory(imagePath);
        createDirectory(localLabelPath);
        createDirectory(systemLabelPath);
        createDirectory(fontPath);
        createDirectory(cachePath);
        File bleNameFile = new File(bleNamePath);
        // Fallback name: written to a new file when none exists, and also what is passed on if
        // reading an existing file throws.
        String bleName = "LEDEN";
        try {
            if (FileUtils.isFileExists(bleNameFile)) {
                // The whole file content becomes the name, with nothing trimmed.
                bleName = org.apache.commons.io.FileUtils.readFileToString(bleNameFile, Charset.defaultCharset());
            } else {
                FileUtils.createOrExistsFile(bleNameFile);
                org.apache.commons.io.FileUtils.write(bleNameFile, bleName, Charset.defaultCharset());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyBluetoothManager.getInstance(Utils.getApp()).setBleName(bleName);
        TemplateManager.getInstance().initLocalTemplate();
        LogManager.getInstance(Utils.getApp()).changePath(logPath);
        CrashManager.getInstance().setCrashPath(crashPath);
    }

    public static void createDirectory(String path) {
        File rootFile = new File(path);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
    }
}
