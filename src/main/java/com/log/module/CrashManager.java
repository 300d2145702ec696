/*
 * Writes a crash report for a throwable to a text file. The report holds the app version name and
 * code, then every readable field declared on android.os.Build, gathered by reflection as
 * key=value lines, then the stack traces of the throwable and its causes. The eager single
 * instance keeps crashPath, which points under public external storage until setCrashPath replaces
 * it. The file is written only when external storage is mounted; the file name is returned, or
 * null when writing fails.
 */
package com.log.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashManager {


    private static CrashManager instance = new CrashManager();

    private CrashManager() {
    }

    public static CrashManager getInstance() {
        return instance;
    }

    private String TAG = "CrashManager";
    /**
     * Must end with a separator, since file names are appended to it directly.
     */
    private String crashPath = Environment.getExternalStoragePublicDirectory("") + "/CrashManager/";

    public void setCrashPath(String crashPath) {
        this.crashPath = crashPath;
    }

    /**
     * Names the file crash-, then the local time as yyyy-MM-dd-HH-mm-ss, a dash, the epoch
     * milliseconds and .txt, so two crashes in the same second still get distinct names.
     */
    public String saveCrashInfo2File(Context context, Throwable ex) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        long ts = System.currentTimeMillis();
        String fileName = "crash-" + sDateFormat.format(new Date()) + "-" + ts + ".txt";
        return saveCrashInfo2File(context, ex, fileName);

    }

    public String saveCrashInfo2File(Context context, Throwable ex, String fileName) {
        Map<String, String> infos = new HashMap<>();
        // 使用PackageManager获得当前应用信息
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            // 当前应用包信息不为空
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }

        // 使用反射获取Build类的字段
        Field[] fields = Build.class.getDeclaredFields();

        // 遍历构建信息字段数组
        for (Field field : fields) {
            // Each field is tried on its own: a null value makes toString throw, and that field is
            // logged and left out while the rest are kept.
            try {
                // 破除访问修饰符限制，如果访问的为private变量
                field.setAccessible(true);

                // 将获得的构建信息放入infos集合中
                infos.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }

        // 获得序列化的字符串
        StringBuffer stringBuffer = new StringBuffer();
        // HashMap gives no fixed order, so the key lines may appear in any order.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            stringBuffer.append(key + "=" + value + "\n");
        }

        // 拼接异常堆栈信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // This trace already lists the Caused by sections; the loop below then appends each
        // cause's own full trace as well.
        ex.printStackTrace(printWriter);
        // 依次处理异常原因链的堆栈信息
        Throwable cause = ex.getCause();

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        // 将异常栈信息放入字符串构建者
        stringBuffer.append(result);


        try {
            // 当sd卡可用时
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(crashPath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // 实例化文件流对象，写完或出错时都会关闭
                try (FileOutputStream fOut = new FileOutputStream(crashPath + fileName)) {
                    // 将内容写入文件
                    fOut.write(stringBuffer.toString().getBytes());
                }
            }

            // 返回文件名称
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }

        // 如果生成崩溃日志信息遇到异常,则返回空
        return null;
    }


}
