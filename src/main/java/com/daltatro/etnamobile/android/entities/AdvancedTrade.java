/*
 * Wraps a Trade as the first order of a possibly advanced order, and stores the advanced order
 * type as an Integer enum ordinal.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.AdvancedOrderType;

public class AdvancedTrade {
    private Trade FirstOrder;
    private Integer AdvancedOrderType_2;
    private Boolean IsAdvancedOrder;

    public AdvancedTrade() {
    }

    public AdvancedTrade(Trade trade) {
        FirstOrder = trade;
        // Stores the ordinal, so the number depends on the declaration order of AdvancedOrderType,
        // and reordering the enum changes it.
        AdvancedOrderType_2 = AdvancedOrderType.SIMPLE_ADVANCED_ORDER_ENUM.ordinal();
        // A plain wrapped trade is marked as not advanced.
        IsAdvancedOrder = false;
    }

    public Trade getFirstOrder() {
        return FirstOrder;
    }

    public void setFirstOrder(Trade firstOrder) {
        this.FirstOrder = firstOrder;
    }

    public Integer getAdvancedOrderType() {
        return AdvancedOrderType_2;
    }

    public void setAdvancedOrderType(Integer advancedOrderType) {
        this.AdvancedOrderType_2 = advancedOrderType;
    }

    public Boolean getIsAdvancedOrder() {
        return IsAdvancedOrder;
    }

    public void setIsAdvancedOrder(Boolean advancedOrder) {
        IsAdvancedOrder = advancedOrder;
    }
}
