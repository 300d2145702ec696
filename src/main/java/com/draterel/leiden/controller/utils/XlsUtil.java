package com.draterel.leiden.controller.utils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.draterel.leiden.R;
import com.draterel.leiden.controller.model.XlsModel;
import com.draterel.leiden.manager.ThreadManager;
import com.draterel.leiden.utils.HandleUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsUtil {
    /**
     * Reads every sheet into one XlsModel each and hands the list to callBack through
     * HandleUtils.post. On an exception or an unsupported extension, callBack is never called.
     */
    private static void getExcelData(String fileUrl, CallBack callBack) {
        final List<XlsModel> outList = new ArrayList<XlsModel>();

        try {
            Workbook wb = null;

            String extension = getExtensionName(fileUrl);
            // "xlsx" does not end with "xls", so the two branches never overlap. Any other
            // extension leaves wb null and returns early.
            if (extension.endsWith("xls")) {
                wb = new HSSFWorkbook(new FileInputStream(fileUrl));
            } else if (extension.equals("xlsx")) {
                // HSSFWorkbook closes its stream itself; XSSFWorkbook reads it whole and leaves it
                // open.
                try (FileInputStream in = new FileInputStream(fileUrl)) {
                    wb = new XSSFWorkbook(in);
                }
            }
            if (wb == null) {
                return;
            }

            int sheetNumber = wb.getNumberOfSheets();
            int i;
            for (i=0; i<sheetNumber; i++){
                Sheet sheet = wb.getSheetAt(i);
                if (sheet == null) continue;
                XlsModel model = new XlsModel();
                outList.add(model);
                model.setSheetName(sheet.getSheetName());
                // getLastRowNum is the zero-based index of the last row, so a sheet with rows 0..9
                // stores 9.
                model.setLastRowNum(sheet.getLastRowNum());
                model.setColumn(0);
                // Grows as wider rows appear. Slot k holds column k's values from row 1 onward;
                // row 0 goes to excelColumnNames instead.
                List<String> tempCol[] = new List[0];

                // Read and format data in Excel; the first row holds the column names.
                List<String> excelColumnNames = new ArrayList<>();


                int lastRowNum = sheet.getLastRowNum();
                int j;
                // Inclusive bound, because getLastRowNum is an index rather than a count. getRow
                // returns null for rows that have no cells.
                for (j = 0; j<=lastRowNum; j++){
                    Row row = sheet.getRow(j);
                    if (row == null) {
                        for(int c = 0; c < tempCol.length; c++){
                            if(tempCol[c] == null) {
                                tempCol[c] = new ArrayList<>();
                            }
                            tempCol[c].add("");
                        }
                        continue;
                    }
                    // getLastCellNum is one past the last cell index, or -1 for an empty row. For
                    // cells A..C it is 3, so k runs 0..2.
                    short lastCellNum = row.getLastCellNum();
                    if(model.getColumn() < lastCellNum){
                        model.setColumn(lastCellNum);
                        // copyOf keeps the lists already collected and pads with nulls. Slots are
                        // created lazily below.
                        tempCol = Arrays.copyOf(tempCol, lastCellNum);
                    }
                    int k;
                    // Every column gets an entry, "" past the end of a shorter row, so the values
                    // of one row stay at one index in every list.
                    for (k=0; k<model.getColumn(); k++){
                        Cell cell = row.getCell(k);
                        if(tempCol[k] == null){
                            // A column first met on row j is "" for the data rows above it.
                            tempCol[k] = new ArrayList<>(Collections.nCopies(Math.max(j - 1, 0), ""));
                        }
                        String cellStr;
                        if(cell != null){
                            cellStr = getValue(cell);
                        } else {
                            cellStr = "";
                        }

                        // The first row supplies the column names and is never added to the column
                        // data.
                        if (j==0) {
                            excelColumnNames.add(cellStr);
                        } else {
                            tempCol[k].add(cellStr);
                        }
                    }
                }

                model.setColumnNames(excelColumnNames);

                model.setData(tempCol);
            }

        } catch (Exception e) {
            // Only a toast is shown here. getXlsDataAsync still calls complete() afterwards.
            e.printStackTrace();
            ToastUtils.showLong(Utils.getApp().getString(R.string.parsing_excel_error));
            return;
        }

        HandleUtils.post(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(outList);
            }
        });

    }

    
    /**
     * Returns the text after the last dot. With no dot, or a dot as the final character, the input
     * comes back unchanged: "a.b.xlsx" gives "xlsx", "report." gives "report.".
     */
    public static String getExtensionName(String filename) {  
        if ((filename != null) && (filename.length() > 0)) {  
            int dot = filename.lastIndexOf('.');  
            if ((dot >-1) && (dot < (filename.length() - 1))) {  
                return filename.substring(dot + 1);  
            }  
        }  
        return filename;  
    }

    /**
     * Obtain the content of the Cell in string.
     * 
     * @param cell
     *            Object of Cell in Excel.
     * @return Content of Cell in string.
     */
    public static String getValue(Cell cell) {
        String cellValue;

        if (cell == null) return "";
        // A formula cell is read by the type of its last computed result.
        CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
        if (type == CellType.BOOLEAN) {
            cellValue = String.valueOf(cell.getBooleanCellValue());
        } else if (type == CellType.NUMERIC) {
            // A fractional part of at most 0.03 is dropped. 2.5 gives "2.5", while 2.02 and 7.0
            // give "2" and "7"; -2.5 gives "-2.5".
            double value=cell.getNumericCellValue();
            int intValue = (int) value;
            cellValue = Math.abs(value-intValue)>0.03?String.valueOf(value):String.valueOf(intValue);
        } else if (type == CellType.ERROR) {
            // The error as the sheet shows it, e.g. "#DIV/0!".
            cellValue = FormulaError.forInt(cell.getErrorCellValue()).getString();
        } else {
            // Strings and blanks land here; POI returns "" for a blank cell.
            cellValue = cell.getStringCellValue();
        }
            
        return cellValue;
    }

    /**
     * Parses on a ThreadManager thread. complete() is called on that thread once getExcelData
     * returns, whether or not parsing succeeded. callBack() is posted separately, so the two may
     * arrive in either order.
     */
    public static void getXlsDataAsync(String xlsPath, CallBack callBack){
        ThreadManager.getInstance().thread(new Runnable() {
            @Override
            public void run() {
                getExcelData(xlsPath, callBack);
                if(callBack!=null) {
                    callBack.complete();
                }
            }
        });
    }

    public interface CallBack {
        void callBack(List<XlsModel> xlsModels);
        void complete();
    }
}
