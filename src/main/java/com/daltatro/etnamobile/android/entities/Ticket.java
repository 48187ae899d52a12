package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Request data carrying the session ticket. TraderRestSendingManager also sends it as the ticket
 * header for every request whose data is a Ticket.
 */
public class Ticket implements Serializable {
    private String ticket;

    public Ticket() {
    }

    public Ticket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }
}
