package com.daltatro.etnamobile.android.entities;

/**
 * GP2T away amounts offered on the stock ticket, from the app setting gp2tOrderSettings.
 */
public class AwayAmountSettings {
    private String[] values = new String[0];

    public String[] getAwayAmount() {
        return values;
    }
}
