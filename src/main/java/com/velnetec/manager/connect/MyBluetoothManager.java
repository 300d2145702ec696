/*
 * Keeps at most one open RFCOMM socket, with its two streams and the device it belongs to. connect
 * opens it on a pool thread and close clears it; read, write and sendBytesToRead each check
 * isConnect before touching a stream. Searching reports bonded devices at once and discovered ones
 * through a receiver that stays registered until discovery finishes or stopSearch runs. Connect
 * outcomes go to the single ConnectResultCallBack set on it, on whichever thread did the work.
 */
package com.velnetec.manager.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.log.module.LogManager;
import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.interfaces.IConnectInterface;
import com.velnetec.interfaces.ScanDeviceCallBack;
import com.velnetec.interfaces.SendBytesToReadCallBack;
import com.velnetec.model.MyDevice;
import com.velnetec.utils.SharedPreferencesUtil;
import com.velnetec.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link: an RFCOMM socket on the serial-port service, read and written like
 * MyWifiManager's TCP socket. Search lists the paired and the discovered devices whose name
 * starts with bleName.
 */
public class MyBluetoothManager implements IConnectInterface {
    /**
     * The well-known Serial Port Profile UUID; the printer must offer this service record for
     * createRfcommSocketToServiceRecord to connect.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * socket, reader and writer are set together on a successful connect and cleared together in
     * close; isConnect looks only at socket.
     */
    private BluetoothSocket socket = null;
    private InputStream reader = null;
    private OutputStream writer = null;

    /**
     * Not cleared by close, so getCurrentDevice and the close callback still name the last
     * printer.
     */
    private MyDevice currentDevice = null;

    private ConnectResultCallBack connectResultCallBack = null;
    private ScanDeviceCallBack scanDeviceCallBack = null;
    /**
     * Guards the receiver so it is registered once and unregistered once, however often
     * beginSearch or stopSearch run.
     */
    private boolean isSearching = false;
    /**
     * Case-sensitive prefix that reportDevice matches against each device name.
     */
    private String bleName = "LEDEN";
    Context context;

