package com.hg.data;

/**
 * A column of a RowSet: its name.
 */
public class Field {
    public String name;

    public Field(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
