/*
 * Checks that byteToHexFun writes a byte as two upper-case hex digits of its unsigned value: 0x80
 * as 80, -1 as FF, and 10 as 0A with its leading zero.
 */
package com.velnetec.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinaryConversionUtilTest {
    @Test
    public void byteIsWrittenAsItsUnsignedValue() {
        assertEquals("80", BinaryConversionUtil.byteToHexFun((byte) 0x80));
        assertEquals("FF", BinaryConversionUtil.byteToHexFun((byte) -1));
        assertEquals("0A", BinaryConversionUtil.byteToHexFun((byte) 10));
    }
}
