package com.velnetec.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

public class Util {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static void threadSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the host answers within 3 s. Without the right to send ICMP, Java tries TCP
     * port 7, where a refusal also counts as an answer.
     */
    public static boolean startPing(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
