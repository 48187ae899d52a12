/*
 * A user's ticket and id with one price alert; getPriceAlert returns the same alert object that
 * was passed in, not a copy.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

public class PriceAlertOperation extends UserOperation {
    private PriceAlert priceAlert;

    public PriceAlertOperation(String ticket, long userId, PriceAlert priceAlert) {
        super(ticket, userId);
        this.priceAlert = priceAlert;
    }

    public PriceAlert getPriceAlert() {
        return priceAlert;
    }
}
