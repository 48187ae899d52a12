/*
 * Read-only order comment settings with no setters or constructor: the fields keep the Java
 * defaults false, 0 and null unless set elsewhere.
 */
package com.daltatro.etnamobile.android.entities;

/**
 * Order comment field of the tickets, from the app setting orderCommentFieldSettings.
 */
public class OrderCommentFieldSettings {
    private boolean allowOnTradeTicket;
    private boolean allowOnOptionTicket;
    private int maxLength;
    private String filterRegex;

    public boolean isAllowOnTradeTicket() {
        return allowOnTradeTicket;
    }

    public boolean isAllowOnOptionTicket() {
        return allowOnOptionTicket;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getFilterRegex() {
        return filterRegex;
    }
}
