/*
 * Request payload carrying a session ticket and the new password, exposed through getPassword.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class SetPasswordOperation extends Ticket {
    private String password;

    public SetPasswordOperation(String ticket, String password) {
        super(ticket);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
