/*
 * A ticket with the entered PIN; setPin can replace it after construction, the only setter in this
 * class.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class EnterPinOperation extends Ticket {
    private String pin;

    public EnterPinOperation(String ticket, String pin) {
        super(ticket);
        this.pin = pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
