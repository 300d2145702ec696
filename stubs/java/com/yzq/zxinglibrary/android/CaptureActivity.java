// Stand-in for the camera scanner library's CaptureActivity: the camera is a device, so this
// decodes the picture file named by the system property "scanner.image" with zxing core instead.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.encode.CodeManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Returns RESULT_OK with "codedContent", "coded_type" (the zxing format name) and
 * "coded_qr_qc_type" (CodeManager.QR for a 2-D code, CodeManager.QC for a 1-D code); no picture or
 * no code in it gives a toast and RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    private static final EnumSet<BarcodeFormat> TWO_D = EnumSet.of(BarcodeFormat.QR_CODE,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.MAXICODE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("scanner.image");
        Bitmap bitmap = null;
        // Read through a stream of its own: under Robolectric on Java 17, decodeFile fails when it
        // closes its file.
        if (path != null) {
            try (InputStream inputStream = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Result result = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            try {
                result = new MultiFormatReader().decode(binaryBitmap,
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            } catch (NotFoundException e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            Toast.makeText(this, "No code found", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("codedContent", result.getText());
            data.putExtra("coded_type", result.getBarcodeFormat().name());
            data.putExtra("coded_qr_qc_type", TWO_D.contains(result.getBarcodeFormat()) ? CodeManager.QR : CodeManager.QC);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
