/*
 * A ticket with a UserInfo object; getUser returns that same object, so changes made to it after
 * construction show in the request.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.UserInfo;

public class UserInfoOperation extends Ticket {
    private UserInfo user;

    public UserInfoOperation(String ticket, UserInfo user) {
        super(ticket);
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }
}
