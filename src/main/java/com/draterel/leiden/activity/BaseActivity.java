package com.draterel.leiden.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.draterel.leiden.utils.LanguageUtils;
import com.draterel.leiden.utils.Path;
import com.draterel.leiden.utils.PermissionModel;
import com.draterel.leiden.utils.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity基类: the chosen language, then the layout, then initView, initData and setListener in
 * that order; removeListener on destroy.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The activity itself, set before initView.
     */
    Context context;

    /**
     * 0 means the screen sets no layout.
     */
    abstract int getLayoutId();

    void initView() {
    }

    void initData() {
    }

    void setListener() {
    }

    void removeListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        context = this;
        initView();
        initData();
        setListener();
    }

    /**
     * The first start asks for storage from the welcome screen, which closes at once, so the answer
     * may reach no screen: the folders are then made when the next screen shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtil.isHasExternalStoragePermission(this)) {
            Path.initFile();
        }
    }

    @Override
    protected void onDestroy() {
        removeListener();
        super.onDestroy();
    }

    void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    void unRegisterEvenBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the answer to a storage or camera request (RECEIVE when every permission was granted,
     * else REFUSE) and prepares the folders on a storage grant. An interrupted request (no results)
     * stores nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        boolean isGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        int state = isGranted ? PermissionModel.RECEIVE : PermissionModel.REFUSE;
        if (requestCode == PermissionUtil.REQUEST_EXTERNAL_STORAGE) {
            PermissionModel.getInstance(this).setWriterReadPermission(state);
            if (isGranted) {
                Path.initFile();
            }
        } else if (requestCode == PermissionUtil.REQUEST_CAMERA_SCAN) {
            PermissionModel.getInstance(this).setScanPermission(state);
        }
    }
}
