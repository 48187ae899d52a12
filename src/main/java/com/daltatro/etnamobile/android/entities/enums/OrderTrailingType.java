package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * How a trailing amount is given: in price units or as a percentage. The ordinal is what an order
 * request carries.
 */
public enum OrderTrailingType {
    ABSOLUTE_ORDER_TRAILING(R.id.typeAbsolute),
    PERCENTAGE_ORDER_TRAILING(R.id.typePercentage);

    private final int buttonId;

    OrderTrailingType(int buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * A null type selects the absolute button.
     */
    public static int getButtonId(OrderTrailingType type) {
        return (type != null ? type : ABSOLUTE_ORDER_TRAILING).buttonId;
    }

    /**
     * An id of neither button, such as -1 for none checked, gives ABSOLUTE_ORDER_TRAILING.
     */
    public static OrderTrailingType getByButtonId(int buttonId) {
        for (OrderTrailingType type : values()) {
            if (type.buttonId == buttonId) {
                return type;
            }
        }
        return ABSOLUTE_ORDER_TRAILING;
    }

    /**
     * Reads a type from its name or its ordinal as text. Anything else, null included, gives null.
     */
    public static OrderTrailingType getTrailingAmountTypeConverted(String value) {
        if (value == null) {
            return null;
        }
        for (OrderTrailingType type : values()) {
            if (type.name().equals(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
