/*
 * Keeps the user's storage and camera-scan permission choices as INIT, REFUSE or RECEIVE codes.
 * They are loaded from SharedPreferences when the single instance is built, and each setter writes
 * its value back. The check methods return false at once for a stored REFUSE or when no activity
 * is on top, and true when the permission is already granted. Otherwise they show a tips dialog
 * whose confirm button starts the system request, and they return false without waiting, so
 * callers need to check again later.
 */
package com.draterel.leiden.utils;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.activity.WelComeActivity;
import com.velnetec.utils.SharedPreferencesUtil;

public class PermissionModel {

    public static final int INIT = 0;
    public static final int REFUSE = 1;
    public static final int RECEIVE = 2;


    /**
     * Built with the first caller's context, which is kept for the life of the process; contexts
     * passed on later calls are ignored.
     */
    private static PermissionModel instance;

    private int writerReadPermission = INIT;
    private int scanPermission = INIT;
    private Context context;

    private PermissionModel(Context context) {
        this.context = context;
        // Both values are read once here; after this, memory changes only through the setters.
        writerReadPermission = SharedPreferencesUtil.getContentByKeyInteger("writerReadPermission", context);
        scanPermission = SharedPreferencesUtil.getContentByKeyInteger("scanPermission", this.context);
    }

    public static PermissionModel getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionModel(context);
        }
        return instance;
    }

    public int getWriterReadPermission() {
        return writerReadPermission;
    }

    public void setWriterReadPermission(int writerReadPermission) {
        this.writerReadPermission = writerReadPermission;
        SharedPreferencesUtil.setContentByKeyInteger("writerReadPermission", writerReadPermission, context);

    }

    public int getScanPermission() {
        return scanPermission;
    }

    public void setScanPermission(int scanPermission) {
        this.scanPermission = scanPermission;
        SharedPreferencesUtil.setContentByKeyInteger("scanPermission", scanPermission, context);

    }

    /**
     * True only for REFUSE; INIT and RECEIVE both count as not refused.
     */
    public boolean isRefuseWriteReadPermission() {
        if (writerReadPermission == REFUSE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRefuseScanPermission() {
        if (scanPermission == REFUSE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkScanPermission(){
        if (isRefuseScanPermission()) {
            return false;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null){
            return false;
        }
        if (PermissionUtil.isHasCameraScanPermission(topActivity)) {
            return true;
        } else {
            // Neither callback writes scanPermission.
            DialogUtils.showTipsDialog(this.context.getString(R.string.scan_apply_for), new DialogUtils.ClickTipCallListener() {
                @Override
                public boolean commit() {
                    PermissionUtil.checkCameraScanPermission(topActivity);
                    return false;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            });
        }
        // False here means not yet granted, not that the user refused.
        return false;
    }


    public boolean checkWriterReadPermission(){
        if (isRefuseWriteReadPermission()) {
            return false;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null){
            return false;
        }
        // On the welcome screen the request goes straight to PermissionUtil without the tips
        // dialog, and its result is returned.
        if (topActivity instanceof  WelComeActivity){
         return PermissionUtil.checkExternalStoragePermission(topActivity);
        }

        if (PermissionUtil.isHasExternalStoragePermission(topActivity)) {
            return true;
        } else {
            DialogUtils.showTipsDialog(topActivity.getString(R.string.read_temp_apply_for), new DialogUtils.ClickTipCallListener() {
                @Override
                public boolean commit() {
                    PermissionUtil.checkExternalStoragePermission(topActivity);
                    return false;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            });

        }
        return false;
    }
}
