package com.hg.sql;

import com.hg.data.Field;

import java.util.HashMap;
import java.util.Map;

/**
 * A column with display properties (e.g. "ALISE", its alias).
 */
public class ColumnInfo extends Field {
    public Map properties = new HashMap();

    public ColumnInfo(String name, int type) {
        super(name);
    }
}
