/*
 * Stands in for com.jxcell.View of a commercial spreadsheet library, which no Maven registry
 * serves. Workbooks are read with Apache POI; only reading and counting sheets are kept.
 */
package com.jxcell;

import java.io.File;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A spreadsheet workbook.
 */
public class View {

    private int numSheets = 1;

    /**
     * Reads an Excel 97-2003 (xls) workbook.
     */
    public void read(String path) throws IOException {
        readWorkbook(path);
    }

    /**
     * Reads an Excel 2007 (xlsx) workbook.
     */
    public void readXLSX(String path) throws IOException {
        readWorkbook(path);
    }

    private void readWorkbook(String path) throws IOException {
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            numSheets = workbook.getNumberOfSheets();
        }
    }

    /**
     * @return the number of worksheets; a new workbook has one
     */
    public int getNumSheets() {
        return numSheets;
    }
}
