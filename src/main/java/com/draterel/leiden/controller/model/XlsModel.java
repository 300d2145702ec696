package com.draterel.leiden.controller.model;

import java.util.List;

/**
 * One sheet of an imported spreadsheet: the first row's cells are the column names, and data holds
 * one list per column with the values of the rows below.
 */
public class XlsModel {
    private String sheetName;
    private int lastRowNum;
    private int column;
    private List<String> columnNames;
    private List<String>[] data;

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setLastRowNum(int lastRowNum) {
        this.lastRowNum = lastRowNum;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<String>[] getData() {
        return data;
    }

    public void setData(List<String>[] data) {
        this.data = data;
    }
}
