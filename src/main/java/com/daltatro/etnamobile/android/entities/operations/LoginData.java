/*
 * Login request built on RequestData, which receives the Android Context; the login is fixed at
 * construction, while setPassword can replace the password afterwards.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;

public class LoginData extends RequestData {
    private String login;
    private String password;

    public LoginData(Context context, String login, String password) {
        super(context);
        this.login = login;
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
