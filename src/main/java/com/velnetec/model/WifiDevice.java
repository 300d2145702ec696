/*
 * Holds a WiFi printer's IP and port; MyDevice uses the IP as that device's name.
 */
package com.velnetec.model;

/**
 * Where a WiFi printer listens.
 */
public class WifiDevice {
    private String ip;
    private int port;

    public WifiDevice(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
