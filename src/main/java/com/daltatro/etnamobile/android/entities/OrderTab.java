/*
 * Holds one orders tab, filtered by a status group, with its loaded orders kept by id in a
 * LongSparseArray. It also keeps the total count reported for the tab, which decides whether more
 * orders can be loaded; the count is adjusted by increment and decrement calls.
 */
package com.daltatro.etnamobile.android.entities;

import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.utils.CollectionUtil;

import java.util.List;

public class OrderTab {

    public enum Type {
        /**
         * ALL has no status list, so getStatuses and getStatusesArr return null for it, meaning no
         * status filter.
         */
        ALL(null),
        ACTIVE(OrderStatus.getOrderStatusesFromList(OrderStatus.ACTIVE_STATUSES)),
        FILLED(OrderStatus.getOrderStatusesFromList(OrderStatus.FILLED_STATUSES)),
        CANCELLED(OrderStatus.getOrderStatusesFromList(OrderStatus.CANCELLED_STATUSES));
        public List<Integer> statuses;

        Type(final List<Integer> statuses) {
            this.statuses = statuses;
        }

        public List<Integer> getStatuses() {
            return statuses;
        }

        public Integer[] getStatusesArr() {
            if (statuses == null)
                return null;

            Integer[] statusesArr = new Integer[statuses.size()];
            return statuses.toArray(statusesArr);
        }
    }

    private OrderTab.Type type;
    private Integer orderCount;
    private LongSparseArray<Order> orderMap;

    public OrderTab(OrderTab.Type type) {
        this.type = type;
        orderMap = new LongSparseArray<Order>();
    }

    public void clear() {
        orderMap.clear();
        // Resetting the count to null makes isMoreOrdersAvailable report true again.
        orderCount = null;
    }

    public List<Order> getOrders() {
        return CollectionUtil.asList(orderMap);
    }

    public boolean isMoreOrdersAvailable() {
        // An unknown count means more orders may exist; otherwise more exist while the count
        // exceeds the loaded size, so a count of 50 with 20 loaded gives true.
        return orderCount == null || orderMap!=null && orderCount > orderMap.size();
    }

    public LongSparseArray<Order> getOrderMap() {
        return orderMap;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    public void decOrderCount() {
        // Decrementing needs a known count, while incOrderCount treats an unknown count as 0.
        if (orderCount == null) {
            throw new RuntimeException("Can not decrease order count (currently null) in tab with type: " + type);
        }
        orderCount--;
    }

    public void incOrderCount() {
        if (orderCount == null)
            orderCount = 0;
        orderCount++;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public Type getType() {
        return type;
    }
}
