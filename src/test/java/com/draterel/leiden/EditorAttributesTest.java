/*
 * Robolectric tests that drive an EditorScreen over a new label from newLabel(50, 30), change
 * element rows on the attribute page and check both the shown row values and the element's saved
 * JSON. Each test gets a fresh screen in open() and shuts it in close(). Tests that reopen a label
 * continue with the screen that reopen or open returns, so the later checks read the reopened
 * label.
 */
package com.draterel.leiden;

import static com.draterel.leiden.EditorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.arrview.LeidenFormChildArrView;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The content of elements and the rows of their attribute pages, also after the label is reopened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class EditorAttributesTest {
    /**
     * Holds the saved label files of the reopen tests; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced when a label is reopened, so close() shuts the screen that is current at the end of
     * the test.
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
     * The input screen starts with the default text content, refuses empty content and only then
     * takes "Hello", which becomes the element's text.
     */
    @Test
    public void doubleTapOpensTheInputScreen() throws Exception {
        e.insert(TEXT);
        e.doubleTap(e.centre("Text"));
        e.answer(InputContentActivity.class, screen -> {
            EditText box = screen.findViewById(R.id.et_content);
            assertEquals(ControllerCons.defaultTextContent, box.getText().toString());
            box.setText("");
            screen.findViewById(R.id.tv_commit).performClick();
            // An empty commit shows the please_input_content toast and leaves the input screen
            // open.
            assertEquals(e.s(R.string.please_input_content), toast());
            assertFalse(screen.isFinishing());
            box.setText("Hello");
            screen.findViewById(R.id.tv_commit).performClick();
        });
        assertEquals("Hello", e.element("Text").getString("text"));
    }

    @Test
    public void textRows() throws Exception {
        // One step up on each row gives font size 10.5 and 0.1 mm for both spacings; the four
        // style toggles each store 1 in their JSON flag.
        e.insert(TEXT);
        e.toggle(R.string.is_auto_line_break);
        // The font size row stays visible after auto line break is toggled, which the JSON stores
        // as stretchModel 2.
        assertEquals(View.VISIBLE, e.row(R.string.font_size).getVisibility());
        e.step(R.string.font_size, true);
        e.step(R.string.font_space, true);
        e.step(R.string.row_space, true);
        assertEquals("10.5", e.value(R.string.font_size));
        assertEquals("0.1 mm", e.value(R.string.font_space));
        assertEquals("0.1 mm", e.value(R.string.row_space));
        for (int title : new int[]{R.string.bold, R.string.italics, R.string.underline, R.string.strikeout}) {
            e.toggle(title);
        }
        // Centre alignment is stored as showModel 1.
        e.option(R.string.alignment, R.string.center);

        JSONObject text = e.element("Text");
        assertEquals(2, text.getInt("stretchModel"));
        assertEquals(10.5, text.getDouble("textSizePound"), 0);
        assertEquals(0.1, text.getDouble("wordSpacingMM"), 1e-6);
        assertEquals(0.1, text.getDouble("rowSpacingMM"), 1e-6);
        for (String key : new String[]{"isBold", "isItalic", "isUnderline", "isStrikeout"}) {
            assertEquals(key, 1, text.getInt(key));
        }
        assertEquals(1, text.getInt("showModel"));
    }

    /**
     * Right alignment is stored as showHorPositionType 2 and text on top as showVerPositionType 1.
     */
    @Test
    public void barcodeRows() throws Exception {
        e.insert(BAR);
        e.option(R.string.alignment, R.string.right);
        e.option(R.string.text_position, R.string.top);
        e.step(R.string.font_size, true);
        e.toggle(R.string.bar_type);
        pick(1);
        assertEquals("CODE_39", e.value(R.string.bar_type));
        e.toggle(R.string.bar_type);
        // The sixth type is refused with the bar_type_error toast and the type stays CODE_39, both
        // on the row and in the JSON.
        pick(6);
        assertEquals(e.s(R.string.bar_type_error), toast());
        assertEquals("CODE_39", e.value(R.string.bar_type));

        JSONObject bar = e.element("Bar");
        assertEquals("CODE_39", bar.getString("currentType"));
        assertEquals(2, bar.getInt("showHorPositionType"));
        assertEquals(1, bar.getInt("showVerPositionType"));
        assertEquals(10.5, bar.getDouble("textSizePound"), 0);

        e.toggle(R.string.bar_type);
        // After a switch to EAN_13 the Top choice of the text position row is hidden.
        pick(5);
        assertEquals("EAN_13", e.element("Bar").getString("currentType"));
        assertEquals(View.GONE, find(e.row(R.string.text_position), e.s(R.string.top)).getVisibility());
    }

    /**
     * With is_equal toggled, stretchModel is 1 and dragging the right edge by 30 px widens the
     * code by 30 while its height stays the same; the DATA_MATRIX type survives the drag.
     */
    @Test
    public void qrCodeRows() throws Exception {
        e.insert(QR);
        e.toggle(R.string.qr_type);
        pick(1);
        assertEquals("DATA_MATRIX", e.value(R.string.qr_type));
        e.toggle(R.string.is_equal);
        RectF qr = e.rect(e.element("Qr"));
        assertEquals(1, e.element("Qr").getInt("stretchModel"));
        e.drag(new PointF(qr.right, qr.centerY()), 30, 0);
        RectF stretched = e.rect(e.element("Qr"));
        assertEquals(qr.width() + 30, stretched.width(), 0.5f);
        assertEquals(qr.height(), stretched.height(), 0.5f);
        assertEquals("DATA_MATRIX", e.element("Qr").getString("currentType"));
    }

    /**
     * One step up sets the border to 0.4 mm; the type row stores triangle as rectState 3 and
     * circle as rectState 1.
     */
    @Test
    public void rectangleRows() throws Exception {
        e.insert(RECT);
        e.step(R.string.border_height, true);
        assertEquals("0.4 mm", e.value(R.string.border_height));
        e.option(R.string.type, R.string.triangle);
        JSONObject rect = e.element("Rect");
        assertEquals(0.4, rect.getDouble("borderHeightMM"), 1e-6);
        assertEquals(3, rect.getInt("rectState"));
        e.option(R.string.type, R.string.circular);
        assertEquals(1, e.element("Rect").getInt("rectState"));
    }

    /**
     * formChild holds one array per row, so after one step up on rows and one down on columns
     * there are 4 rows of 2 cells each.
     */
    @Test
    public void tableRowsAndCellText() throws Exception {
        e.insert(TABLE);
        e.step(R.string.row_num, true);
        e.step(R.string.col_num, false);
        assertEquals("4" + e.s(R.string.row), e.value(R.string.row_num));
        assertEquals("2" + e.s(R.string.col), e.value(R.string.col_num));
        JSONObject table = e.element("Form");
        assertEquals(4, table.getJSONArray("formChild").length());
        assertEquals(2, table.getJSONArray("formChild").getJSONArray(3).length());

        // Cell [1][1] is the second cell of the second row.
        PointF cell = centre(table.getJSONArray("formChild").getJSONArray(1).getJSONObject(1));
        // The first tap selects the table and the second selects the cell, which brings up the
        // cell's own attribute page; a double tap then edits that cell's content.
        e.tap(cell);
        e.tap(cell);
        assertTrue(e.attributes() instanceof LeidenFormChildArrView);
        e.doubleTap(cell);
        e.type("B2");
        assertEquals("B2", e.element("Form").getJSONArray("formChild").getJSONArray(1).getJSONObject(1).getString("content"));
    }

    /**
     * Maps a cell's box from millimetres to view pixels at its centre; e.g. startXMM 10, widthMM
     * 20 and a ratio of 8 give x = (10 + 10) * 8 = 160.
     */
    private PointF centre(JSONObject cell) throws Exception {
        float r = e.model.getRatio();
        return new PointF((float) (cell.getDouble("startXMM") + cell.getDouble("widthMM") / 2) * r,
                (float) (cell.getDouble("startYMM") + cell.getDouble("heightMM") / 2) * r);
    }

    /**
     * The element's text is the date format plus " HH:mm:ss" applied to currentLongTime, so
     * picking yyyyMMdd changes both parts at once.
     */
    @Test
    public void dateRows() throws Exception {
        e.insert(DATE);
        e.toggle(R.string.date_format);
        pick(6);
        assertEquals("yyyyMMdd", e.value(R.string.date_format));
        JSONObject date = e.element("Date");
        assertEquals(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(date.getLong("currentLongTime"))),
                date.getString("text"));

        e.toggle(R.string.is_printf_new_time);
        String before = e.element("Date").getString("text");
        // Sleeping just over one second makes the seconds differ, so the text that building the
        // print model refreshes cannot equal the earlier one.
        Thread.sleep(1100);
        e.model.getAPLPrinterModel(e.label, 0, false);
        JSONObject printed = e.element("Date");
        assertEquals(1, printed.getInt("printfIsUpdateTime"));
        assertNotEquals(before, printed.getString("text"));
        assertEquals(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(printed.getLong("currentLongTime"))),
                printed.getString("text"));

        // The time format row switches the seconds off: HH:mm is applied to the same stored time.
        e.toggle(R.string.time_format);
        pick(2);
        assertEquals("HH:mm", e.value(R.string.time_format));
        assertEquals(new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date(printed.getLong("currentLongTime"))),
                e.element("Date").getString("text"));
    }

    /**
     * Three steps from the default show 14; after the label is reopened and the text reselected,
     * one more step shows 15, so stepping continues from the saved size and not from the default.
     */
    @Test
    public void reopenedTextStepsFromItsOwnSize() throws Exception {
        e.insert(TEXT);
        for (int i = 0; i < 3; i++) {
            e.step(R.string.font_size, true);
        }
        assertEquals("14", e.value(R.string.font_size));
        e = e.reopen(folder.getRoot());
        e.tap(e.centre("Text"));
        e.step(R.string.font_size, true);
        assertEquals("15", e.value(R.string.font_size));
    }

    /**
     * The saved JSON is edited to name a font file "Mono.ttf" that the test does not supply;
     * opening that file shows a toast naming "Mono" between the two font tip strings.
     */
    @Test
    public void missingFontIsNamedWhenTheLabelOpens() throws Exception {
        e.insert(TEXT);
        JSONObject label = e.saved();
        label.getJSONArray("leidenControllers").getJSONObject(0).put("fontPath", "Mono.ttf").put("fontName", "Mono");
        File file = folder.newFile("label.json");
        FileUtils.writeStringToFile(file, label.toString(), StandardCharsets.UTF_8);
        e.close();
        e = EditorScreen.open(file);
        assertEquals(e.s(R.string.font_tip_1) + "Mono" + e.s(R.string.font_tip_2), toast());
    }

    /**
     * One step down on rows and columns, then a reopen; the point is the middle of the bottom edge
     * of the first cell, the divider under it.
     */
    @Test
    public void reopenedTableKeepsItsDividers() throws Exception {
        e.insert(TABLE);
        e.step(R.string.row_num, false);
        e.step(R.string.col_num, false);
        e = e.reopen(folder.getRoot());
        JSONObject cell = e.element("Form").getJSONArray("formChild").getJSONArray(0).getJSONObject(0);
        float r = e.model.getRatio();
        PointF divider = new PointF((float) (cell.getDouble("startXMM") + cell.getDouble("widthMM") / 2) * r,
                (float) (cell.getDouble("startYMM") + cell.getDouble("heightMM")) * r);
        // Dragging the divider 10 px down keeps the cell's top and adds 10 / ratio mm to its
        // height, e.g. 1.25 mm at a ratio of 8.
        e.drag(divider, 0, 10);
        JSONObject dragged = e.element("Form").getJSONArray("formChild").getJSONArray(0).getJSONObject(0);
        assertEquals(cell.getDouble("startYMM"), dragged.getDouble("startYMM"), 0.01);
        assertEquals(cell.getDouble("heightMM") + 10 / r, dragged.getDouble("heightMM"), 0.01);
    }
}
