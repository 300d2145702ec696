/*
 * Lists printers that DeviceManager's Bluetooth search reports and connects the tapped one, or a
 * WiFi printer built from the typed address and port. The scan callback fills myDevices, which the
 * adapter shows, and this activity is registered for connect results. removeListener stops the
 * search and unregisters both callbacks when the screen is destroyed.
 */
package com.draterel.leiden.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.R;
import com.draterel.leiden.adapter.DeviceAdapter;
import com.draterel.leiden.myinterface.ItemOnClickLister;
import com.draterel.leiden.utils.MyUtils;
import com.draterel.leiden.utils.ToastUtils;
import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.interfaces.ScanDeviceCallBack;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.MyDevice;
import com.velnetec.model.WifiDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and connects a printer: Bluetooth printers are searched and listed, a WiFi printer is
 * reached by the address typed in. The screen closes once a printer is connected.
 */
public class DeviceActivity extends BaseActivity implements ConnectResultCallBack {
    RecyclerView rv_device;
    View tv_search, tv_wifi_connect;
    EditText et_ip, et_port;

    /**
     * Shared with the adapter by reference, so changes show after notifyDataSetChanged; an item
     * click's position indexes into this list.
     */
    List<MyDevice> myDevices = new ArrayList<>();
    DeviceAdapter deviceAdapter;
    DeviceManager deviceManager;

    private ScanDeviceCallBack scanDeviceCallBack = new ScanDeviceCallBack() {
        @Override
        public void beginScan() {
            // Each new search empties the list, so devices from an earlier search are not kept.
            myDevices.clear();
            deviceAdapter.notifyDataSetChanged();
        }

        /**
         * A device found again (same MAC) is listed once.
         */
        @Override
        public void scanDevice(MyDevice device) {
            for (MyDevice myDevice : myDevices) {
                if (myDevice.getMac().equals(device.getMac())) {
                    return;
                }
            }
            myDevices.add(device);
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void stopScan() {
        }
    };

    @Override
    void initView() {
        super.initView();
        rv_device = findViewById(R.id.rv_device);
        tv_search = findViewById(R.id.tv_search);
        tv_wifi_connect = findViewById(R.id.tv_wifi_connect);
        et_ip = findViewById(R.id.et_ip);
        et_port = findViewById(R.id.et_port);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void initData() {
        super.initData();
        // Created here because BaseActivity calls setListener only after initData, and setListener
        // needs the manager.
        deviceManager = DeviceManager.getInstance(context);
        deviceAdapter = new DeviceAdapter(context, myDevices);
        rv_device.setLayoutManager(new LinearLayoutManager(context));
        rv_device.setAdapter(deviceAdapter);
    }

    @Override
    void setListener() {
        super.setListener();
        deviceManager.addConnectResultCallBack(this);
        deviceManager.setScanDeviceCallBack(scanDeviceCallBack);
        // The search starts when the screen opens; the search button starts it again.
        deviceManager.beginSearch();
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first restarts a search that is still running; beginScan then clears
                // the old results.
                deviceManager.stopSearch();
                deviceManager.beginSearch();
            }
        });
        deviceAdapter.setItemOnClickLister(new ItemOnClickLister() {
            @Override
            public void onItemClick(int position) {
                // The search is stopped before each connect, for a listed device and for a WiFi
                // address alike.
                deviceManager.stopSearch();
                deviceManager.connect(myDevices.get(position));
            }
        });
        tv_wifi_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = et_ip.getText().toString().trim();
                String port = et_port.getText().toString().trim();
                // Any nonblank address is accepted, and the port must parse as an int: "9100"
                // passes, while "91a0" or an empty field only shows a toast.
                if (ip.equals("") || !MyUtils.isInteger(port)) {
                    ToastUtils.toast(getString(R.string.please_input));
                    return;
                }
                deviceManager.stopSearch();
                // Integer.parseInt cannot fail here, because isInteger accepted the same text.
                deviceManager.connect(new MyDevice(new WifiDevice(ip, Integer.parseInt(port))));
            }
        });
    }

    @Override
    void removeListener() {
        super.removeListener();
        deviceManager.stopSearch();
        // Clearing the scan callback and removing this listener keep the manager from calling into
        // this screen after it is destroyed.
        deviceManager.setScanDeviceCallBack(null);
        deviceManager.removeConnectResultCallBack(this);
    }

    @Override
    public void success(MyDevice device) {
        // Any successful connect reported while this screen is registered closes it.
        finish();
    }

    @Override
    public void fail(MyDevice device) {
        // On failure the screen stays open, so another device can be tried.
        ToastUtils.toast(getString(R.string.fail));
    }

    @Override
    public void close(MyDevice device) {
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_device;
    }
}
