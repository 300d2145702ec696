/*
 * Drives a Bluetooth-connected module with AT commands: it reads the module's Wi-Fi setup into an
 * AtModel and writes a new station or hotspot setup. A single lazily created instance holds the
 * engine-open flag and the last AtModel read. A listener registered once in getInstance clears
 * both on every connect, close or fail event, so each connection needs a fresh read. readAtModel
 * must succeed before writerAtModel, which refuses to run otherwise. Each public call runs its
 * command chain on the shared executor and reports through its callback, and the private steps
 * pass outcomes back through one-element arrays set inside device callbacks.
 */
package com.velnetec.manager.at;

import android.content.Context;

import com.velnetec.interfaces.ConnectResultCallBack;
import com.velnetec.interfaces.SendBytesToReadCallBack;
import com.velnetec.manager.ThreadExecutorManager;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.MyDevice;

public class BlueAtManager {
    private static BlueAtManager instance;
    private Context context;
    /**
     * Set only after the engine-open handshake succeeds in readAtModel, so later reads skip that
     * handshake until a connection event resets it.
     */
    private boolean atModelIsOpen = false;
    /**
     * Last configuration read; null until readAtModel creates one, and null again after any
     * connection event.
     */
    private AtModel atModel;

    public AtModel getAtModel() {
        return atModel;
    }

    private BlueAtManager(Context context) {
        this.context = context;
    }


