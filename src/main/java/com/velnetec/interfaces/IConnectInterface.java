package com.velnetec.interfaces;

import com.velnetec.manager.ThreadExecutorManager;
import com.velnetec.model.MyDevice;

public interface IConnectInterface {


    /**
     * Interface fields are implicitly static final, so every implementation shares this one
     * executor.
     */
    static ThreadExecutorManager threadExecutorManager = ThreadExecutorManager.getInstance();


    int beginSearch();

    void stopSearch();

    void setConnectResultCallBack(ConnectResultCallBack callBack);

    boolean autoConnect();

    void setScanDeviceCallBack(ScanDeviceCallBack scanDeviceCallBack);

    boolean connect(MyDevice device);

    boolean isConnect();


    /**
     * Writes the bytes, then reads back up to "read" bytes within timeOut. The result or error
     * goes to the callback.
     */
    void sendBytesToRead(final byte[] bytes, final int read, final int timeOut, final SendBytesToReadCallBack sendBytesToReadCallBack);

    /**
     * Same contract as sendBytesToRead, without blocking the caller.
     */
    void sendBytesToReadAsync(final byte[] bytes, final int read, final int timeOut, final SendBytesToReadCallBack sendBytesToReadCallBack);


    /**
     * 发送到打印机
     * @param read 需要读的长度
     * @param isScan  是否是扫码枪
     */
    void sendBytesToRead(final byte[] bytes, final int read, final int timeOut, final SendBytesToReadCallBack sendBytesToReadCallBack, boolean isScan);




    byte[] read();


    boolean close();

    int write(byte[] data);

    MyDevice getCurrentDevice();
}
