package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Security types. A watch list security's numeric Type is the ordinal, and orders and positions
 * name the type. Types without a label of their own show their name.
 */
public enum EtnaSecurityType {
    CommonStock(R.string.stockTypeMobile),
    Option(R.string.optionMobile),
    Future(R.string.nullPrettyValue),
    ForeignExchangeContract(R.string.nullPrettyValue);

    private final int nameResId;

    EtnaSecurityType(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The type with that name, or null for null or an unknown name.
     */
    public static EtnaSecurityType parse(String name) {
        for (EtnaSecurityType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
