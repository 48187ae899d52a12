/*
 * Order contract with streaming and quote re-subscription: requests orders by tab type, further
 * pages, and single orders by id.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;

public interface OrderData extends BaseData, StreamingData, QuoteReSubscriber<Order> {

    void request(OrderTab.Type orderType);

    void requestOrderById(Long orderId);

    void requestNextPageFor(OrderTab.Type type);

    @Deprecated
    OrderTab get(OrderTab.Type type);

    Order getOrderById(Long orderId);

}
