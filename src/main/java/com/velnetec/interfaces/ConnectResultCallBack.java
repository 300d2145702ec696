/*
 * Reports a device connection's success, failure or closing, passing the device each time.
 */
package com.velnetec.interfaces;

import com.velnetec.model.MyDevice;

public interface ConnectResultCallBack {
    void success(MyDevice device);

    void fail(MyDevice device);

    void close(MyDevice device);

}
