package com.hg.doc;

/**
 * A value with the name of the attribute that holds it.
 */
public class NamedValue {
    public String name;
    public String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