    /**
     * Its filter holds only ACTION_FOUND and ACTION_DISCOVERY_FINISHED, so the else branch is the
     * end of discovery, which tears the search down.
     */
    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                reportDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                stopSearch();
            }
        }
    };

    /**
     * The application context lives as long as the singleton and serves registerReceiver and the
     * preferences.
     */
    private MyBluetoothManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation on the volatile instance; the context of the first call is the one
     * kept, and later ones are ignored.
     */
    public static MyBluetoothManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MyBluetoothManager.class) {
                if (instance == null) {
                    instance = new MyBluetoothManager(context);
                }
            }
        }
        return instance;
    }

    private static volatile MyBluetoothManager instance;

    /**
     * The name prefix of the printers that search lists.
     */
    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    @Override
    public int beginSearch() {
        // 1: searching, 0: no Bluetooth or it is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return 0;
        }
        if (scanDeviceCallBack != null) {
            scanDeviceCallBack.beginScan();
        }
        // Bonded devices are reported on every call and may be reported again when discovery finds
        // them, so the callback can see one device more than once.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            reportDevice(device);
        }
        // A second beginSearch during a running search only restarts discovery; it does not
        // register the receiver again.
        if (!isSearching) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(searchReceiver, filter);
            isSearching = true;
        }
        adapter.startDiscovery();
        return 1;
    }

    private void reportDevice(BluetoothDevice device) {
        String name = device.getName();
        // Devices with no name yet are skipped, as are names not starting with bleName; with no
        // scan callback, nothing is built.
        if (scanDeviceCallBack != null && name != null && name.startsWith(bleName)) {
            scanDeviceCallBack.scanDevice(new MyDevice(device));
        }
    }

    @Override
    public void stopSearch() {
        // With no search running this does nothing, so stopScan fires once per search.
        if (!isSearching) {
            return;
        }
        isSearching = false;
        context.unregisterReceiver(searchReceiver);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (scanDeviceCallBack != null) {
            scanDeviceCallBack.stopScan();
        }
    }

    @Override
    public void setConnectResultCallBack(ConnectResultCallBack connectResultCallBack) {
        this.connectResultCallBack = connectResultCallBack;
    }

    /**
     * Connects the printer whose MAC the last successful connection saved.
     */
    @Override
    public boolean autoConnect() {
        // connect saves this MAC only after socket.connect has succeeded.
        String mac = SharedPreferencesUtil.getContentByKey("bluetoothMac", context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mac == null || adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // Returns true as soon as the attempt is queued, not when it succeeds.
        return connect(new MyDevice(adapter.getRemoteDevice(mac)));
    }

    @Override
    public void setScanDeviceCallBack(ScanDeviceCallBack scanDeviceCallBack) {
        this.scanDeviceCallBack = scanDeviceCallBack;
    }

    @Override
    public boolean connect(final MyDevice device) {
        // As MyWifiManager: returns at once, the outcome goes to connectResultCallBack.
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
                // A device without a BluetoothDevice, such as a WiFi one, ends here with no
                // callback.
                if (bluetoothDevice == null) {
                    return;
                }
                // Closing an open link first makes the close callback fire for the old device
                // before the new attempt.
                if (isConnect()) {
                    close();
                }
                try {
                    socket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    socket.connect();
                    reader = socket.getInputStream();
                    writer = socket.getOutputStream();
                    // The device is recorded and its MAC saved only after the socket and both
                    // streams are open.
                    currentDevice = device;
                    SharedPreferencesUtil.setContentByKey("bluetoothMac", device.getMac(), context);
                    if (connectResultCallBack != null) {
                        connectResultCallBack.success(currentDevice);
                    }
                    LogManager.getInstance(context).log("bluetooth 连接成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (connectResultCallBack != null) {
                        connectResultCallBack.fail(currentDevice);
                    }
                    LogManager.getInstance(context).log("bluetooth 连接失败");
                }
            }
        });
        return true;
    }

    @Override
    public boolean isConnect() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void sendBytesToRead(byte[] bytes, int time, int number, SendBytesToReadCallBack sendBytesToReadCallBack) {
        // The four-argument form always delivers on the main thread.
        sendBytesToRead(bytes, time, number, sendBytesToReadCallBack, true);
    }

    @Override
    public void sendBytesToReadAsync(final byte[] bytes, final int time, final int number, final SendBytesToReadCallBack sendBytesToReadCallBack) {
        // This early error is given straight on the caller's thread, not posted.
        if (!isConnect()) {
            if (sendBytesToReadCallBack != null) {
                sendBytesToReadCallBack.callError(3);
            }
            return;
        }
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                sendBytesToRead(bytes, time, number, sendBytesToReadCallBack);
            }
        });
    }

    /**
     * time is the poll interval (ms), number the poll count, as in MyWifiManager. The first
     * bytes read go to callBytes; else callError 1 (nothing came or the write failed), 2 (an
     * exception) or 3 (the link dropped).
     */
    @Override
    public void sendBytesToRead(byte[] bytes, int time, int number, final SendBytesToReadCallBack sendBytesToReadCallBack, boolean isPostMain) {
        // Caps the total wait at 20 s. For example, time 1000 with number 30 asks for 30000 ms, so
        // it becomes 500 ms times 40 polls, which is also 20000 ms.
        if (time * number > 20000) {
            time = 500;
            number = 40;
        }
        byte[] data = null;
        int errorCode = 1;
        try {
            read();// 清空缓存
            // Polling starts only if the write went out; any other result leaves errorCode 1 with
            // no wait.
            if (write(bytes) == 1) {
                // Stops at the first poll that returns bytes; the connection check before each
                // read turns a dropped link into code 3.
                for (int i = 0; i < number && data == null; i++) {
                    Util.threadSleep(time);
                    if (!isConnect()) {
                        errorCode = 3;
                        break;
                    }
                    data = read();
                }
            }
        } catch (Exception e) {
            errorCode = 2;
        }
        final byte[] result = data;
        final int code = errorCode;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (sendBytesToReadCallBack == null) {
                    return;
                }
                if (result != null) {
                    sendBytesToReadCallBack.callBytes(result);
                } else {
                    sendBytesToReadCallBack.callError(code);
                }
            }
        };
        // With isPostMain false, the callback runs on this thread before the method returns.
        if (isPostMain) {
            threadExecutorManager.post(deliver);
        } else {
            deliver.run();
        }
    }

    @Override
    public byte[] read() {
        // As MyWifiManager: null when nothing is waiting, an empty array when not connected.
        if (!isConnect()) {
            return new byte[0];
        }
        byte[] readBuff = null;
        try {
            // available() counts bytes already buffered, so the read does not wait for more; zero
            // leaves readBuff null.
            int readLen = reader.available();
            if (readLen > 0) {
                readBuff = new byte[readLen];
                if (reader.read(readBuff) == -1) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readBuff;
    }

    @Override
    public boolean close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so isConnect is false after close, even when socket.close throws.
            reader = null;
            writer = null;
            socket = null;
        }
        // The close callback fires on every call, even when no socket was open, and the method
        // returns true regardless.
        if (connectResultCallBack != null) {
            connectResultCallBack.close(currentDevice);
        }
        return true;
    }

    @Override
    public int write(byte[] data) {
        // 1:成功,-1:未连接,-2:写入时报错
        if (!isConnect()) {
            return -1;
        }
        try {
            // flush pushes the bytes out before 1 is returned.
            writer.write(data);
            writer.flush();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }
    }

    @Override
    public MyDevice getCurrentDevice() {
        return currentDevice;
    }
}
