/*
 * Designs labels in the editor by tapping its panels and dialogs, prints them to PrinterStandIn
 * over WiFi and checks the pictures it receives. labelPrintsAsDesigned reads the element boxes
 * back from the panels in mm and works out where they must land after a 90° turn in two columns.
 * assertPrinted then looks for black dots there, within TOLERANCE. serialPrintStepsTheSerialNumber
 * compares whole pictures: a normal print matches the first serial label, and the next serial
 * label differs. Pictures are 8 dots per mm.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.find;
import static com.draterel.leiden.PrinterJobs.idle;
import static com.draterel.leiden.PrinterJobs.input;
import static com.draterel.leiden.PrinterJobs.next;
import static com.draterel.leiden.PrinterJobs.tap;
import static com.draterel.leiden.PrinterJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draterel.leiden.activity.DeviceActivity;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.custom.view.edit.InstallRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stub.printer.PrinterStandIn;

/** Labels designed in the editor and printed with the stand-in printer. A phone-sized screen keeps the editor's drawing fine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PrinterJobsLabelTest {
    /** Dots the picture may be off the design: the print places elements on whole mm. */
    private static final int TOLERANCE = 8;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        app = PrinterJobs.start();
        printer = new PrinterStandIn(folder.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        PrinterJobs.close();
        printer.close();
    }

    @Test
    public void labelPrintsAsDesigned() throws Exception {
        // The label is 40 × 30 mm.
        EditActivity edit = newLabel(40, 30);
        // Printing with no printer connected opens the device screen. The test checks that this
        // happens and then makes the link directly.
        edit.findViewById(R.id.iv_edit_printf).performClick();
        next(edit, DeviceActivity.class);
        PrinterJobs.connectWifi(printer);

        // The label: printed at 90°, 2 columns 4 mm apart.
        LeidenLabelView label = edit.findViewById(R.id.llv_content);
        // getArrView gives the panel being shown, here the label's own settings.
        View panel = label.getArrView();
        tap(panel, "90°");
        tap(panel, app.getString(R.string.m_col_model));
        tap(panel, app.getString(R.string.label_interval));
        input("4");
        // A 20 × 6 mm rectangle in the middle, turned 90°, and a line where the editor puts it.
        View rect = add(edit, R.string.rect);
        tap(rect, app.getString(R.string.width));
        input("20");
        tap(rect, app.getString(R.string.height));
        input("6");
        tap(rect, app.getString(R.string.horizon_center));
        tap(rect, app.getString(R.string.vertical_center));
        tap(rect, "90°");
        View line = add(edit, R.string.line);
        float[] r = box(rect);
        float[] l = box(line);
        // A 90° turn about the centre swaps width and height. For example, a 20 × 6 box centred in
        // 40 × 30, r = {10, 12, 20, 6}, becomes x 17 to 23 and y 5 to 25.
        float cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
        float[][] design = {{cx - r[3] / 2, cy - r[2] / 2, cx + r[3] / 2, cy + r[2] / 2}, {l[0], l[1], l[0] + l[2], l[1] + l[3]}};

        // 3 copies over 2 columns: a label with both columns, then one with the first only.
        edit.findViewById(R.id.iv_edit_printf).performClick();
        input(""); // an empty count is refused
        input("3");
        // Three copies over two columns give two labels.
        await(() -> app.getString(R.string.printf_success).equals(PrinterJobs.dialog()) && printer.getPrinted().size() == 2);
        BufferedImage full = ImageIO.read(printer.getPrinted().get(0));
        BufferedImage rest = ImageIO.read(printer.getPrinted().get(1));
        // 240 = 30 mm × 8 and 672 = (40 + 4 + 40) mm × 8. The turn puts the label's 30 mm height
        // across and runs the two columns down the picture.
        assertEquals(240, full.getWidth());
        assertEquals(672, full.getHeight());
        assertPrinted(full, design, 2);
        assertPrinted(rest, design, 1);
    }

    @Test
    public void serialPrintStepsTheSerialNumber() throws Exception {
        EditActivity edit = newLabel(40, 30);
        PrinterJobs.connectWifi(printer);
        // A text element holding 7 (a double tap opens its content screen), counted up by 1.
        View text = add(edit, R.string.text);
        LeidenLabelView label = edit.findViewById(R.id.llv_content);
        float[] box = box(text);
        // The ratio scales mm to view pixels, so each touch lands at the centre of the text
        // element.
        float ratio = label.getLeidenLabelModel().getRatio();
        long now = SystemClock.uptimeMillis();
        // Two down-up pairs with rising times 50 ms apart make the double tap.
        for (int tap = 0; tap < 2; tap++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                now += 50;
                label.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (box[0] + box[2] / 2) * ratio, (box[1] + box[3] / 2) * ratio, 0));
            }
        }
        // The request intent is taken before next() consumes it, so the result can be routed back
        // by hand below.
        Intent asked = shadowOf(edit).peekNextStartedActivityForResult().intent;
        InputContentActivity content = next(edit, InputContentActivity.class);
        ((EditText) content.findViewById(R.id.et_content)).setText("7");
        content.findViewById(R.id.tv_commit).performClick();
        // receiveResult hands the content screen's result code and data to the editor.
        shadowOf(edit).receiveResult(asked, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        idle();
        // The serial step is set to 1. The check below shows that the ll_excel_opt row is then
        // visible.
        tap(text, app.getString(R.string.serial_number));
        input("1");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_excel_opt).getVisibility());

        // The counts are running totals. The normal print adds 1 label and the serial print adds
        // 2, so the second serial label is printed index 2.
        BufferedImage normal = print(edit, 0, 1, 1);
        BufferedImage first = print(edit, 1, 2, 2);
        BufferedImage second = ImageIO.read(printer.getPrinted().get(2));
        // The normal label and the first serial label match dot for dot. The second serial label
        // must differ.
        assertTrue(same(normal, first));
        assertFalse(same(first, second));
    }

    /** Print → normal (0) or serial (1) → copies; waits for the success dialog and closes it. */
    private BufferedImage print(EditActivity edit, int kind, int copies, int labels) throws Exception {
        // before marks where this job's labels start, so the wait and the returned picture both
        // cover this job only.
        int before = printer.getPrinted().size();
        edit.findViewById(R.id.iv_edit_printf).performClick();
        PrinterJobs.choose(kind);
        input(String.valueOf(copies));
        await(() -> app.getString(R.string.printf_success).equals(PrinterJobs.dialog()) && printer.getPrinted().size() == before + labels);
        PrinterJobs.ok();
        return ImageIO.read(printer.getPrinted().get(before));
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        // Compares the pictures over a's size only, reading b at the same points.
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The picture holds each designed box in each column, turned 90° (x → 30 mm − y, y → x), and nothing else. */
    private static void assertPrinted(BufferedImage png, float[][] design, int columns) {
        // Example: the turned rectangle {17, 5, 23, 25} gives x = (30 − 25) × 8 = 40, y = 17 × 8 =
        // 136, width 160 and height 48. In the second column y moves down by 44 mm × 8 = 352, to
        // 488.
        List<Rectangle> boxes = new ArrayList<>();
        for (int column = 0; column < columns; column++) {
            for (float[] b : design) {
                float shift = column * 44;
                boxes.add(new Rectangle(Math.round((30 - b[3]) * 8), Math.round((b[0] + shift) * 8),
                        Math.round((b[3] - b[1]) * 8), Math.round((b[2] - b[0]) * 8)));
            }
        }
        // For each expected box, the bounding box of black dots found within TOLERANCE around it
        // must match on every edge, again within TOLERANCE.
        for (Rectangle box : boxes) {
            Rectangle near = new Rectangle(box.x - TOLERANCE, box.y - TOLERANCE, box.width + 2 * TOLERANCE, box.height + 2 * TOLERANCE);
            Rectangle found = null;
            for (int y = Math.max(0, near.y); y < Math.min(png.getHeight(), near.y + near.height); y++) {
                for (int x = Math.max(0, near.x); x < Math.min(png.getWidth(), near.x + near.width); x++) {
                    if (png.getRGB(x, y) == 0xFF000000) {
                        found = found == null ? new Rectangle(x, y, 1, 1) : found.union(new Rectangle(x, y, 1, 1));
                    }
                }
            }
            String at = box + " found " + found;
            assertTrue(at, found != null);
            assertTrue(at, Math.abs(found.x - box.x) <= TOLERANCE && Math.abs(found.y - box.y) <= TOLERANCE);
            assertTrue(at, Math.abs(found.x + found.width - box.x - box.width) <= TOLERANCE);
            assertTrue(at, Math.abs(found.y + found.height - box.y - box.height) <= TOLERANCE);
        }
        // After that, every black dot in the picture must lie within TOLERANCE of some expected
        // box.
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                boolean inBox = false;
                for (Rectangle box : boxes) {
                    inBox |= x >= box.x - TOLERANCE && x < box.x + box.width + TOLERANCE
                            && y >= box.y - TOLERANCE && y < box.y + box.height + TOLERANCE;
                }
                assertTrue("stray dot " + x + "," + y, inBox || png.getRGB(x, y) != 0xFF000000);
            }
        }
    }

    /** Main screen → new label of this size → the editor. */
    private EditActivity newLabel(int wMM, int hMM) {
        MainActivity main = PrinterJobs.launch(MainActivity.class, null);
        // The label name and size fields are filled after the tap that shows them.
        main.findViewById(R.id.ll_new_label).performClick();
        ((EditText) main.findViewById(R.id.et_label_name)).setText("Box");
        ((EditText) main.findViewById(R.id.et_label_w)).setText(String.valueOf(wMM));
        ((EditText) main.findViewById(R.id.et_label_h)).setText(String.valueOf(hMM));
        main.findViewById(R.id.tv_commit).performClick();
        EditActivity edit = next(main, EditActivity.class);
        idle();
        return edit;
    }

    /** Adds an element from the editor's insert page; returns its panel. */
    private View add(EditActivity edit, int name) {
        // The element is added by tapping its name on the insert page. The panel is read after the
        // tap, when it belongs to the new element.
        tap(find(edit.findViewById(R.id.vp_edit), InstallRecyclerView.class), app.getString(name));
        return ((LeidenLabelView) edit.findViewById(R.id.llv_content)).getArrView();
    }

    /** Left, top, width and height (mm) as the element's panel shows them. */
    private float[] box(View panel) {
        int[] rows = {R.string.left_margin, R.string.top_margin, R.string.width, R.string.height};
        float[] box = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each row is found by its label text, and the sibling whose text ends in " mm" holds
            // the value. If several siblings match, the last one wins. If none matches, the value
            // stays 0.
            ViewGroup row = (ViewGroup) text(panel, app.getString(rows[i])).getParent();
            for (int j = 0; j < row.getChildCount(); j++) {
                View child = row.getChildAt(j);
                if (child instanceof TextView && ((TextView) child).getText().toString().endsWith(" mm")) {
                    box[i] = Float.parseFloat(((TextView) child).getText().toString().replace(" mm", ""));
                }
            }
        }
        return box;
    }
}
