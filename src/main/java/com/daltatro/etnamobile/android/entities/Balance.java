package com.daltatro.etnamobile.android.entities;

import java.util.List;

/**
 * Balance of an account as the server sends it: named values, one per account field.
 */
public class Balance {
    private List<AccountBalance.AccountField> Attributes;

    public List<AccountBalance.AccountField> getAttributes() {
        return Attributes;
    }
}
