/*
 * Holds two string values, each exposed only through a read accessor.
 */
package com.norvevo.tms.bean;

public class PairBean {
    private String firstValue;
    private String secondValue;

    public String firstValue() {
        return firstValue;
    }


    public String getSecondValue() {
        return secondValue;
    }
}
