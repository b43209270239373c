package com.hg.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * A table of rows: fields and, per row, one value a field.
 */
public class RowSet {
    public ArrayList fields = new ArrayList();
    /** of Object[] */
    public ArrayList rows = new ArrayList();

    public RowSet() {
    }

    /**
     * Reads all rows of a result set.
     */
    public RowSet(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        for (int i = 1; i <= count; i++) {
            fields.add(new Field(meta.getColumnLabel(i)));
        }
        while (rs.next()) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    /**
     * One "$XPATH" column with the unique path of each node.
     */
    public static RowSet fromNodes(List nodes) {
        RowSet set = new RowSet();
        set.fields.add(new Field("$XPATH"));
        for (int i = 0; i < nodes.size(); i++) {
            set.rows.add(new Object[]{((Node) nodes.get(i)).getUniquePath()});
        }
        return set;
    }

    public int size() {
        return rows.size();
    }

    public int fieldSize() {
        return fields.size();
    }

    public Field fieldAt(int index) {
        return (Field) fields.get(index);
    }

    public Object getCellValue(int row, int col) {
        Object value = ((Object[]) rows.get(row))[col];
        return value != null ? value.toString() : "";
    }

    /**
     * Adds one child per row to the parent, named rowName, holding one element a field
     * (field names made valid XML names).
     */
    public void appendTo(Element parent, String rowName) {
        for (int r = 0; r < rows.size(); r++) {
            Element row = parent.addElement(rowName);
            for (int c = 0; c < fields.size(); c++) {
                row.addElement(xmlName(fieldAt(c).name)).setText((String) getCellValue(r, c));
            }
        }
    }

    public static String xmlName(String name) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            buf.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        if (buf.length() == 0 || !Character.isLetter(buf.charAt(0)) && buf.charAt(0) != '_') {
            buf.insert(0, '_');
        }
        return buf.toString();
    }
}
