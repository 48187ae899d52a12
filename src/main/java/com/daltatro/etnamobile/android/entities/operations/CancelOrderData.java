/*
 * A ticket with the order to cancel and the account holding it; the order id is a boxed Long, the
 * account id a primitive int.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class CancelOrderData extends Ticket {
    private Long orderId;
    private int accountId;

    public CancelOrderData(String ticket, Long orderId, int accountId) {
        super(ticket);
        this.orderId = orderId;
        this.accountId = accountId;
    }
}
