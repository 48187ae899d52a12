/*
 * Response whose result is a single OrdersPage of orders.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.OrdersPage;

public class OrdersPageResponse extends Response<OrdersPage> {
}
