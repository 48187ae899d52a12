/*
 * Request object with a ticket and one agreement id; the id is a boxed Long and may be null.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class AcceptAgreementOperation extends Ticket {
    private Long agreementId;

    public AcceptAgreementOperation(String ticket, Long agreementId) {
        super(ticket);
        this.agreementId = agreementId;
    }
}
