/*
 * Holds one page of an orders response: the total count, the statuses and the orders; getOrders
 * replaces a missing list with an empty one and logs an exception.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrdersPage {
    private int OrderCount;

    private Integer[] OrderStatuses;
    private List<Order> Orders;

    public int getOrderCount() {
        return OrderCount;
    }

    public Integer[] getOrderStatuses() {
        return OrderStatuses;
    }

    public List<Order> getOrders() {
        if (Orders == null){
            Orders = new ArrayList<Order>();
            Logger.printToLog(new Exception("OrdersPage.Orders is null"));
        }
        return Orders;
    }

}
