package com.yzq.zxinglibrary.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.UPCEWriter;

import org.junit.Test;

public class CodeManagerTest {
    @Test
    public void upcECheckDigitIsTheOneOfItsUpcAForm() {
        // UPCEWriter refuses a code whose check digit does not match its UPC-A expansion.
        for (int i = 0; i < 1000; i++) {
            String code = CodeManager.handTextByType(String.format("0%06d", i * 997), CodeManager.UPC_E);
            new UPCEWriter().encode(code, BarcodeFormat.UPC_E, 0, 0);
        }
    }
}
