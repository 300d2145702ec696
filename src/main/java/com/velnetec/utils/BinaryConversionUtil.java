package com.velnetec.utils;

public class BinaryConversionUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits of the unsigned value, e.g. (byte) 0x80 gives "80".
     */
    public static String byteToHexFun(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }
}
