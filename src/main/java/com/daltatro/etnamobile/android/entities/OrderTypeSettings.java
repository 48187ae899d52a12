package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Order types offered on a single-leg ticket, from the app setting orderTypeSettings.
 */
public class OrderTypeSettings {
    private List<OrderType> orderTypes = new ArrayList<>();

    public List<OrderType> getOrderTypes() {
        return orderTypes;
    }
}
