package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * A trading account of the user. Accounts are the same when their ids are.
 */
public class Account implements Serializable {
    private int Id;

    public Account(int id) {
        Id = id;
    }

    public int getId() {
        return Id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Account && Id == ((Account) o).Id);
    }

    @Override
    public int hashCode() {
        return Id;
    }

    /**
     * The account number as it is shown to the user.
     */
    @Override
    public String toString() {
        return String.valueOf(Id);
    }
}
