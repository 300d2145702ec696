/*
 * Robolectric tests of the rules the editor rests on, mostly calling models and utilities directly
 * rather than tapping through the screen. They cover how the label is scaled into the view, the
 * limits on resizing and moving an element, the font size table, text wrapping, serial and
 * spreadsheet stepping, date formats, spreadsheet parsing, and the cases where printing falls back
 * to one picture. Each test opens a new 50 x 30 mm label, and text() adds a fresh text controller
 * straight to the label view instead of going through the insert page.
 */
package com.draterel.leiden;

import static com.draterel.leiden.EditorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.controller.LeidenDateController;
import com.draterel.leiden.controller.LeidenFormController;
import com.draterel.leiden.controller.LeidenRectController;
import com.draterel.leiden.controller.LeidenTextController;
import com.draterel.leiden.controller.model.LeidenDateControllerModel;
import com.draterel.leiden.controller.model.LeidenFormControllerModel;
import com.draterel.leiden.controller.model.LeidenRectControllerModel;
import com.draterel.leiden.controller.model.LeidenTextControllerModel;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.controller.utils.FontSizeUtils;
import com.draterel.leiden.controller.utils.Utils;
import com.draterel.leiden.controller.utils.XlsUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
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
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the editor rests on: fitting, clamps, the size table, wrapping, stepping, formats, spreadsheets, printing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class EditorRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EditorScreen e;

    @Before
    public void open() {
        // Each test starts from a new 50 x 30 mm label named "Box".
        e = EditorScreen.newLabel(50, 30);
    }

    @After
    public void close() {
        e.close();
    }

    private LeidenTextController text() {
        // Built on the editor's own activity and added directly to the label view.
        LeidenTextController text = new LeidenTextController(e.activity);
        e.label.addController(text);
        return text;
    }

    @Test
    public void labelFitsTheViewKeepingItsShape() {
        // A 50 mm wide label fills 360 px, which is 7.2 px per mm.
        assertEquals(360f / 50, e.model.getRatio(), 1e-4);
        // A 20 x 100 mm label is tall, so its height sets the scale: 508 px / 100 mm gives 5.08 px
        // per mm, and the width becomes 20 * 5.08 = 101.6 px.
        e.model.changeSize(20, 100);
        assertEquals(508f / 100, e.model.getRatio(), 1e-4);
        assertEquals(101.6f, e.model.getWPx(), 1e-3);
        assertEquals(508f, e.model.getHPx(), 1e-3);
    }

    @Test
    public void resizeStopsAtTheLabelEdgeAndTheSmallestSize() throws Exception {
        e.insert(LINE);
        RectF line = e.rect(e.element("Line"));
        // The right edge is dragged 1000 px to the right; it must stop at the label's right edge,
        // within half a pixel.
        e.drag(new PointF(line.right, line.centerY()), 1000, 0);
        RectF wide = e.rect(e.element("Line"));
        assertEquals(e.label.getWidth(), wide.right, 0.5f);
        // Dragging 1000 px back to the left stops at the smallest width, 10 dp.
        e.drag(new PointF(wide.right, wide.centerY()), -1000, 0);
        assertEquals(SizeUtils.dp2px(10), e.rect(e.element("Line")).width(), 0.5f);
    }

    @Test
    public void turnedElementStaysInsideTheLabel() throws Exception {
        e.insert(LINE);
        RectF line = e.rect(e.element("Line"));
        e.option(R.string.rotate_angle, "90°");
        // The grip sits 20 px in from the left at mid-height before turning; rotating that point
        // 90° about the centre gives where it stands after the turn.
        PointF grip = Utils.getRotatePointF(new PointF(line.centerX(), line.centerY()),
                new PointF(line.left + 20, line.centerY()), 90);
        e.drag(grip, -1000, -1000);
        JSONObject turned = e.element("Line");
        // A 90° turn swaps the element's footprint, so when it is pushed into the top-left corner
        // its centre lies hmm/2 across and wmm/2 down.
        assertEquals(turned.getDouble("hmm") / 2, turned.getDouble("rotateXmm"), 0.01);
        assertEquals(turned.getDouble("wmm") / 2, turned.getDouble("rotateYmm"), 0.01);
    }

    @Test
    public void fontSizeTableRunsFrom42To5() {
        // The table holds 16 sizes, from index 0 at 42 pounds down to index 15 at 5 pounds.
        assertEquals(15, FontSizeUtils.getMaxIndex());
        assertEquals(42f, FontSizeUtils.getPoundByIndex(0), 0);
        assertEquals(5f, FontSizeUtils.getPoundByIndex(15), 0);
        // 14 pounds sits at index 8, and 13 pounds sits at the bar default index;
        // getFontSizeString gives "10.5" for 10.5 but null for 13.
        assertEquals(8, FontSizeUtils.getIndexByPound(14f));
        assertEquals(FontSizeUtils.getBarDefaultIndex(), FontSizeUtils.getIndexByPound(13f));
        assertEquals("10.5", FontSizeUtils.getFontSizeString(10.5f));
        assertNull(FontSizeUtils.getFontSizeString(13f));
        assertEquals(22, FontSizeUtils.getFontSizePxByPound(7.2f, 9f));

        LeidenTextControllerModel text = (LeidenTextControllerModel) text().getBaseModel();
        int steps = 0;
        // addTextSize returns false once the largest size is reached; sizes grow as the index
        // falls, so the number of steps to 42 equals the default index.
        while (text.addTextSize()) {
            steps++;
        }
        assertEquals(FontSizeUtils.getDefaultIndex(), steps);
        assertEquals(42f, text.getTextSizePound(), 0);
        while (text.lessTextSize()) {
            steps++;
        }
        assertEquals(5f, text.getTextSizePound(), 0);
    }

    @Test
    public void textWrapsAtTheBoxWidth() {
        LeidenTextController controller = text();
        LeidenTextControllerModel text = (LeidenTextControllerModel) controller.getBaseModel();
        TextPaint paint = controller.getTextPaint();
        // Stretch model 2 with a 15 mm box makes the content wrap.
        text.changeStretchModel(2);
        text.changeWHMM(15, text.gethMM());
        String content = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        text.changeContent(content);
        // The box then fits its widest line and the text is wrapped again at that width.
        assertTrue(text.getSelectRectF().width() <= 15 * e.model.getRatio() + SizeUtils.dp2px(3));
        float box = text.getSelectRectF().width() + SizeUtils.dp2px(3);
        List<String> lines = text.getTexts();
        assertTrue(lines.size() > 1);
        assertEquals(content, String.join("", lines));
        // Each line fits the box, and each line except the last would overflow if the next line's
        // first character were added, which shows a greedy wrap that loses no characters.
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(paint.measureText(lines.get(i)) <= box);
            if (i < lines.size() - 1) {
                assertTrue(paint.measureText(lines.get(i) + lines.get(i + 1).charAt(0)) > box);
            }
        }
        // A trailing newline adds no empty line, so the height is two line heights plus one row
        // spacing.
        text.changeContent("A\nB\n");
        assertEquals(Arrays.asList("A", "B"), text.getTexts());
        assertEquals(2 * Utils.getTextHeight(paint) + text.getRowSpacingPx(), text.getMeasureH(), 0.01);
    }

    @Test
    public void serialSignGoesBeforeThePrefixAndColumnsStopAtTheirEnds() {
        LeidenTextControllerModel text = (LeidenTextControllerModel) text().getBaseModel();
        // Prefix "A", start 3 and step -5: the next value is 3 - 5 = -2, shown with the sign ahead
        // of the prefix as "-A2"; lastContent returns to "A3".
        text.changeProgressiveModel("A", 3, -5);
        text.nextContent();
        assertEquals("-A2", text.getText());
        text.lastContent();
        assertEquals("A3", text.getText());

        // In spreadsheet mode, nextContent and lastContent return false at either end of the list
        // and keep the current value.
        text.changeExcelModel("Qty", new ArrayList<>(Arrays.asList("3", "12")));
        assertEquals("3", text.getText());
        assertTrue(text.nextContent());
        assertFalse(text.nextContent());
        assertEquals("12", text.getText());
        assertTrue(text.lastContent());
        assertFalse(text.lastContent());
        assertEquals("3", text.getText());
    }

    @Test
    public void dateFormatsJoinDateAndTime() throws Exception {
        LeidenDateController controller = new LeidenDateController(e.activity);
        e.label.addController(controller);
        LeidenDateControllerModel date = (LeidenDateControllerModel) controller.getBaseModel();
        // The shown date and time come from the currentLongTime the model saves.
        Date time = new Date(date.save().getLong("currentLongTime"));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(time), date.getText());
        // Date format 3 is refused; time format 0 is empty, which leaves a trailing space after
        // the date, and time format 3 gives a 12-hour time with AM/PM.
        assertFalse(date.changeCurrentDateFormat(3));
        assertTrue(date.changeCurrentTimeFormat(0));
        assertEquals("", date.getCurrentTimeFormat());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(time) + " ", date.getText());
        assertTrue(date.changeCurrentTimeFormat(3));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(time), date.getText());
    }

    @Test
    public void spreadsheetColumnsComeFromTheFirstRow() throws Exception {
        // The sheet has a header row, three data rows (the last without an Ok cell) and a formula
        // row; the formulas are evaluated before writing so their results are stored in the file.
        File xls = folder.newFile("data.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet();
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("Name");
            head.createCell(1).setCellValue("Qty");
            head.createCell(2).setCellValue("Ok");
            Object[][] rows = {{"Pen", 7.0, true}, {"Ink", 2.5, false}, {"Pad", 2.02, null}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                row.createCell(0).setCellValue((String) rows[r][0]);
                row.createCell(1).setCellValue((Double) rows[r][1]);
                if (rows[r][2] != null) {
                    row.createCell(2).setCellValue((Boolean) rows[r][2]);
                }
            }
            Row sums = sheet.createRow(4);
            sums.createCell(0).setCellFormula("1/0");
            sums.createCell(1).setCellFormula("-5/2");
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();
            book.write(out);
        }
        // Column names come from row 0, and getData()[c] lists column c from top to bottom: 2.02
        // comes back as "2", the division by zero as "#DIV/0!", and missing cells as "".
        XlsModel sheet = parse(xls).get(0);
        assertEquals(Arrays.asList("Name", "Qty", "Ok"), sheet.getColumnNames());
        assertEquals(Arrays.asList("Pen", "Ink", "Pad", "#DIV/0!"), sheet.getData()[0]);
        assertEquals(Arrays.asList("7", "2.5", "2", "-2.5"), sheet.getData()[1]);
        assertEquals(Arrays.asList("true", "false", "", ""), sheet.getData()[2]);
        // A .csv file gives a null result.
        assertNull(parse(folder.newFile("data.csv")));

        // A table takes the first value of each column, and "" for a column with none.
        sheet.getData()[2].clear();
        // Column 2 was emptied above, so the table must fall back to "" for it.
        LeidenFormController table = new LeidenFormController(e.activity);
        e.label.addController(table);
        table.bindExcelData(sheet);
        // Row 1 is the first row of values; its cell 1 is the Qty column.
        List<LeidenFormControllerModel.FormChildController> values = ((LeidenFormControllerModel) table.getBaseModel()).getContentListList().get(1);
        assertEquals("7", values.get(1).getContent());
        assertEquals("", values.get(2).getContent());
    }

    private List<XlsModel> parse(File file) throws Exception {
        // getXlsDataAsync reports on its own; callBack stores the sheets, complete raises the
        // flag, await polls until it is raised, and idle then runs any main-thread work that is
        // still posted.
        AtomicReference<List<XlsModel>> parsed = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        XlsUtil.getXlsDataAsync(file.getPath(), new XlsUtil.CallBack() {
            @Override
            public void callBack(List<XlsModel> xlsModels) {
                parsed.set(xlsModels);
            }

            @Override
            public void complete() {
                done.set(true);
            }
        });
        await(done::get);
        idle();
        return parsed.get();
    }

    private int pieces() {
        return e.model.getAPLPrinterModel(e.label, 0, false).getAplSmallBitmapModels().size();
    }

    @Test
    public void labelPrintsAsOnePictureWhenElementsCannotPrintApart() {
        e.insert(TEXT);
        e.insert(LINE);
        LeidenRectController controller = new LeidenRectController(e.activity);
        e.label.addController(controller);
        LeidenRectControllerModel rect = (LeidenRectControllerModel) controller.getBaseModel();
        // The text, the line and the rectangle each print as a separate piece.
        assertEquals(3, pieces());
        // A triangle, a rectangle covering the whole 50 x 30 mm label, mirror mode or a table each
        // make the label print as one picture; a 30 x 30 rectangle goes back to three pieces.
        rect.changeRectState(LeidenRectControllerModel.triangle);
        assertEquals(1, pieces());
        rect.changeRectState(LeidenRectControllerModel.rect);
        rect.changeWHMM(50, 30);
        assertEquals(1, pieces());
        rect.changeWHMM(30, 30);
        assertEquals(3, pieces());
        e.model.changeMirrorModel(true);
        assertEquals(1, pieces());
        e.model.changeMirrorModel(false);
        e.insert(TABLE);
        assertEquals(1, pieces());
    }
}
