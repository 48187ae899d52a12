package com.daltatro.etnamobile.android.entities.enums;

/**
 * Whether an order request places a new order or modifies an existing one. The code is what the
 * request carries.
 */
public enum ExecutionTarget {
    NEW(0),
    MODIFY(1);

    private final int code;

    ExecutionTarget(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
