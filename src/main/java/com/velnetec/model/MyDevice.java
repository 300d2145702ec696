package com.velnetec.model;

import android.bluetooth.BluetoothDevice;

/**
 * A printer to connect to: a Bluetooth device, or a WiFi address (then the name is its IP and
 * there is no MAC).
 */
public class MyDevice {
    private String name;
    private String mac;
    private BluetoothDevice bluetoothDevice;
    private WifiDevice wifiDevice;

    public MyDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = bluetoothDevice.getName();
        this.mac = bluetoothDevice.getAddress();
    }

    public MyDevice(WifiDevice wifiDevice) {
        this.wifiDevice = wifiDevice;
        this.name = wifiDevice.getIp();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public WifiDevice getWifiDevice() {
        return wifiDevice;
    }
}
