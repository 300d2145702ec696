/*
 * Reads the device's current Wi-Fi settings through BlueAtManager behind a loading dialog and
 * shows the SSID, password, local IP and port as text. A read error shows the message, leaves the
 * screen and closes the DeviceManager connection. The config button opens WifiSetActivity.
 * onDestroy closes the connection again, so it is also closed when the screen is left by back or
 * after a successful read.
 */
package com.draterel.leiden.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draterel.leiden.R;
import com.draterel.leiden.utils.DialogUtils;
import com.draterel.leiden.utils.HandleUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.manager.at.AtModel;
import com.velnetec.manager.at.BlueAtManager;
import com.velnetec.manager.connect.DeviceManager;

/**
 * wifi控制的显示
 */
public class WifiShowActivity extends BaseActivity{

    TextView tv_content;
    TextView tv_wifi_config;


    @Override
    int getLayoutId() {
        return R.layout.activity_wifi_show;
    }

    @Override
    void initView() {
        super.initView();
        tv_content = findViewById(R.id.tv_content);
        tv_wifi_config = findViewById(R.id.tv_wifi_config);
    }

    @Override
    void initData() {
        super.initData();
        Dialog dialog = DialogUtils.showLoading(context.getString(R.string.loading));
        dialog.show();
        BlueAtManager.getInstance(context).readAtModel(new BlueAtManager.AtModelGetCallBack() {
            @Override
            public void atModel(AtModel atModel) {
                HandleUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        String ssid = atModel.getSsid();
                        String password = atModel.getPassword();
                        String ip = atModel.getLocalIp();
                        String port = atModel.getPort();
                        // Lines are joined with CRLF; a null field appears as the text "null"
                        // through string concatenation.
                        tv_content.setText("wifi name:"+ssid + "\r\n"+"wifi password:"+password+"\r\n"+"ip:"+ip+"\r\nport:"+port);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void error(int error, String msg) {
                HandleUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(msg);
                        dialog.dismiss();
                        // finish is called before the connection is closed, and onDestroy will
                        // close it once more.
                        finish();
                        DeviceManager.getInstance(context).close();
                    }
                });
            }
        });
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
        tv_wifi_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,WifiSetActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing here covers the routes that do not close the connection themselves, such as back
        // or the config button path.
        DeviceManager.getInstance(this).close();
        super.onDestroy();
    }
}
