/*
 * Appends timestamped lines to one text file per day, named yyyy-MM-dd.txt. The file sits in a
 * directory that starts as the app files directory and is moved by changePath. The single instance
 * is created lazily with double-checked locking and keeps the application context. A failed write
 * is retried once, and a second failure shows a toast.
 */
package com.log.module;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class LogManager {


    private static LogManager instance = null;

    private LogManager(Context context) {
        this.context = context.getApplicationContext();
        // Overrides the field initializer with the files directory, given the trailing slash
        // that log() needs. changePath() replaces it.
        path = context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The context matters only on the first call; later calls return the existing instance.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }
        return instance;
    }

    private String TAG = "LogManager";
    private String path = Environment.getExternalStoragePublicDirectory("") + "/LogManager/";
    Context context;

    /**
     * The new directory needs a trailing separator and is created on the next log call.
     */
    public void changePath(String path) {
        this.path = path;
    }

    public void log(String log) {
        File files = new File(path);
        if (!files.exists()) {
            files.mkdirs();
        }
        String todayString = TimeUtils.date2String(new Date(), "yyyy-MM-dd");
        String logPath = path + todayString + ".txt";
        File logFile = new File(logPath);
        try {
            String content = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss") + ": " + log + '\n';
            // Opened in append mode, so each call adds one line to the day's file.
            FileUtils.writeStringToFile(logFile, content, Charset.defaultCharset(), true);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                String content = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss") + ": " + log + '\n';
                FileUtils.writeStringToFile(logFile, content, Charset.defaultCharset(), true);
            } catch (IOException e1) {
                ToastUtils.showLong("保存文件时出错了");
                e1.printStackTrace();
            }
        }
    }
}
