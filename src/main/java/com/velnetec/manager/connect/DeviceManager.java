package com.velnetec.manager.connect;

import android.content.Context;

import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.interfaces.CurrentConnectTypeListener;
import com.velnetec.interfaces.IConnectInterface;
import com.velnetec.interfaces.ScanDeviceCallBack;
import com.velnetec.interfaces.SendBytesToReadCallBack;
import com.velnetec.manager.ThreadExecutorManager;
import com.velnetec.model.MyDevice;
import com.velnetec.model.WifiDevice;
import com.velnetec.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The one entry for the current printer link: type 1 Bluetooth (MyBluetoothManager), type 2
 * WiFi (MyWifiManager). The type follows the last device connected and is kept across starts.
 */
public class DeviceManager {
    private static volatile DeviceManager instance;

    private Context context;
    private int connectType;
    private List<ConnectResultCallBack> connectResultCallBacks = new ArrayList<>();
    private CurrentConnectTypeListener currentConnectTypeListener;

    private DeviceManager(Context context) {
        this.context = context.getApplicationContext();
        connectType = SharedPreferencesUtil.getContentByKeyInteger("connectType", this.context) == 2 ? 2 : 1;
        // Both links report here; every registered callback hears it on the main thread.
        ConnectResultCallBack fanOut = new ConnectResultCallBack() {
            @Override
            public void success(final MyDevice device) {
                // MyWifiManager keeps no address: the last WiFi printer is saved here for autoConnect.
                if (device.getWifiDevice() != null) {
                    SharedPreferencesUtil.setContentByKey("wifiIp", device.getWifiDevice().getIp(), DeviceManager.this.context);
                    SharedPreferencesUtil.setContentByKeyInteger("wifiPort", device.getWifiDevice().getPort(), DeviceManager.this.context);
                }
                ThreadExecutorManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectResultCallBack callBack : connectResultCallBacks) {
                            callBack.success(device);
                        }
                    }
                });
            }

            @Override
            public void fail(final MyDevice device) {
                ThreadExecutorManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectResultCallBack callBack : connectResultCallBacks) {
                            callBack.fail(device);
                        }
                    }
                });
            }

            @Override
            public void close(final MyDevice device) {
                ThreadExecutorManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectResultCallBack callBack : connectResultCallBacks) {
                            callBack.close(device);
                        }
                    }
                });
            }
        };
        MyBluetoothManager.getInstance(this.context).setConnectResultCallBack(fanOut);
        MyWifiManager.getInstance(this.context).setConnectResultCallBack(fanOut);
    }

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager(context);
                }
            }
        }
        return instance;
    }

    private IConnectInterface getConnectInterface() {
        if (connectType == 2) {
            return MyWifiManager.getInstance(context);
        }
        return MyBluetoothManager.getInstance(context);
    }

    public int getConnectType() {
        return connectType;
    }

    public void setCurrentConnectTypeListener(CurrentConnectTypeListener currentConnectTypeListener) {
        this.currentConnectTypeListener = currentConnectTypeListener;
    }

    public void addConnectResultCallBack(ConnectResultCallBack callBack) {
        connectResultCallBacks.add(callBack);
    }

    public void removeConnectResultCallBack(ConnectResultCallBack callBack) {
        connectResultCallBacks.remove(callBack);
    }

    /**
     * Connects a WiFi device (it has a WifiDevice) or a Bluetooth one; the outcome arrives
     * through the connect result callbacks. A change of type closes the other link first.
     */
    public boolean connect(MyDevice device) {
        int type = device.getWifiDevice() != null ? 2 : 1;
        if (type != connectType) {
            if (getConnectInterface().isConnect()) {
                getConnectInterface().close();
            }
            connectType = type;
            SharedPreferencesUtil.setContentByKeyInteger("connectType", type, context);
            if (currentConnectTypeListener != null) {
                currentConnectTypeListener.connectTypeChange(type);
            }
        }
        return getConnectInterface().connect(device);
    }

    /**
     * Reconnects the last printer of the current type: Bluetooth by its saved MAC, WiFi by the
     * address saved on its last successful connection.
     */
    public boolean autoConnect() {
        String ip = SharedPreferencesUtil.getContentByKey("wifiIp", context);
        if (connectType == 2 && ip != null) {
            return connect(new MyDevice(new WifiDevice(ip, SharedPreferencesUtil.getContentByKeyInteger("wifiPort", context))));
        }
        return getConnectInterface().autoConnect();
    }

    public boolean isConnect() {
        return getConnectInterface().isConnect();
    }

    /**
     * 1: written, -1: not connected, -2: the write failed.
     */
    public int write(byte[] data) {
        return getConnectInterface().write(data);
    }

    /**
     * Writes the bytes, then polls every time ms, number times; the first bytes read, or an
     * error, go to the callback (on the main thread when isPostMain, else before this returns).
     */
    public void sendBytesToRead(byte[] bytes, int time, int number, SendBytesToReadCallBack callBack, boolean isPostMain) {
        getConnectInterface().sendBytesToRead(bytes, time, number, callBack, isPostMain);
    }

    /**
     * As sendBytesToRead on a worker thread; the result goes to the main thread.
     */
    public void sendBytesToReadAsync(byte[] bytes, int time, int number, SendBytesToReadCallBack callBack) {
        getConnectInterface().sendBytesToReadAsync(bytes, time, number, callBack);
    }

    public MyDevice getCurrentDevice() {
        return getConnectInterface().getCurrentDevice();
    }

    public boolean close() {
        return getConnectInterface().close();
    }

    /**
     * Searching finds Bluetooth printers only; a WiFi printer is reached by its address.
     */
    public int beginSearch() {
        return MyBluetoothManager.getInstance(context).beginSearch();
    }

    public void stopSearch() {
        MyBluetoothManager.getInstance(context).stopSearch();
    }

    public void setScanDeviceCallBack(ScanDeviceCallBack scanDeviceCallBack) {
        MyBluetoothManager.getInstance(context).setScanDeviceCallBack(scanDeviceCallBack);
    }
}
