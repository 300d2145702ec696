package com.draterel.leiden;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.utils.FontSizeUtils;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionUtil;

/**
 * Prepares what every screen relies on, before the first screen starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils.getApp(), ActivityUtils.getTopActivity() and SPUtils need this first.
        Utils.init(this);
        Path.initPath(this);
        ControllerCons.init(this);
        // Appends its table on every call, so it runs once per process (a test host creates the
        // application again for each test).
        if (FontSizeUtils.getMaxIndex() < 0) {
            FontSizeUtils.init(this);
        }
        Cons.base_url = getString(R.string.base_url);
        // Without the permission, the folders are made when it is granted (BaseActivity).
        if (PermissionUtil.isHasExternalStoragePermission(this)) {
            Path.initFile();
        }
    }
}
