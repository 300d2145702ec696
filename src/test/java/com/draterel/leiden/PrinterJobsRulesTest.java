/*
 * Checks the print models that banners and labels turn into, and the result codes of prints that
 * cannot go out. banner builds a BannersPrintfActivity.Model with fixed sizes,
 * getPrintfAPLPrinterModel turns it into dots, and assertBlocks compares each block's position and
 * size. The label test builds its model through EditActivity's LeidenLabelView. print hands labels
 * to PrintfAPLManager and waits for a non-zero code from the callback. Only the last test
 * connects, and it connects to a Bluetooth device whose writes throw.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;

import com.draterel.leiden.activity.BannersPrintfActivity;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.controller.LeidenRectController;
import com.draterel.leiden.controller.model.LeidenBaseControllerModel;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.custom.view.banners.BannersView;
import com.velnetec.interfaces.PrintfResultCallBack;
import com.velnetec.manager.PrintfAPLManager;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.APLPrinterModel;
import com.velnetec.model.APLSmallBitmapModel;
import com.velnetec.model.MyDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** What the print jobs rest on: the banner and label print models in dots, and the results of a print that cannot go out. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsRulesTest {
    private Application app;
    private PrintfAPLManager manager;

    @Before
    public void setUp() {
        app = PrinterJobs.start();
        manager = PrintfAPLManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Puts back the accuracy that the left–right test sets to 2, so it does not carry into
        // another test through the instance getInstance returns.
        manager.getLeidenPrinterModel().setPrinterAccuracy(1);
        PrinterJobs.close();
    }

    @Test
    public void bannerTopBottomRepeatsColumnsAcrossTheGapAndSplitsTheCopies() {
        BannersPrintfActivity.Model banner = banner(2);
        APLPrinterModel label = banner.getPrintfAPLPrinterModel(7);
        // 3 columns of 30 mm, 2 mm apart; 2 rows of 5 + 100 + 3 mm; 8 dots a mm.
        assertEquals(752, label.getLabelW());
        assertEquals(1728, label.getLabelH());
        assertEquals(3, label.getNumber());
        // x steps by 256 = (30 + 2) mm × 8 per column. y is 40 = 5 mm × 8 for the first row and
        // 904 = (108 + 5) mm × 8 for the second. Each block is 240 × 800 = 30 × 100 mm.
        int[][] blocks = {{0, 40}, {0, 904}, {256, 40}, {256, 904}, {512, 40}, {512, 904}};
        assertBlocks(label.getAplSmallBitmapModels(), blocks, 240, 800);
    }

    @Test
    public void bannerLeftRightPrintsOneColumnWithTheRowsSideBySide() {
        manager.getLeidenPrinterModel().setPrinterAccuracy(2);
        BannersPrintfActivity.Model banner = banner(1);
        APLPrinterModel label = banner.getPrintfAPLPrinterModel(7);
        // 300 dpi: 11.8 dots a mm; 2 × 30 mm across, 108 mm down, every copy a label.
        assertEquals(708, label.getLabelW());
        assertEquals(1274, label.getLabelH());
        assertEquals(7, label.getNumber());
        // The rows sit side by side at x 0 and 354 = 30 mm × 11.8, with y 59 = 5 mm × 11.8. Each
        // block is 354 × 1180 = 30 × 100 mm.
        assertBlocks(label.getAplSmallBitmapModels(), new int[][]{{0, 59}, {354, 59}}, 354, 1180);
    }

    @Test
    public void labelModelIsInDotsWithAnElementPerColumn() {
        Intent intent = new Intent(app, EditActivity.class).putExtra("wMM", 30).putExtra("hMM", 20);
        EditActivity edit = PrinterJobs.launch(EditActivity.class, intent);
        idle();
        LeidenLabelView view = edit.findViewById(R.id.llv_content);
        LeidenLabelModel label = view.getLeidenLabelModel();
        LeidenRectController rect = new LeidenRectController(edit);
        view.addController(rect);
        LeidenBaseControllerModel element = rect.getBaseModel();
        // A 10 × 4 mm element centred on a 30 × 20 mm label lands at 10 mm across and 8 mm down.
        // The loop below checks these figures.
        element.changeWHMM(10, 4);
        element.horizonCenter();
        element.verticalCenter();
        label.changeEditModel(LeidenLabelModel.M_COL_MODEL);
        label.changeCol(3);
        label.changeColWMM(2);
        label.changePrintfDire(LeidenLabelModel.DIRE_ONE_HUNDRED_EIGHTY);
        label.changePower(2);

        APLPrinterModel printed = label.getAPLPrinterModel(view, 2, false);
        // 3 × 30 mm + 2 × 2 mm by 20 mm at 11.8 dots a mm; the element 32 mm further in each column.
        assertEquals(1109, printed.getLabelW());
        assertEquals(236, printed.getLabelH());
        assertEquals(180, printed.getPrintfDirection());
        List<APLSmallBitmapModel> blocks = printed.getAplSmallBitmapModels();
        assertEquals(3, blocks.size());
        for (int i = 0; i < 3; i++) {
            // Whole mm: within a mm of the design.
            assertEquals((10 + 32 * i) * 11.8, blocks.get(i).getX(), 11.8);
            assertEquals(8 * 11.8, blocks.get(i).getY(), 11.8);
            assertEquals(10 * 11.8, blocks.get(i).getWD(), 11.8);
            assertEquals(4 * 11.8, blocks.get(i).getHT(), 11.8);
            // Columns lie 32 mm = 30 mm label + 2 mm gap apart. For i = 2 that is 64 × 11.8 =
            // 755.2 dots from the first block, checked to within one dot rather than a mm.
            assertEquals(32 * 11.8 * i, blocks.get(i).getX() - blocks.get(0).getX(), 1);
        }
    }

    @Test
    public void printWithoutAPrinterIsNotSent() {
        // With nothing connected, a single label comes back as PRINTF_RESULT_BLUETOOTH, while a
        // list comes back as PRINTF_RESULT_CMD_ERROR.
        assertEquals(PrintfResultCallBack.PRINTF_RESULT_BLUETOOTH, print(Collections.singletonList(label()), true));
        assertEquals(PrintfResultCallBack.PRINTF_RESULT_CMD_ERROR, print(Collections.singletonList(label()), false));
    }

    @Test
    public void printWhoseWritesFailReportsFailure() throws Exception {
        // A link whose printer end has gone: every write throws.
        BluetoothDevice device = PrinterJobs.device("00:11:22:33:44:66", "LEDEN-02");
        ShadowBluetoothDevice.reset();
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink().close();
        DeviceManager.getInstance(app).connect(new MyDevice(device));
        await(DeviceManager.getInstance(app)::isConnect);
        // The link counts as connected, so this failure comes from the closed sink and not from a
        // missing printer.
        assertEquals(PrintfResultCallBack.PRINTF_RESULT_CMD_ERROR, print(Collections.singletonList(label()), false));
    }

    /**
     * Sends one label or a list, depending on single, and blocks until the callback has set a
     * code. The code is held in an AtomicInteger because the callback may run on another thread. A
     * result of 0 is read as no answer yet, so this only works for non-zero codes.
     */
    private int print(List<APLPrinterModel> labels, boolean single) {
        AtomicInteger result = new AtomicInteger();
        PrintfResultCallBack callBack = new PrintfResultCallBack() {
            @Override
            public void callBack(int code) {
                result.set(code);
            }

            @Override
            public void progress(int max, int current) {
            }
        };
        if (single) {
            manager.printfAPLLabel(labels.get(0), callBack);
        } else {
            manager.printfAPLLabels(labels, callBack);
        }
        await(() -> result.get() != 0);
        return result.get();
    }

    /**
     * A 64 × 32 dot label, one copy, holding a single blank 16 × 8 block.
     */
    private static APLPrinterModel label() {
        APLPrinterModel label = new APLPrinterModel();
        label.setLabelW(64);
        label.setLabelH(32);
        label.setNumber(1);
        APLSmallBitmapModel block = new APLSmallBitmapModel();
        block.setBitmap(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
        block.setWD(16);
        block.setHT(8);
        label.addAPLSmallBitmapModel(block);
        return label;
    }

    /** Two rows of "12", 30 × 100 mm, 5 mm above, 3 below, 3 columns 2 mm apart, printed left–right (1) or top–bottom (2). */
    private BannersPrintfActivity.Model banner(int direction) {
        // The banner views are given 30 × 100 bounds before the model is filled in.
        BannersPrintfActivity.Model banner = new BannersPrintfActivity.Model(app);
        banner.firstView = new BannersView(app);
        banner.twoView = new BannersView(app);
        banner.firstView.layout(0, 0, 30, 100);
        banner.twoView.layout(0, 0, 30, 100);
        banner.firstContent = banner.twoContent = "12";
        banner.wMM = 30;
        banner.hMM = 100;
        banner.headSpaceMM = 5;
        banner.bottomSpaceMM = 3;
        banner.singleDouble = 2;
        banner.colNum = 3;
        banner.colDistanceMM = 2;
        banner.printfDirection = direction;
        return banner;
    }

    private static void assertBlocks(List<APLSmallBitmapModel> blocks, int[][] xy, int width, int height) {
        // The count is compared first, so the loop cannot index past the list.
        assertEquals(xy.length, blocks.size());
        for (int i = 0; i < xy.length; i++) {
            assertEquals("x of " + i, xy[i][0], blocks.get(i).getX());
            assertEquals("y of " + i, xy[i][1], blocks.get(i).getY());
            assertEquals(width, blocks.get(i).getWD());
            assertEquals(height, blocks.get(i).getHT());
        }
    }
}
