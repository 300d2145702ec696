/*
 * Follows a device scan: its start, each device found, and its end.
 */
package com.velnetec.interfaces;

import com.velnetec.model.MyDevice;

public interface ScanDeviceCallBack {
    void beginScan();

    void scanDevice(MyDevice device);

    void stopScan();


}
