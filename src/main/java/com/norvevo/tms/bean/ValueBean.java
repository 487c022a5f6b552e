/*
 * Holds a single string value exposed through a read-only getter.
 */
package com.norvevo.tms.bean;

public class ValueBean {
    private String value;

    public String getValue() {
        return value;
    }
}