    /**
     * Double-checked lazy creation: the context passed on the first call is kept for the
     * instance's lifetime, and later arguments are ignored. The connection listener is registered
     * only in the creation branch, so it is added once.
     */
    public static BlueAtManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BlueAtManager.class) {
                if (instance == null) {
                    instance = new BlueAtManager(context);
                    DeviceManager.getInstance(context).addConnectResultCallBack(new ConnectResultCallBack() {
                        @Override
                        public void success(MyDevice myDevice) {
                            // Every connection outcome drops the engine state and the cached
                            // model, which forces a new readAtModel.
                            instance.atModelIsOpen = false;
                            instance.atModel = null;
                        }

                        @Override
                        public void close(MyDevice myDevice) {
                            instance.atModelIsOpen = false;
                            instance.atModel = null;
                        }

                        @Override
                        public void fail(MyDevice myDevice) {
                            instance.atModelIsOpen = false;
                            instance.atModel = null;
                        }
                    });
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the executor. Error code 0 means no successful read yet, and 2 means a command did
     * not answer OK; otherwise success is called. isApModel picks the hotspot path, else the
     * station path.
     */
    public void writerAtModel(String wifiName, String wifiPassword, boolean isApModel, WifiSetCallBack wifiSetCallBack) {
        ThreadExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!atModelIsOpen || atModel == null) {
                    wifiSetCallBack.error(0, "please read atModel");
                    return;
                }
                DeviceManager deviceManager = DeviceManager.getInstance(context);
                // Array so the anonymous device callbacks inside the helpers can write the outcome
                // back.
                boolean[] results = {false};
                if (!isApModel) {
                    writerStaModel(deviceManager, results, wifiName, wifiPassword, wifiSetCallBack);
                } else {
                    writerApModel(deviceManager, results, wifiName, wifiPassword, wifiSetCallBack);
                }
                if (!results[0]) {
                    wifiSetCallBack.error(2, "set wifi fail");
                    return;
                }
                wifiSetCallBack.success();
            }
        });
    }

    /**
     * Two steps: switch the role to 2 if the cached model is not already AP, then set the hotspot
     * name, password and the fixed address 192.168.1.1. Each step counts only when the reply
     * contains OK; callError leaves the flag false.
     */
    private void writerApModel(DeviceManager deviceManager, boolean[] results, String wifiName, String wifiPassword, WifiSetCallBack wifiSetCallBack) {
        //如果当前不是 AP 则设置成AP
        if (!atModel.isAp()) {
            deviceManager.sendBytesToRead("AT+ROLE=2\r\n".getBytes(), 500, 10, new SendBytesToReadCallBack() {
                @Override
                public void callBytes(byte[] bytes) {
                    if (new String(bytes).contains("OK")) {
                        results[0] = true;
                    }
                }

                @Override
                public void callError(int errorCode) {

                }
            }, false);
        } else {
            results[0] = true;
        }
        // The flag is read as soon as sendBytesToRead returns, so only a reply delivered by then
        // counts; a failed role switch skips the Wi-Fi write.
        if (!results[0]) {
            return;
        }
        // Reset so that the second command's own OK, not the role step's, decides the outcome.
        results[0] = false;
        //修改wifi
        deviceManager.sendBytesToRead(("AT+LAP=" + wifiName + "," + wifiPassword + ",192.168.1.1\r\n").getBytes(), 500, 10, new SendBytesToReadCallBack() {
            @Override
            public void callBytes(byte[] bytes) {
                if (new String(bytes).contains("OK")) {
                    results[0] = true;
                }
            }

            @Override
            public void callError(int errorCode) {

            }
        }, false);
    }

    /**
     * Station counterpart of writerApModel: role 1 if needed, then AT+RAP with the network name,
     * password and WPA2, each judged by an OK in the reply.
     */
    private void writerStaModel(DeviceManager deviceManager, boolean[] results, String wifiName, String wifiPassword, WifiSetCallBack wifiSetCallBack) {
        //如果当前不是 Sta 则设置成Sta
        if (!atModel.isSta()) {
            deviceManager.sendBytesToRead("AT+ROLE=1\r\n".getBytes(), 500, 10, new SendBytesToReadCallBack() {
                @Override
                public void callBytes(byte[] bytes) {
                    if (new String(bytes).contains("OK")) {
                        results[0] = true;
                    }
                }

                @Override
                public void callError(int errorCode) {

                }
            }, false);
        } else {
            results[0] = true;
        }
        if (!results[0]) {
            return;
        }
        results[0] = false;
        //修改wifi
        deviceManager.sendBytesToRead(("AT+RAP=" + wifiName + "," + wifiPassword + ",WPA2\r\n").getBytes(), 500, 10, new SendBytesToReadCallBack() {
            @Override
            public void callBytes(byte[] bytes) {
                if (new String(bytes).contains("OK")) {
                    results[0] = true;
                }
            }

            @Override
            public void callError(int errorCode) {

            }
        }, false);
    }

    /**
     * A null callback returns silently, and a connect type other than 1 fails at once on the
     * caller's thread with code 0. The rest runs on the executor in this order: open the engine
     * (code 1), check the profile (code 2), create the model, read the role (code 2), do the
     * role-specific reads, take the device name and MAC, read the socket port, then deliver the
     * model.
     */
    public void readAtModel(AtModelGetCallBack atModelGetCallBack) {
        if (atModelGetCallBack == null) {
            return;
        }
        final DeviceManager deviceManager = DeviceManager.getInstance(context);
        if (deviceManager.getConnectType() != 1) {
            atModelGetCallBack.error(0, "please select bluetooth model");
            return;
        }
        ThreadExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean[] results = new boolean[1];
                // The handshake is sent once per connection; atModelIsOpen remembers success until
                // a connection event clears it.
                if (!atModelIsOpen) {
                    openAtEngine(results, deviceManager);
                    if (!results[0]) {
                        atModelGetCallBack.error(1, "open at engine fail");
                        return;
                    } else {
                        atModelIsOpen = true;
                    }
                }
                //读取模式
                readProfile(results);
                if (!results[0]) {
                    atModelGetCallBack.error(2, "current printer no support");
                    return;
                }
                // A new model is created before the mode is read, so writerAtModel's null check
                // passes from here on. The read fills its own reference, since a connection event
                // on the main thread may clear the field meanwhile.
                AtModel atModel = BlueAtManager.this.atModel = new AtModel();
                //获取WIFI模式
                int[] model = {-1};
                //AP模式，读取 LAP  获取热点名称 密码 以及 设备IP
                //STA模式，读取 LIP 获取 WIFI模块在局域网的IP
                //STA模式，读取 SIP 获取静态IP地址
                //STA模式，读取 RAP 获取需要连接的wifi名称 密码
                readWiftModel(results, model);
                if (!results[0]) {
                    atModelGetCallBack.error(2, "get model fail");
                    return;
                }
                // Stored as the role's text, e.g. "1" for station.
                atModel.setModel(String.valueOf(model[0]));
                // The role-specific reads and readSock have no failure path: fields whose replies
                // fail or do not parse stay unset, and the model is still delivered.
                if (model[0] == 1) {
                    //STA
                    readWifiSta(atModel);
                    readLocalIp(atModel);
                } else if (model[0] == 2) {
                    //AP
                    readWifiAp(atModel);
                }
                // Name and MAC come from DeviceManager's current device, not from AT replies.
                atModel.setBleName(deviceManager.getCurrentDevice().getName());
                atModel.setMac(deviceManager.getCurrentDevice().getMac());
                readSock(atModel);
                atModelGetCallBack.atModel(atModel);
            }
        });
    }

    /**
     * Accepts only the values 1 or 2; any other value or an error leaves results false and model
     * at -1.
     */
    private void readWiftModel(final boolean[] results, final int[] model) {
        results[0] = false;
        sendData("AT+ROLE\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                if (data.equals("1") || data.equals("2")) {
                    model[0] = Integer.parseInt(data);
                    results[0] = true;
                }
            }

            @Override
            public void error(int error) {

            }
        });
    }

    /**
     * Only the profile values 1, 5 or 13 pass; anything else makes readAtModel report "current
     * printer no support".
     */
    private void readProfile(final boolean[] results) {
        results[0] = false;
        sendData("AT+PROFILE\r\n", new SendDataCallBack() {

            @Override
            public void call(String data) {
                if (data.equals("1") || data.equals("5") || data.equals("13")) {
                    results[0] = true;
                }
            }

            @Override
            public void error(int error) {

            }
        });

    }

    /**
     * Unlike the AT+ commands, this handshake reply is checked raw for the $OK,Opened$ marker, and
     * an error sets the flag false explicitly.
     */
    private void openAtEngine(final boolean[] results, DeviceManager deviceManager) {
        deviceManager.sendBytesToRead("$OpenFscAtEngine$".getBytes(), 500, 5, new SendBytesToReadCallBack() {
            @Override
            public void callBytes(byte[] bytes) {
                results[0] = new String(bytes).contains("$OK,Opened$");
            }

            @Override
            public void callError(int errorCode) {
                results[0] = false;
            }
        }, false);

    }


    /**
     * Overwrites localIp with the parsed AT+LIP value; in station mode nothing else sets it.
     */
    private void readLocalIp(final AtModel atModel) {
        sendData("AT+LIP\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                atModel.setLocalIp(data);
            }

            @Override
            public void error(int error) {

            }
        });
    }


    /**
     * Needs at least three comma-separated fields and keeps the second as the port: the value
     * "a,9100,b" gives port "9100", while "a,9100" has only two fields and is ignored.
     */
    private void readSock(final AtModel atModel) {
        sendData("AT+SOCK\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                String[] datas = data.split(",");
                if (datas.length <= 2) {
                    return;
                }
                atModel.setPort(datas[1]);
            }

            @Override
            public void error(int error) {

            }
        });
    }

    private void readWifiAp(final AtModel atModel) {
        //读取热点信息
        sendData("AT+LAP\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                String[] datas = data.split(",");
                if (datas.length <= 2) {
                    return;
                }
                atModel.setSsid(datas[0]);
                atModel.setPassword(datas[1]);
                atModel.setLocalIp(datas[2]);
            }

            @Override
            public void error(int error) {

            }
        });

    }

    /**
     * Two independent reads: the static IP is stored verbatim, and the RAP value needs at least
     * two fields for SSID and password, with any later fields ignored.
     */
    private void readWifiSta(final AtModel atModel) {
        sendData("AT+SIP\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                atModel.setStaticIp(data);
            }

            @Override
            public void error(int error) {

            }
        });
        sendData("AT+RAP\r\n", new SendDataCallBack() {
            @Override
            public void call(String data) {
                String[] datas = data.split(",");
                if (datas.length <= 1) {
                    return;
                }
                atModel.setSsid(datas[0]);
                atModel.setPassword(datas[1]);
            }

            @Override
            public void error(int error) {

            }
        });
    }

    /**
     * Passes on the text after the first '=' up to the first CR or LF: the reply "+ROLE=1\r\nOK"
     * gives "1". A reply without '=' yields an empty string, which still reaches call.
     */
    private void sendData(String sendData, final SendDataCallBack sendDataCallBack) {
        DeviceManager.getInstance(context).sendBytesToRead(sendData.getBytes(), 500, 5, new SendBytesToReadCallBack() {
            @Override
            public void callBytes(byte[] bytes) {
                StringBuilder data = new StringBuilder();
                char[] chars = new String(bytes).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == '=') {
                        int j = i + 1;
                        while (j < chars.length) {
                            if (chars[j] == '\n' || chars[j] == '\r') {
                                break;
                            }
                            data.append(chars[j]);
                            j = j + 1;
                        }
                        // Only the first '=' starts the value; a later '=' before the line break
                        // stays part of it.
                        break;
                    }
                }
                sendDataCallBack.call(data.toString());
            }

            @Override
            public void callError(int errorCode) {
                sendDataCallBack.error(errorCode);
            }
        }, false);
    }

    public interface WifiSetCallBack {
        //error ==0未读取AT模式  ==2设置wifi失败
        void error(int error, String msg);

        void success();

    }

    /**
     * Error codes: 0 wrong connect type, 1 engine not opened, 2 unsupported profile or unreadable
     * role.
     */
    public interface AtModelGetCallBack {
        void error(int errorCode, String msg);

        void atModel(AtModel atModel);
    }

    /**
     * call receives the value parsed by sendData; error receives the device's error code
     * unchanged.
     */
    private interface SendDataCallBack {
        void call(String data);

        void error(int error);
    }
}
