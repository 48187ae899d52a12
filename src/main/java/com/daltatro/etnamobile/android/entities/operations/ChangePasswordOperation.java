/*
 * A ticket with the current and the new password; only the new one can be read back, through
 * getNewPassword, and the old one has no getter.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;

public class ChangePasswordOperation extends Ticket {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordOperation(String ticket, String oldPassword, String newPassword) {
        super(ticket);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
