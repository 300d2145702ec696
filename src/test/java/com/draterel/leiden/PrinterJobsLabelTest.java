package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.find;
import static com.draterel.leiden.PrinterJobs.idle;
import static com.draterel.leiden.PrinterJobs.input;
import static com.draterel.leiden.PrinterJobs.next;
import static com.draterel.leiden.PrinterJobs.tap;
import static com.draterel.leiden.PrinterJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draterel.leiden.activity.DeviceActivity;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.custom.view.edit.InstallRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        EditActivity edit = newLabel(40, 30);
        edit.findViewById(R.id.iv_edit_printf).performClick();
        next(edit, DeviceActivity.class);
        PrinterJobs.connectWifi(printer);

        // The label: printed at 90°, 2 columns 4 mm apart.
        LeidenLabelView label = edit.findViewById(R.id.llv_content);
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
        float cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
        float[][] design = {{cx - r[3] / 2, cy - r[2] / 2, cx + r[3] / 2, cy + r[2] / 2}, {l[0], l[1], l[0] + l[2], l[1] + l[3]}};

        // 3 copies over 2 columns: a label with both columns, then one with the first only.
        edit.findViewById(R.id.iv_edit_printf).performClick();
        input("3");
        await(() -> app.getString(R.string.printf_success).equals(PrinterJobs.dialog()) && printer.getPrinted().size() == 2);
        BufferedImage full = ImageIO.read(printer.getPrinted().get(0));
        BufferedImage rest = ImageIO.read(printer.getPrinted().get(1));
        assertEquals(240, full.getWidth());
        assertEquals(672, full.getHeight());
        assertPrinted(full, design, 2);
        assertPrinted(rest, design, 1);
    }

    /** The picture holds each designed box in each column, turned 90° (x → 30 mm − y, y → x), and nothing else. */
    private static void assertPrinted(BufferedImage png, float[][] design, int columns) {
        List<Rectangle> boxes = new ArrayList<>();
        for (int column = 0; column < columns; column++) {
            for (float[] b : design) {
                float shift = column * 44;
                boxes.add(new Rectangle(Math.round((30 - b[3]) * 8), Math.round((b[0] + shift) * 8),
                        Math.round((b[3] - b[1]) * 8), Math.round((b[2] - b[0]) * 8)));
            }
        }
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        tap(find(edit.findViewById(R.id.vp_edit), InstallRecyclerView.class), app.getString(name));
        return ((LeidenLabelView) edit.findViewById(R.id.llv_content)).getArrView();
    }

    /** Left, top, width and height (mm) as the element's panel shows them. */
    private float[] box(View panel) {
        int[] rows = {R.string.left_margin, R.string.top_margin, R.string.width, R.string.height};
        float[] box = new float[4];
        for (int i = 0; i < 4; i++) {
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
