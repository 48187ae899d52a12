/*
 * Paged order-list request for one account. Its page size comes from the application configurator
 * held by the DataManager singleton, and it can optionally carry a filter of order status codes.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.managers.DataManager;

public class OrderOperation extends AccountOperation {

    private int pageNumber;
    private int pageSize;

    /**
     * Stays null when the three-argument constructor is used.
     */
    private Integer[] orderStatuses;

    public OrderOperation(String ticket, int accountId, int pageNumber){
        super(ticket, accountId);
        this.pageNumber = pageNumber;
        // DataManager's configurator must already be available when this object is built, or this
        // call fails.
        this.pageSize = DataManager.getInstance().getApplicationConfigurator().getDefaultOrdersPageSize();
    }

    public OrderOperation(String ticket, int accountId, int pageNumber, Integer[] orderStatuses){
        this(ticket, accountId, pageNumber);
        this.orderStatuses = orderStatuses;
    }

}
