/*
 * Holds one serializable string Value with a getter and no setter.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

public class KeyValueInfo implements Serializable {
    private String Value;

    public String getValue() {
        return Value;
    }
}
