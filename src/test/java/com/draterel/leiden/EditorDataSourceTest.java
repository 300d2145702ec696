/*
 * Robolectric tests that switch a text element's data type to serial numbers or to a spreadsheet
 * column and then step its text with the left and right row arrows. The spreadsheet test writes
 * two workbooks and a text file into Path.excelPath, picks one in the list screen and waits until
 * the model holds it before using its columns. One test sets a column on a controller directly and
 * checks that the row position and values survive a reopen.
 */
package com.draterel.leiden;

import static com.draterel.leiden.EditorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.XlsListShowActivity;
import com.draterel.leiden.controller.LeidenTextController;
import com.draterel.leiden.controller.model.LeidenTextControllerModel;
import com.draterel.leiden.utils.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Data sources of an element: serial numbers and a spreadsheet column, stepped by the row arrows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class EditorDataSourceTest {
    /**
     * Replaced by reopen, so close() shuts the latest screen.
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
     * The text of the single Text element in the label's JSON.
     */
    private String text() throws Exception {
        return e.element("Text").getString("text");
    }

    /**
     * Serial numbers need numeric content: choosing them on the default text shows the
     * please_input_num toast, and the step prompt refuses "" but takes "2".
     */
    @Test
    public void serialNumberStepsWithTheRowArrows() throws Exception {
        e.insert(TEXT);
        e.option(R.string.data_type, R.string.serial_number);
        assertEquals(e.s(R.string.please_input_num), toast());
        e.doubleTap(e.centre("Text"));
        e.type("007");
        e.option(R.string.data_type, R.string.serial_number);
        assertFalse(answer(""));
        assertTrue(answer("2"));
        assertEquals(View.VISIBLE, e.activity.findViewById(R.id.ll_excel_opt).getVisibility());
        e.tap(R.id.iv_excel_right);
        // The leading "00" of "007" is kept and the number grows by the step: 7 + 2 gives "009", 9
        // + 2 gives "0011"; the left arrow goes back to "009".
        assertEquals("009", text());
        e.tap(R.id.iv_excel_right);
        assertEquals("0011", text());
        e.tap(R.id.iv_excel_left);
        assertEquals("009", text());
        e.step(R.string.variation, true);
        assertEquals("3", e.value(R.string.variation));
        e.tap(R.id.iv_excel_right);
        // With the variation raised to 3, the right arrow goes from 9 to 12, giving "0012".
        assertEquals("0012", text());
    }

    @Test
    public void spreadsheetColumnStepsWithTheRowArrows() throws Exception {
        // A .xlsx, a .xls and a .txt file: the list must show only the two workbooks.
        File folder = new File(Path.excelPath);
        folder.mkdirs();
        write(new XSSFWorkbook(), new File(folder, "stock.xlsx"));
        write(new HSSFWorkbook(), new File(folder, "old.xls"));
        new File(folder, "notes.txt").createNewFile();

        e.button(R.string.select_form);
        e.answer(XlsListShowActivity.class, list -> {
            RecyclerView files = list.findViewById(R.id.rv_xls_list);
            assertEquals(2, files.getAdapter().getItemCount());
            // The order of the two items is not fixed, so the test clicks whichever one is named
            // stock.xlsx.
            for (int i = 0; i < 2; i++) {
                View item = files.findViewHolderForAdapterPosition(i).itemView;
                if (((TextView) item.findViewById(R.id.tv_xls_list_name)).getText().toString().equals("stock.xlsx")) {
                    item.performClick();
                }
            }
        });
        // The test waits until the screen's model holds the workbook before it reads the form row.
        await(() -> e.model.getXlsModel() != null);
        assertEquals("stock.xlsx", e.value(R.string.excel_form));

        e.insert(TEXT);
        e.option(R.string.data_type, R.string.data_source);
        // The first column choice is "Qty", the header of the second column; its first value reads
        // "3", not "3.0", though the cell is numeric.
        pick(1);
        assertEquals("Qty", e.value(R.string.excel_col_name));
        assertEquals("3", text());
        e.tap(R.id.iv_excel_right);
        assertEquals("12", text());
        e.tap(R.id.iv_excel_right);
        // From 12 two taps right end at 7, the last row, so a tap past the last row leaves the
        // text unchanged; a left tap then gives 12 again.
        e.tap(R.id.iv_excel_right);
        assertEquals("7", text());
        e.tap(R.id.iv_excel_left);
        assertEquals("12", text());
    }

    /**
     * Two right taps move to the third value, the empty one; after the reopen, left taps give
     * "Ink" and then "Pen, blue", so the position and values, including a comma, are kept.
     */
    @Test
    public void spreadsheetColumnSurvivesReopening() throws Exception {
        LeidenTextController text = new LeidenTextController(e.activity);
        e.label.addController(text);
        ((LeidenTextControllerModel) text.getBaseModel()).changeExcelModel("Name", Arrays.asList("Pen, blue", "Ink", ""));
        e.tap(R.id.iv_excel_right);
        e.tap(R.id.iv_excel_right);
        e = e.reopen(e.activity.getCacheDir());
        e.tap(R.id.iv_excel_left);
        assertEquals("Ink", text());
        e.tap(R.id.iv_excel_left);
        assertEquals("Pen, blue", text());
    }

    /**
     * Writes a header row and three rows with a name and a quantity into the sheet "Stock";
     * quantities are numeric cells, since the Integer is widened to a double.
     */
    private static void write(Workbook book, File file) throws Exception {
        Sheet sheet = book.createSheet("Stock");
        Object[][] rows = {{"Name", "Qty"}, {"Pen", 3}, {"Ink", 12}, {"Pad", 7}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            row.createCell(0).setCellValue((String) rows[r][0]);
            if (rows[r][1] instanceof String) {
                row.createCell(1).setCellValue((String) rows[r][1]);
            } else {
                row.createCell(1).setCellValue((Integer) rows[r][1]);
            }
        }
        // The stream is closed before the workbook, which is closed only after it has been
        // written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        book.close();
    }
}
