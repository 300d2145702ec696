/*
 * Opens a TCP socket to a device's IP and port, writes byte commands to it, polls for replies and
 * watches the link. A single lazily built instance exists, and building it starts a background
 * loop that pings the current device every 500 ms while a socket is open and closes the socket
 * once the ping fails. connect runs on threadExecutorManager and reports through
 * ConnectResultCallBack. sendBytesToRead drains pending input, writes, then polls read at fixed
 * intervals and reports the first chunk or an error code. The socket, streams and currentDevice
 * are shared by callers, the connect task and the watch loop.
 */
package com.velnetec.manager.connect;

import android.content.Context;
import android.util.Log;

import com.log.module.LogManager;
import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.interfaces.IConnectInterface;
import com.velnetec.interfaces.ScanDeviceCallBack;
import com.velnetec.interfaces.SendBytesToReadCallBack;
import com.velnetec.model.MyDevice;
import com.velnetec.model.WifiDevice;
import com.velnetec.utils.ParameterUtil;
import com.velnetec.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MyWifiManager implements IConnectInterface {
    /**
     * Socket and both streams are set together by connect and nulled together by close; isConnect
     * looks only at socket.
     */
    private Socket socket = null;
    private InputStream reader = null;
    private OutputStream writer = null;

    /**
     * Set only after a successful connect and never cleared by close, so getCurrentDevice and the
     * close callback still see the last device after a disconnect.
     */
    private MyDevice currentDevice = null;


    private ConnectResultCallBack connectResultCallBack = null;
    /**
     * Guards beginCheckWifiState so only one watch loop is ever started.
     */
    private boolean isBeginCheckWifiState = false;
    Context context;

    private MyWifiManager(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived instance
        // holds no shorter-lived Context.
        this.context = context.getApplicationContext();
        beginCheckWifiState();
    }

    public static MyWifiManager getInstance(Context context) {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second check stops two threads that both saw null from building
        // two instances.
        if (instance == null) {
            synchronized (MyWifiManager.class) {
                if (instance == null) {
                    instance = new MyWifiManager(context);
                }
            }
        }
        return instance;
    }

    private static volatile MyWifiManager instance;


    @Override
    public boolean isConnect() {
        return (socket != null && socket.isConnected());
    }

    @Override
    public boolean connect(final MyDevice device) {
        // Returns true at once, before the attempt finishes; the real outcome arrives only through
        // connectResultCallBack.
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                WifiDevice wifiDevice = device.getWifiDevice();
                // A device without Wi-Fi data ends the task silently, with no success or fail
                // callback.
                if (wifiDevice == null) {
                    return;
                }
                String ip = wifiDevice.getIp();
                int port = wifiDevice.getPort();
                if (isConnect()) {// 已连接
                    // Closing an existing link first also fires the close callback for the
                    // previous device.
                    close();
                }
                try {
                    socket = new Socket(ip, port);
                    reader = socket.getInputStream();
                    writer = socket.getOutputStream();
                    // currentDevice is set before the success notice so the callback receives the
                    // new device; on failure it still holds the previous device, or null.
                    currentDevice = device;
                    noticeConnectResult(true);
                    LogManager.getInstance(context).log("wifi 连接成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    noticeConnectResult(false);
                    LogManager.getInstance(context).log("wifi 连接失败");
                }
            }
        });

        return true;
    }

    @Override
    public boolean autoConnect() {
        return false;
    }

    @Override
    public boolean close() {
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block nulls every field even when one close throws, leaving isConnect
            // false afterwards.
            reader = null;
            writer = null;
            socket = null;
        }
        // The close callback fires even when nothing was open.
        if (connectResultCallBack != null) {
            connectResultCallBack.close(currentDevice);
        }

        return true;
    }

    @Override
    public byte[] read() {
        if (isConnect()) {

            byte[] readbuff = null;
            try {
                // available() does not block, so read returns only what has already arrived: null
                // if nothing is waiting or the stream has ended, and an empty array when not
                // connected.
                int readLen = reader.available();
                Log.e("TAG", "readLen:" + readLen);
                if (reader != null && readLen > 0) {
                    readbuff = new byte[readLen];
                    if (reader.read(readbuff) == -1) {
                        return null;
                    }
                    Log.e("TAG", "readBuff:" + readbuff);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return readbuff;
        }
        return new byte[0];
    }

    @Override
    public int write(byte[] buffer) {
        // 1:成功,-1:未连接,-2:写入时报错
        try {
            // Return codes follow the comment above: 1 on success, -1 when not connected, -2 on an
            // IO error or a missing stream.
            if (!isConnect()) {
                return -1;
            } else {
                if (writer != null) {
                    LogManager.getInstance(context).log("wifi 开始打印 总数据长度：" + buffer.length);
                    writer.write(buffer);
                    writer.flush();
                    LogManager.getInstance(context).log("wifi 结束打印 数据长度：" + buffer.length);
                    return 1;

                } else
                    return -2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }
    }

    @Override
    public void sendBytesToReadAsync(final byte[] bytes, final int time, final int number, final SendBytesToReadCallBack sendBytesToReadCallBack) {
        if (!isConnect()) {
            // Error 3 is reported on the caller's thread, and no task is queued.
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

    @Override
    public void sendBytesToRead(byte[] buffer, int time, int number, SendBytesToReadCallBack sendBytesToReadCallBack) {
        sendBytesToRead(buffer, time, number, sendBytesToReadCallBack, true);
    }

    @Override
    public void sendBytesToRead(final byte[] buffer, int time, int number, final SendBytesToReadCallBack sendBytesToReadCallBack, final boolean isPostMain) {
        // 总等待时间过长时使用默认的等待间隔和次数
        if (time * number > 20000) {
            // For example, time 1000 and number 30 give 30000 ms, which exceeds the limit, so
            // polling drops to 500 ms × 40 tries, 20000 ms in all.
            time = 500;
            number = 40;
        }


        try {
            // Draining first keeps bytes left from an earlier exchange from being taken as the
            // reply to this write.
            read();// 清空缓存
            if (ParameterUtil.isDebug) {
                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : buffer) {
                    stringBuilder.append(b).append(",");
                }
                Log.e("SDK", "我要发送数据了" + stringBuilder.toString());
            }

            int writeLength = write(buffer);
            Log.e("TAG", "write: " + writeLength);
            // Only a successful write starts polling; -1 or -2 skips to the error-1 report below.
            if (writeLength == 1) {
                // Sleeps before each read, so time 100 and number 5 wait about 500 ms at most,
                // returning at the first non-null read.
                for (int i = 0; i < number; i++) {
                    Util.threadSleep(time);
                    if (isConnect()) {
                        final byte[] data = read();
                        // Null means nothing has arrived yet, so the loop keeps polling.
                        if (data != null) {
                            if (ParameterUtil.isDebug) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (byte datum : data) {
                                    stringBuilder.append(datum).append(",");
                                }
                                Log.e("TAG", "我得到数据了" + stringBuilder.toString());

                            }
                            // With isPostMain the callback is handed to
                            // threadExecutorManager.post; otherwise it runs on the current thread.
                            if (isPostMain) {
                                threadExecutorManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sendBytesToReadCallBack != null) {
                                            sendBytesToReadCallBack.callBytes(data);
                                        }

                                    }
                                });
                            } else {

                                if (sendBytesToReadCallBack != null) {
                                    sendBytesToReadCallBack.callBytes(data);
                                }
                            }

                            return;
                        }

                    } else {
                        if (isPostMain) {
                            threadExecutorManager.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sendBytesToReadCallBack != null) {
                                        sendBytesToReadCallBack.callError(3);
                                    }
                                }
                            });
                        } else {
                            if (sendBytesToReadCallBack != null) {
                                sendBytesToReadCallBack.callError(3);
                            }
                        }

                        return;
                    }
                }

            }

            // Error 1 means the write failed or every poll came back empty.
            if (isPostMain) {
                threadExecutorManager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendBytesToReadCallBack != null) {
                            sendBytesToReadCallBack.callError(1);
                        }
                    }
                });
            } else {
                if (sendBytesToReadCallBack != null) {
                    sendBytesToReadCallBack.callError(1);
                }
            }


        } catch (Exception e) {
            // Error 2 covers any exception, for example a null buffer while connected.
            if (isPostMain) {
                threadExecutorManager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendBytesToReadCallBack != null) {
                            sendBytesToReadCallBack.callError(2);
                        }
                    }
                });
            } else {
                if (sendBytesToReadCallBack != null) {
                    sendBytesToReadCallBack.callError(2);
                }
            }


        }


    }

    /**
     * Socket links have no discovery, so search returns 0 and does nothing.
     */
    @Override
    public int beginSearch() {
        return 0;
    }

    @Override
    public void stopSearch() {

    }

    @Override
    public MyDevice getCurrentDevice() {
        return currentDevice;
    }


    @Override
    public void setConnectResultCallBack(ConnectResultCallBack connectResultCallBack) {
        this.connectResultCallBack = connectResultCallBack;
    }

    @Override
    public void setScanDeviceCallBack(ScanDeviceCallBack scanDeviceCallBack) {

    }

    private void noticeConnectResult(boolean isSuccess) {
        if (connectResultCallBack != null) {
            // The device passed to fail is whatever currentDevice held before this attempt.
            if (!isSuccess) {
                connectResultCallBack.fail(currentDevice);
            } else {
                Log.e("TAG", "连接成功");
                connectResultCallBack.success(currentDevice);
            }
        }
    }

    private void beginCheckWifiState() {
        if (isBeginCheckWifiState) {
            return;
        }
        isBeginCheckWifiState = true;
        threadExecutorManager.execute(new Runnable() {
            @Override
            public void run() {
                // 已连接的设备 ping 不通时断开连接
                // The watch goes on after a close, for the links that follow.
                while (true) {
                    // The loop sleeps while there is no link or no device address, or while
                    // Util.startPing returns true; it exits only when a connected device's ping
                    // returns false.
                    while (!isConnect() || currentDevice == null || currentDevice.getWifiDevice() == null || Util.startPing(currentDevice.getWifiDevice().getIp())) {
                        Util.threadSleep(500L);
                    }
                    // After close, isConnect is false, so the outer loop returns to sleeping until
                    // the next connect.
                    close();
                }
            }
        });


    }
}
