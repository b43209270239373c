package com.hg.util;

import java.util.ArrayList;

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

    /**
     * Reverse of toText: the first row is normally the header.
     */
    public static String[][] parse(String text) {
        ArrayList rows = new ArrayList();
        ArrayList row = new ArrayList();
        StringBuffer cell = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append(c);
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row.toArray(new String[row.size()]));
                row = new ArrayList();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        if (text.length() > 0) {
            row.add(cell.toString());
            rows.add(row.toArray(new String[row.size()]));
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }
}
