/*
 * Checks that the command text of a LeidenPrinterModel, parsed back by analysis, rebuilds an equal
 * model and reaches its listener. It also checks that analysis reads a GETDEF-style reply.
 */
package com.velnetec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class LeidenPrinterModelTest {
    @Test
    public void settingsSurviveTheirTextAndReachTheListeners() {
        LeidenPrinterModel sent = new LeidenPrinterModel();
        sent.setPrinterAccuracy(2);
        sent.setTopDeviation(-3);
        sent.setCutNumber(7);
        LeidenPrinterModel read = new LeidenPrinterModel();
        List<String> heard = new ArrayList<>();
        // A dynamic Proxy implements every listener method at once and records each call as
        // name=first argument, so the calls can be counted and their values checked.
        read.addLeidenPrinterModelListener((LeidenPrinterModel.LeidenPrinterModelListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{LeidenPrinterModel.LeidenPrinterModelListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + "=" + args[0]);
                    return null;
                }));
        assertNotEquals(sent, read);

        read.analysis(sent.getCMD());
        assertEquals(sent, read);
        assertEquals(12, heard.size());
        assertTrue(heard.contains("printerAccuracyChange=2"));
        assertTrue(heard.contains("topDeviationChange=-3"));

        // a GETDEF reply
        read.analysis("ACC=1,SPEED=2,DENSITY=15,TOPDEV=0,MEDIUM=1,LABEL=3,MODE=3,STRIP=2,FEEDSTD=8,FEEDSTRIP=16,FEEDCUT=24,CUTNUM=0\r\n");
        assertEquals(15, read.getPrintfPotency());
        assertEquals(16, read.getBeStrippedFeedVolume());
        // ACC=1 is expected to read back as a real accuracy of 8.
        assertEquals(8f, read.getRealPrinterAccuracy(), 0f);
    }
}
