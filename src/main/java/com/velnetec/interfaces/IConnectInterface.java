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
     * Writes the bytes, then polls for a reply every time ms, number times. The result or error
     * goes to the callback.
     */
    void sendBytesToRead(final byte[] bytes, final int time, final int number, final SendBytesToReadCallBack sendBytesToReadCallBack);

    /**
     * Same contract as sendBytesToRead, without blocking the caller.
     */
    void sendBytesToReadAsync(final byte[] bytes, final int time, final int number, final SendBytesToReadCallBack sendBytesToReadCallBack);


    /**
     * 发送到打印机
     * @param time milliseconds to wait before each read
     * @param isPostMain whether the callback runs on the main thread
     */
    void sendBytesToRead(final byte[] bytes, final int time, final int number, final SendBytesToReadCallBack sendBytesToReadCallBack, boolean isPostMain);




    byte[] read();


    boolean close();

    int write(byte[] data);

    MyDevice getCurrentDevice();
}
