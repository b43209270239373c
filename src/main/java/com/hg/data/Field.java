package com.hg.data;

/**
 * A column of a RowSet: its name and java.sql.Types type.
 */
public class Field {
    public String name;
    public int type;

    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String toString() {
        return name;
    }
}
