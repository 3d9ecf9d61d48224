package com.privatro.weact.functions.bo;

/**
 * The least that every entry of a stored JSON item list carries: its value (read with Gson).
 */
public class WEABaseJsonItem {
    private String value;

    public String getValue() {
        return value;
    }
}
