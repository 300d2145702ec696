package com.velnetec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.velnetec.interfaces.PrintfResultCallBack;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.APLPrinterModel;
import com.velnetec.model.APLSmallBitmapModel;
import com.velnetec.model.LeidenPrinterModel;
import com.velnetec.model.MyDevice;
import com.velnetec.model.WifiDevice;
import com.velnetec.utils.ParameterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.printer.PrinterStandIn;

/** Printing and printer settings over WiFi, with the stand-in printer on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintfAPLManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private PrinterStandIn printer;
    private PrintfAPLManager manager;

    @Before
    public void connect() throws Exception {
        printer = new PrinterStandIn(folder.newFolder());
        int port = printer.listen(0);
        DeviceManager.getInstance(context).connect(new MyDevice(new WifiDevice("127.0.0.1", port)));
        // The connection completes off the test thread, so await polls isConnect while idling the
        // main looper, and fails after 15 seconds.
        await(() -> DeviceManager.getInstance(context).isConnect());
        manager = PrintfAPLManager.getInstance(context);
    }

    @After
    public void close() throws Exception {
        DeviceManager.getInstance(context).close();
        printer.close();
    }

    @Test
    public void labelPrintedOverWifiComesOutAsSent() throws Exception {
        Bitmap sent = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 64; x++) {
                // Darkens about one dot in five in a slanted pattern, so any shift or flip shows
                // up. For example, (0,0) gives 0 and is dark, (1,0) gives 7%5=2 and is light, and
                // (1,1) gives 10%5=0 and is dark.
                sent.setPixel(x, y, (x * 7 + y * 3) % 5 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // A 64x40 block placed at (16,8) on a 96x64 label, with no rotation of the block or the
        // label.
        BufferedImage png = print(96, 64, block(sent, 16, 8, 0), 0);
        assertEquals(96, png.getWidth());
        assertEquals(64, png.getHeight());
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 96; x++) {
                // Outside x 16..79 and y 8..47 every dot must be white; inside, dot (x,y) must
                // match sent pixel (x-16,y-8). For example, label dot (17,9) is sent pixel (1,1),
                // which is dark.
                boolean dark = x >= 16 && x < 80 && y >= 8 && y < 48 && sent.getPixel(x - 16, y - 8) == Color.BLACK;
                assertEquals("dot " + x + "," + y, dark, png.getRGB(x, y) == 0xFF000000);
            }
        }
    }

    @Test
    public void blockTurnedAQuarterIsPaddedOnItsPrintedWidth() throws Exception {
        // 180 on a label printed at 270 is a quarter turn: the 30 dot height, padded to 32,
        // becomes the printed width and the 20 dot width the height.
        Bitmap sent = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // An all-black block makes the bounding box and the count of dark dots measure exactly
        // what was printed.
        sent.eraseColor(Color.BLACK);
        BufferedImage png = print(200, 200, block(sent, 80, 80, 180), 270);
        // The min values start past the label and the max values at -1, so a print with no dark
        // dots fails the size asserts.
        int minX = 200, maxX = -1, minY = 200, maxY = -1, dark = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (png.getRGB(x, y) == 0xFF000000) {
                    dark++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertEquals(32, maxX - minX + 1);
        assertEquals(20, maxY - minY + 1);
        assertEquals(32 * 20, dark);
    }

    @Test
    public void printerKeepsTheSettingsItIsGiven() throws Exception {
        ParameterUtil.setParameterModel = 1;
        LeidenPrinterModel wanted = new LeidenPrinterModel();
        wanted.setPrintfSpeed(1);
        wanted.setPrintfPotency(12);
        wanted.setPrintfModel(4);
        wanted.setCutterFeedVolume(24);
        wanted.setCutNumber(3);
        wanted.setPrinterAccuracy(2);
        assertEquals(0, manager.setCurrentEnviron(wanted));
        // The printer answers its own accuracy; the app keeps the one it asked for.
        Thread.sleep(1000);
        printer.serve(new ByteArrayInputStream("SETDEF ACC=1\r\n".getBytes()), new ByteArrayOutputStream());
        // Every field must come to equal wanted, including accuracy 2, within await's 15 seconds.
        await(() -> manager.getLeidenPrinterModel().equals(wanted));
    }

    /**
     * The block's WD and HT are taken from the bitmap itself; x, y and rotate are placed as given.
     */
    private static APLSmallBitmapModel block(Bitmap bitmap, int x, int y, int rotate) {
        APLSmallBitmapModel block = new APLSmallBitmapModel();
        block.setBitmap(bitmap);
        block.setX(x);
        block.setY(y);
        block.setWD(bitmap.getWidth());
        block.setHT(bitmap.getHeight());
        block.setRotate(rotate);
        return block;
    }

    private BufferedImage print(int labelW, int labelH, APLSmallBitmapModel block, int direction) throws Exception {
        APLPrinterModel label = new APLPrinterModel();
        label.setLabelW(labelW);
        label.setLabelH(labelH);
        label.setPrintfDirection(direction);
        label.setNumber(1);
        label.addAPLSmallBitmapModel(block);
        // A one-element array lets the anonymous callback store the code; 0 stands for not yet
        // called.
        int[] result = {0};
        manager.printfAPLLabel(label, new PrintfResultCallBack() {
            @Override
            public void callBack(int code) {
                result[0] = code;
            }

            @Override
            public void progress(int max, int current) {
            }
        });
        await(() -> result[0] != 0 && printer.getPrinted().size() == 1);
        assertEquals(PrintfResultCallBack.PRINTF_RESULT_SUCCESS, result[0]);
        return ImageIO.read(printer.getPrinted().get(0));
    }

    /**
     * Polls the condition every 20 ms and idles the main looper each round, so callbacks posted
     * there can run. The assert fails the test once 15 seconds have passed.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so await needs no throws clause.
                throw new AssertionError(e);
            }
        }
    }
}
