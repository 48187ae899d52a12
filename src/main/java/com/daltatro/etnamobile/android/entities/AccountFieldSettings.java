/*
 * Configuration for AccountBalance: BuyingPower is the ordered list of types tried for day-trade
 * buying power, and fields lists the types removed from the balance's fields.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;

import java.util.List;

public class AccountFieldSettings {
    private List<TraderAccountFieldType> BuyingPower;
    private List<TraderAccountFieldType> fields;

    public AccountFieldSettings() {
        super();
    }

    public List<TraderAccountFieldType> getFields() {
        return fields;
    }

    public List<TraderAccountFieldType> getBuyingPower() {
        return BuyingPower;
    }
}
