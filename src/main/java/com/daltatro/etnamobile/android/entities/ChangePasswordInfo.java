/*
 * Holds the reply to a password change: a boxed flag, null when absent, and an error text.
 */
package com.daltatro.etnamobile.android.entities;

@SuppressWarnings("unused")
public class ChangePasswordInfo {

    private Boolean Changed;

    private String Error;

    public Boolean getChanged() {
        return Changed;
    }

    public String getError() {
        return Error;
    }

    @Override
    public String toString() {
        // Prints both fields, so a missing value shows as "null".
        return "ChangePasswordInfo{" +
                "Changed=" + Changed +
                ", Error='" + Error + '\'' +
                '}';
    }
}
