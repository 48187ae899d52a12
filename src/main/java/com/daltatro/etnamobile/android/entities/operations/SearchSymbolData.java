package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

/**
 * Symbol search text and the largest number of results wanted.
 */
public class SearchSymbolData extends Ticket {
    private String text;
    private int count;

    public SearchSymbolData(String text, int count, String ticket) {
        super(ticket);
        this.text = text;
        this.count = count;
    }
}
