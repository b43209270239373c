/*
 * Writes a string table as CSV, one line per row with no trailing newline. Null cells are empty.
 * Cells holding commas, quotes or line breaks are quoted with inner quotes doubled, so a"b gives
 * "a""b".
 */
package com.hg.util;

/**
 * 表格文本(CSV): 行以换行分隔, 单元以逗号分隔, 含逗号、引号或换行的单元加引号
 */
public class TableFormat {
    public static String toText(String[][] table) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < table.length; i++) {
            if (i > 0)
                buf.append("\n");
            for (int j = 0; j < table[i].length; j++) {
                if (j > 0)
                    buf.append(",");
                String cell = table[i][j] == null ? "" : table[i][j];
                if (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0
                        || cell.indexOf('\r') >= 0)
                    cell = "\"" + StringCodec.replace(cell, "\"", "\"\"") + "\"";
                buf.append(cell);
            }
        }
        return buf.toString();
    }
}
