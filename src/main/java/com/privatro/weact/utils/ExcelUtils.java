/*
 * Both methods open the file at filePath afresh and close it before returning, so they share
 * nothing but the file itself. writeObjListToExcel reads the workbook already on disk and writes a
 * copy back over the same path, so initExcel must have run for that path first; otherwise
 * getWorkbook throws and nothing is written. Failures are logged, never thrown.
 */
package com.privatro.weact.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Exports a table to an .xls file (jxl): initExcel creates the file with one sheet and its header
 * row, writeObjListToExcel appends the data rows below it and then sends message 4096 to the
 * handler.
 */
public class ExcelUtils {
    private static final String TAG = ExcelUtils.class.getSimpleName();

    /**
     * Builds a new workbook for the path, so calling it again on an existing export starts the
     * file over with only the header row.
     */
    public static void initExcel(Context context, String filePath, String sheetName, List<String> colNames) {
        WritableWorkbook workbook = null;
        try {
            File file = new File(filePath);
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colNames.size(); col++) {
                sheet.addCell(new Label(col, 0, colNames.get(col)));
            }
            workbook.write();
        } catch (Exception e) {
            Log.e(TAG, "initExcel: " + e.getMessage());
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeObjListToExcel(List<? extends List<String>> rows, String filePath, Handler handler) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        WritableWorkbook workbook = null;
        Workbook book = null;
        boolean bOK = false;
        try {
            File file = new File(filePath);
            book = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, book);
            WritableSheet sheet = workbook.getSheet(0);
            // New rows go below whatever the sheet already holds. With only the header, getRows is
            // 1 and the first data row lands on row 1; after a batch of three rows, the next batch
            // starts at row 4.
            int start = sheet.getRows();
            for (int i = 0; i < rows.size(); i++) {
                List<String> row = rows.get(i);
                for (int col = 0; col < row.size(); col++) {
                    String value = row.get(col);
                    sheet.addCell(new Label(col, start + i, value == null ? "" : value));
                }
            }
            workbook.write();
            bOK = true;
        } catch (Exception e) {
            Log.e(TAG, "writeObjListToExcel: " + e.getMessage());
        } finally {
            try {
                if (workbook != null) workbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // book is closed last because the writable copy was built from it and must be written
            // and closed first.
            if (book != null) book.close();
        }
        if (bOK && handler != null) {
            handler.sendEmptyMessage(4096);
        }
    }
}
