/*
 * Checks and requests the two storage permissions and the camera permission. A check returns at
 * once. A request shows the system dialog, and its answer arrives later in the activity's
 * onRequestPermissionsResult under the matching code.
 */
package com.draterel.leiden.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the storage and camera permissions. The answers arrive in
 * BaseActivity.onRequestPermissionsResult under the request codes below.
 */
public class PermissionUtil {
    /**
     * Distinct codes let BaseActivity tell which request is being answered.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CAMERA_SCAN = 2;

    private static final String[] EXTERNAL_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when both storage permissions are granted; if either is missing it returns false.
     */
    public static boolean isHasExternalStoragePermission(Context context) {
        for (String permission : EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permission is held; otherwise it is requested and false is returned.
     */
    public static boolean checkExternalStoragePermission(Activity activity) {
        if (isHasExternalStoragePermission(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE);
        return false;
    }

    public static boolean isHasCameraScanPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks even when the camera is already granted; isHasCameraScanPermission is the separate
     * check.
     */
    public static void checkCameraScanPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_SCAN);
    }
}
