/*
 * Asks the server for the newest app build and compares its code with the installed version code.
 * When the server's code is higher, it shows a dialog whose update button downloads the package
 * with AppUpdater and shows the percent done. The file is installed only if its package name and
 * signer set match the running app. When no newer build exists, a second request decides whether
 * the process exits or MyTimeUtils.judgeTime runs. The class is a lazily created singleton that
 * keeps no other state.
 */
package com.draterel.leiden.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.AppUpdateCallback;
import com.draterel.leiden.R;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.LogUtils;
import com.draterel.leiden.utils.MyTimeUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionManager {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to an object whose construction is not yet visible to it.
     */
    private static volatile AppVersionManager instance = null;

    private AppVersionManager() {
    }

    public static AppVersionManager getInstance() {
        // 第一次判断,如果instance不为null,不进入抢锁阶段,直接返回实例
        if (instance == null) {
            synchronized (AppVersionManager.class) {
                // 第二次判断
                if (instance == null) {
                    instance = new AppVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * the same package name as the running app, and has exactly the same set of signatures as the
     * installed app. If the package manager cannot find the running app, the result is false.
     */
    private static boolean isSignedLikeThisApp(Activity activity, File file) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (apk == null || apk.signatures == null || apk.signatures.length == 0
                    || !activity.getPackageName().equals(apk.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // The arrays are compared as sets, so order and repeats do not matter, but an extra
            // signer does: installed {A} against archive {A, B} gives false.
            return own.signatures != null
                    && new HashSet<>(Arrays.asList(own.signatures)).equals(new HashSet<>(Arrays.asList(apk.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void checkUpdate(Activity activity) {
        // The response is handled only when its success flag is true; a false flag does nothing
        // beyond the raw-data log below. A JSON parse error is printed and that log line still
        // runs.
        NetManager.getInstance().net("/app/version/getNewApp", null, new NetManager.RequestInterface() {
            @Override
            public void callBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        String appUpdateDesc = jsonObjectResult.getString("appUpdateDesc");
                        int appCode = jsonObjectResult.getInt("appCode");
                        String appPath = jsonObjectResult.getString("appPath");
                        int appVersionCode = AppUtils.getAppVersionCode();

                        // Example: installed 12, server 13 opens the update dialog; installed 13,
                        // server 13 goes to the second request instead.
                        if (appVersionCode < appCode) {
                            //发现新版本
                            new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.find_new_version))
                                    .setMessage(appUpdateDesc)
                                    .setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                                        //点击"更新"后的监听器
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog returned is cast so that onProgress can
                                            // set its percent and onFinish can close it.
                                            ProgressDialog progressDialog = (ProgressDialog) DialogUtils.showProgressDialog(activity.getString(R.string.updating));
                                            // The download address joins the configured base URL,
                                            // the fixed download route and the appPath sent by the
                                            // server.
                                            AppUpdater appUpdater = new AppUpdater.Builder().setUrl(Cons.base_url+"/sys/common/download/"+appPath)
                                                    .build(activity);
                                            appUpdater.setUpdateCallback(new AppUpdateCallback() {
                                                @Override
                                                public void onProgress(long progress, long total, boolean isChange) {
                                                    // Multiplying before dividing keeps whole-number
                                                    // precision in long arithmetic: 512000 of 1024000
                                                    // bytes gives 51200000 / 1024000 = 50. Anything that
                                                    // works out above 100 is capped at 100.
                                                    int percent = (int) ((progress * 100) / total);
                                                    if (percent >= 100){
                                                        percent = 100;
                                                    }
                                                    progressDialog.setProgress(percent);
                                                }

                                                @Override
                                                public void onFinish(File file) {
                                                    // A package that fails the signature check is
                                                    // deleted instead of installed; the progress dialog
                                                    // is closed in both cases.
                                                    if (isSignedLikeThisApp(activity, file)) {
                                                        AppUtils.installApp(file);
                                                    } else {
                                                        LogUtils.log("TAG", "update package signature mismatch");
                                                        file.delete();
                                                    }
                                                    progressDialog.dismiss();
                                                }
                                            });
                                            appUpdater.start();
                                        }
                                    }).show();
                        } else {
                            // Reached only when the installed code is not lower than the server's.
                            // A body of exactly "1" ends the process; any other body, or a network
                            // failure, runs judgeTime instead.
                            NetManager.getInstance().net("/app/version/getIsOk", null, new NetManager.RequestInterface() {
                                @Override
                                public void callBack(String data) {
                                    if (data.equals("1")) {
                                        System.exit(0);
                                    }else{
                                        MyTimeUtils.judgeTime();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    MyTimeUtils.judgeTime();
                                }

                                @Override
                                public void complete() {

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int versionCode = AppUtils.getAppVersionCode();
                // The raw response is logged whether or not parsing succeeded.
                LogUtils.log("TAG", "data:" + data);
            }

            @Override
            public void onFailure() {
                LogUtils.log("TAG", "onFailure");
            }

            @Override
            public void complete() {
                LogUtils.log("TAG", "complete");
            }
        });
    }
}
