/*
 * A ticket with one symbol string, for requests that name a security by symbol instead of by id.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class SymbolBasedOperation extends Ticket {
    private String symbol;

    public SymbolBasedOperation(String ticket, String symbol) {
        super(ticket);
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
