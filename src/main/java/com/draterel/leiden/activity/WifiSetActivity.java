/*
 * Edits the Wi-Fi settings (SSID, password and AP mode flag) sent to a device through
 * BlueAtManager. initData pre-fills the form from the manager's current AtModel when one exists.
 * The confirm button validates the input, shows a loading dialog and writes the values. Results
 * come back through a callback and are handled via HandleUtils.post. Success closes the
 * DeviceManager connection and leaves the screen, while an error keeps it open for another try.
 */
package com.draterel.leiden.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.manager.at.AtModel;
import com.velnetec.manager.at.BlueAtManager;
import com.velnetec.manager.connect.DeviceManager;

/**
 * wifi配置页面
 */
public class WifiSetActivity extends BaseActivity {

    EditText et_wifi_name;
    EditText et_wifi_password;
    TextView tv_wifi_confirm;
    CheckBox cb_ap_model;

    @Override
    int getLayoutId() {
        return R.layout.activity_wifi_set;
    }

    @Override
    void initView() {
        super.initView();
        et_wifi_name = findViewById(R.id.et_wifi_name);
        et_wifi_password = findViewById(R.id.et_wifi_password);
        tv_wifi_confirm = findViewById(R.id.tv_wifi_confirm);
        cb_ap_model = findViewById(R.id.cb_ap_model);
    }

    @Override
    void initData() {
        super.initData();
        // getAtModel may return null, and in that case the form is left empty.
        AtModel atModel = BlueAtManager.getInstance(context).getAtModel();
        if (atModel != null){
            et_wifi_name.setText(atModel.getSsid());
            et_wifi_password.setText(atModel.getPassword());
            cb_ap_model.setChecked(atModel.isAp());
        }
    }

    @Override
    void setListener() {
        super.setListener();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_wifi_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = et_wifi_name.getText().toString();
                // Both fields must be non-empty; whitespace-only input still passes because
                // nothing is trimmed.
                if (ssid.length() <= 0){
                    ToastUtils.toast(context.getString(R.string.please_input_content));
                    return;
                }
                String password = et_wifi_password.getText().toString();
                if (password.length() <= 0){
                    ToastUtils.toast(context.getString(R.string.please_input_content));
                    return;
                }
                // Both callbacks capture this dialog, and each of them dismisses it.
                Dialog dialog = DialogUtils.showLoading(context.getString(R.string.loading));
                dialog.show();
                // The AP mode flag is read from the checkbox at click time, not from the initial
                // AtModel.
                BlueAtManager.getInstance(context).writerAtModel(ssid, password, cb_ap_model.isChecked(), new BlueAtManager.WifiSetCallBack() {
                    @Override
                    public void success() {
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(context.getString(R.string.please_input_wifi_set_success));
                                dialog.dismiss();
                                // The device connection is closed after a successful write, before
                                // the screen finishes.
                                DeviceManager.getInstance(context).close();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void error(int code, String msg) {
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the error message is shown; the error code is not used.
                                ToastUtils.toast(msg);
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }
        });
    }
}
