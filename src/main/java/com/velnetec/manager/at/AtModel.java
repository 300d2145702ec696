/*
 * Holds the WiFi module's readings as plain strings, with no parsing or checks. isSta and isAp
 * test the stored role text. Both return false when the role is null or is any other text.
 */
package com.velnetec.manager.at;

/**
 * The printer's WiFi module as BlueAtManager reads it: role ("1" STA, "2" AP), network and
 * addresses, all as the module's text.
 */
public class AtModel {
    /**
     * Matched by exact text, so " 1" or "01" counts as neither STA nor AP.
     */
    private String model;
    private String ssid;
    private String password;
    private String localIp;
    private String staticIp;
    private String bleName;
    private String mac;
    /**
     * Stored as text and never parsed here, like the other values.
     */
    private String port;

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isSta() {
        return "1".equals(model);
    }

    public boolean isAp() {
        return "2".equals(model);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setStaticIp(String staticIp) {
        this.staticIp = staticIp;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
