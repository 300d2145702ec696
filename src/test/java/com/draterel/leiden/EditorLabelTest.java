/*
 * Robolectric tests that drive the label editor through EditorScreen on a new 50 x 30 mm label,
 * checking the label's own rows while no element is selected. They cover name and size limits,
 * columns and gap, print direction, the background picture, mirror mode, restoring serial numbers
 * after printing, and whole-label printing. Each test gets a fresh screen from open, and close
 * tears it down. Results are read back from the model, the text a row shows, the latest toast and
 * the printer model the label builds.
 */
package com.draterel.leiden;

import static com.draterel.leiden.EditorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import com.draterel.leiden.controller.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The label's own attributes, on the attribute page while no element is selected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class EditorLabelTest {
    /**
     * Each test gets its own directory, which holds the reopened label file and the picked
     * picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * columnsAndGapSurviveReopening replaces this with the reopened screen, so close always shuts
     * the current one.
     */
    private EditorScreen e;

    @Before
    public void open() {
        e = EditorScreen.newLabel(50, 30);
    }

    @After
    public void close() {
        e.close();
    }

    /**
     * Counts the small bitmaps the printer model builds for the label; a count of 1 means the
     * label goes out as a single picture.
     */
    private int pieces() {
        return e.model.getAPLPrinterModel(e.label, 0, false).getAplSmallBitmapModels().size();
    }

    private void deselect() {
        // Taps 3 px inside the label's bottom-right corner so that the selection clears and the
        // attribute page shows the label's own rows.
        e.tap(new PointF(e.label.getWidth() - 3, e.label.getHeight() - 3));
    }

    @Test
    public void nameAndSizeRefuseTheirLimits() {
        assertTrue(e.enter(R.string.label_name, "Shelf"));
        assertEquals("Shelf", e.model.getLabelName());
        assertEquals("Shelf", e.value(R.string.label_name));

        // An eleven-character width is refused for its length alone; the dialog stays open, so
        // answer types again into the same dialog.
        assertFalse(e.enter(R.string.label_width, "12345678901"));
        assertEquals(e.s(R.string.string_too_long), toast());
        assertFalse(answer("9999999999"));
        assertEquals(e.s(R.string.string_too_long), toast());
        // 109 is over the width limit, and the toast gives that limit as 108.
        assertFalse(answer("109"));
        assertEquals(String.format(e.s(R.string.w_max_100), 108), toast());
        assertTrue(answer("60"));
        assertFalse(e.enter(R.string.label_height, "9999999999"));
        assertEquals(e.s(R.string.string_too_long), toast());
        assertFalse(answer("2001"));
        assertEquals(String.format(e.s(R.string.h_max_100), 2000), toast());
        assertTrue(answer("40"));
        assertEquals("60mm", e.value(R.string.label_width));
        assertEquals("40mm", e.value(R.string.label_height));
        // The view stays 360 px wide, so 60 x 40 mm is drawn at 6 px per mm, which makes the
        // height 40 * 6 = 240 px.
        assertEquals(360, e.label.getWidth());
        assertEquals(240, e.label.getHeight());
    }

    @Test
    public void columnsAndGapSurviveReopening() throws Exception {
        // The label is narrowed to 35 mm first; the toasts then give the accepted ranges as a gap
        // of 1 to 5 mm and 2 to 4 columns.
        e.enter(R.string.label_width, "35");
        e.toggle(R.string.m_col_model);
        assertEquals(View.VISIBLE, e.row(R.string.col_num).getVisibility());
        assertFalse(e.enter(R.string.label_interval, "99999999999"));
        assertFalse(answer("6"));
        assertEquals(String.format(e.s(R.string.colWMM_range), 1, 5), toast());
        assertTrue(answer("1"));
        assertFalse(e.enter(R.string.col_num, "99999999999"));
        assertFalse(answer("5"));
        assertEquals(String.format(e.s(R.string.col_range), 2, 4), toast());
        assertTrue(answer("3"));
        // Three 35 mm columns plus two 1 mm gaps make 107 mm, and at 8 dots per mm that is 856
        // dots.
        assertEquals((35 * 3 + 2) * 8, e.model.getAPLPrinterModel(e.label, 2, false).getLabelW());

        // reopen writes model.save to label.json, closes this screen and opens the file, so the
        // column settings must come back from the saved JSON.
        e = e.reopen(folder.getRoot());
        assertEquals(3, e.model.getCol());
        assertEquals(1, e.model.getColWMM());
    }

    @Test
    public void printDirectionTurnsThePrint() {
        e.option(R.string.printf_dire, "90°");
        assertEquals(90, e.model.getAPLPrinterModel(e.label, 0, false).getPrintfDirection());
        e.option(R.string.printf_dire, "270°");
        assertEquals(270, e.model.getAPLPrinterModel(e.label, 0, false).getPrintfDirection());
    }

    @Test
    public void backgroundPictureIsChosenAndCleared() throws Exception {
        // The button starts an ACTION_GET_CONTENT picker, which pickPicture answers with a 50 x 30
        // PNG that is black on its left half.
        e.button(R.string.select_background);
        e.pickPicture(png(folder.getRoot(), "paper.png", 50, 30));
        // The picture arrives asynchronously; await polls every 20 ms, up to 250 times, until the
        // row shows the file name.
        await(() -> "paper.png".equals(e.value(R.string.background_image)));
        Bitmap shot = ImageUtils.getBitmapByView(e.label);
        // The picture spans the label's 360 px width: x = 10 falls in its black half and x = 350
        // falls in its white half.
        assertEquals(Color.BLACK, shot.getPixel(10, 100));
        assertEquals(Color.WHITE, shot.getPixel(350, 100));

        e.button(R.string.clear_background);
        assertEquals(e.s(R.string.background_image_no), e.value(R.string.background_image));
        assertEquals(Color.WHITE, ImageUtils.getBitmapByView(e.label).getPixel(10, 100));
    }

    @Test
    public void mirrorWithItsDirectionAndLength() {
        // Turning mirror mode on opens a dialog, which confirm accepts with its positive button.
        e.toggle(R.string.mirror_model);
        confirm();
        assertTrue(e.model.isMirrorModel());
        assertEquals(View.VISIBLE, e.row(R.string.deviation_dire).getVisibility());
        e.option(R.string.deviation_dire, R.string.bottom1);
        e.step(R.string.deviation_length, true);
        // The bottom option is stored as direction 2, and one press of + sets the length to 1 mm.
        assertEquals(2, e.model.getMirrorDeviationDire());
        assertEquals("1 mm", e.value(R.string.deviation_length));

        e.toggle(R.string.mirror_model);
        assertFalse(e.model.isMirrorModel());
        assertEquals(View.GONE, e.row(R.string.deviation_dire).getVisibility());
    }

    @Test
    public void serialNumbersRestoredAfterPrintWhenAsked() throws Exception {
        e.insert(TEXT);
        // A double tap on the text opens the input screen, and type fills it in and commits.
        e.doubleTap(e.centre("Text"));
        e.type("1");
        e.option(R.string.data_type, R.string.serial_number);
        answer("1");
        deselect();
        e.toggle(R.string.serial_back_init_value);
        assertTrue(e.model.isSerialPrintfAfterBack());
        // With restore on, printing three labels leaves the text at its starting value of 1.
        e.model.getAPLPrinterSerializeModels(e.label, 3, 0);
        assertEquals("1", e.element("Text").getString("text"));
        // Three columns printing one record: a full row and a last row of two.
        e.enter(R.string.label_width, "35");
        e.toggle(R.string.m_col_model);
        e.enter(R.string.col_num, "3");
        e.model.getAPLPrinterSerializeModels(e.label, 1, 2);
        assertEquals("1", e.element("Text").getString("text"));

        e.toggle(R.string.serial_back_init_value);
        // With restore off, labels 1, 2 and 3 are printed and the text is left at 4.
        e.model.getAPLPrinterSerializeModels(e.label, 3, 0);
        assertEquals("4", e.element("Text").getString("text"));
    }

    @Test
    public void printWholeSendsOnePicture() {
        e.insert(TEXT);
        e.insert(LINE);
        deselect();
        // The text and the line print as two pieces until whole printing is switched on.
        assertEquals(2, pieces());
        e.toggle(R.string.is_total_printf);
        assertEquals(1, pieces());
    }
}
