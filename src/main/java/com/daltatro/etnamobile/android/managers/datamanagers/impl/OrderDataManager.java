/*
 * Keeps orders grouped into tabs by type, each tab holding an id-to-order map and an order count,
 * filled from paged server responses and live updates. request and requestOrderById create a
 * missing tab and ask for its first page; for an existing tab they publish cached data at once.
 * processEvent sends each GET_ORDERS_PAGE response to the tab whose statuses match the page. It
 * applies each ORDER_UPDATE to every tab, adding or removing the order according to its status
 * code. Child orders (legs) whose parent is not stored yet are parked and attached when that
 * parent is processed. clearData empties each tab, notifies listeners with it, then drops all tabs
 * and parked legs.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.OrdersPage;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.OrderOperation;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.OrderData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.OrdersPageMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderDataManager extends QuoteReSubscriptionManager<Order> implements OrderData{

    /**
     * One tab per type; the presence of a type means its first page has been requested.
     */
    private Map<OrderTab.Type, OrderTab> tabs = new HashMap<>();
    /**
     * Legs keyed by parent id, held until that parent is processed.
     */
    private LongSparseArray<Collection<Order>> mLegsWaitingForParent = new LongSparseArray<>();
    private SessionData sessionData;

    public OrderDataManager(SessionData sessionData, QuoteSubscriber<Security> quoteSubscriber) {
        super(quoteSubscriber);
        this.sessionData = sessionData;
    }

    @Override
    public void clearData() {
        mLegsWaitingForParent.clear();

        for(OrderTab tab : tabs.values()){
            tab.clear();
            // Listeners receive each tab after it is emptied and before the map drops it, so views
            // can show an empty list.
            InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(tab, ResponseType.ORDER_TAB_UPDATE_INTERNAL));
        }

        tabs.clear();
    }

    @Override
    public void initResources(Context context) {

    }

    @Override
    public void processEvent(Response response) {
        // No tab means nothing was requested since the last clear, so page and update events are
        // ignored.
        if(tabs.isEmpty()){
            return;
        }

        switch (response.getResponseType()) {
            case GET_ORDERS_PAGE:
                OrderTab tab = processOrdersPage(((OrdersPageResponse)response).getResult());
                if(tab != null){
                    InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(tab, ResponseType.ORDER_TAB_UPDATE_INTERNAL));
                }
                break;
            case ORDER_UPDATE:
                Order.Update orderUpdate = (Order.Update) response.getResult();
                processOrderUpdate(orderUpdate);
                // Puts the same update object back after it was processed in place, so later
                // listeners see the processed form.
                response.setResult(orderUpdate);
                break;
        }
    }

    private OrderTab processOrdersPage(OrdersPage page){
        // A page without statuses is matched by its null status list; if no tab matches, the page
        // is discarded.
        OrderTab pageTab = getOrderTabForStatuses(page.getOrderStatuses() != null ? Arrays.asList(page.getOrderStatuses()) : null);
        if(pageTab != null) {
            processOrderList(page.getOrders(), pageTab);
            // The server's total replaces any count adjusted by incremental updates.
            pageTab.setOrderCount(page.getOrderCount());
        }

        return pageTab;
    }

    private void processOrderList(List<Order> orders, OrderTab tab){
        for (Order order : orders){
            processParentOrder(order, tab);
        }
    }

    private void processOrderUpdate(Order.Update orderUpdate){
        log("processOrderUpdate: " + orderUpdate);

        // Initial legs are handled before the update itself, so a leg without a stored parent is
        // parked and can be attached by checkWaitingLegsFor when the update is processed as a
        // parent.
        orderUpdate.processStreamerFormat();

        log("process initial legs");
        for(Order initialLeg : orderUpdate.getInitialLegs()){
            processOrderInTabs(initialLeg);
        }

        log("process orderUpdate");
        processOrderInTabs(orderUpdate);
    }

    private void processOrderInTabs(Order order){
        log("processOrderInTabs: " + order);

        // Children are not stored in tabs; they are merged into their parent or parked.
        if(order.hasParent()){
            log("order is child");
            processChildOrder(order);
            return;
        }

        log("order is parent");
        for(OrderTab tab : tabs.values()){
            log("checking tab: " + tab.getType());
            // A tab type with null statuses accepts every order; otherwise the order's status code
            // must be in its list. An order whose status changes is added to each tab that now
            // lists it and removed from each tab that no longer does.
            if(tab.getType().getStatuses() == null || tab.getType().getStatuses().contains(order.getStatus().getOrderStatusCode())){
                log("destination tab");

                if(tab.getOrderMap().get(order.getId()) == null){
                    log("tab doesn't contain the order");
                    // The count grows only for an id the tab did not hold, so repeated updates to
                    // one order do not inflate it.
                    tab.incOrderCount();
                } else {
                    log("tab contains the order");
                }

                processParentOrder(order, tab);
            } else {
                log("not a destination tab");

                if (tab.getOrderMap().get(order.getId()) != null) {
                    log("tab contains the order. removing");
                    tab.getOrderMap().remove(order.getId());
                    tab.decOrderCount();
                    // Records whether a tab the order left was ACTIVE; only tabs that held the
                    // order set this flag.
                    order.setActiveStatusChanged(OrderTab.Type.ACTIVE.equals(tab.getType()));
                } else {
                    log("tab doesn't contain the order");
                }
            }
        }
    }

    /**
     * Normalises the order (dates, option fields, legs linked to it), attaches parked legs, merges
     * a stored copy through updateOrder, sorts legs and stores it under its id, replacing the old
     * object.
     */
    private void processParentOrder(Order order, OrderTab tab){
        log("processParentOrder: order: " + order );
        order.processDates();
        order.parseOptionFields();

        for(Order leg : order.getLegs()){
            log("processing leg: " + leg);
            leg.processLeg(order);
        }

        // Runs before the merge and the leg sort so that parked legs are included in both.
        checkWaitingLegsFor(order);

        if(tab.getOrderMap().get(order.getId()) != null){
            log("tab contains the order");
            Order old = tab.getOrderMap().get(order.getId());
            order.updateOrder(old);
            log("order updated with stored");
        } else {
            log("tab doesn't contain the order");
        }

        order.sortLegs();

        tab.getOrderMap().put(order.getId(), order);
        log("order map updated");
    }

    private void processChildOrder(Order leg){
        log("processChildOrder: " + leg);

        // The parent is searched in every tab, and the first match is used.
        Order parent = getOrderById(leg.getParentId());
        log("parent: " + parent);

        if(parent != null){
            log("updating parent");
            // The leg may itself have parked children, so they are attached to it before it is
            // merged into the parent.
            checkWaitingLegsFor(leg);
            parent.updateLeg(leg);
        } else {
            putLegToWaiting(leg);
        }
    }

    private void putLegToWaiting(Order order){
        log("putLegToWaiting: " + order);

        if(mLegsWaitingForParent.get(order.getParentId()) == null){
            mLegsWaitingForParent.put(order.getParentId(), new ArrayList<Order>());
            log("record created for parent: " + order.getParentId());
        } else {
            log("the record exists for parent: " + order.getParentId());
        }

        Collection<Order> legsWaitingForParent = mLegsWaitingForParent.get(order.getParentId());

        // Uses Order.equals; removing and then adding replaces an older parked copy with this one,
        // keeping one entry per equal leg.
        if (legsWaitingForParent.contains(order)) {
            log("waiting legs already contain such leg. removing");
            legsWaitingForParent.remove(order);
        } else {
            log("there are no legs already waiting for parent: " + order.getParentId());
        }

        legsWaitingForParent.add(order);
        log("leg added: " + order);
    }

    /**
     * Recursive: each parked leg first collects its own parked children, then is merged into the
     * parent. The parent's record is removed only after the loop finishes.
     */
    private void checkWaitingLegsFor(Order parent){
        log("checkWaitingLegsFor: " + parent);
        if(mLegsWaitingForParent.get(parent.getId()) != null){
            log("there are waiting legs for parent: " + parent.getId());

            for(Order leg : mLegsWaitingForParent.get(parent.getId())){
                log("processing child: " + leg);
                checkWaitingLegsFor(leg);
                parent.updateLeg(leg);
            }

            mLegsWaitingForParent.remove(parent.getId());
            log("record for this order removed");
        } else {
            log("there are no legs waiting for parent: " + parent.getId());
        }
    }

    /**
     * Null statuses select the ALL tab. Otherwise the first tab, in map iteration order, whose
     * status list contains every page status is chosen; tabs with null statuses never match here.
     */
    private OrderTab getOrderTabForStatuses(List<Integer> statuses){
        if(statuses == null){
            return tabs.get(OrderTab.Type.ALL);
        }

        for(OrderTab tab : tabs.values()){
            if(tab.getType().getStatuses() != null && tab.getType().getStatuses().containsAll(statuses)){
                return tab;
            }
        }

        return null;
    }

    @Override
    public Order getOrderById(Long id) {
        if(id == null){
            return null;
        }

        for(OrderTab tab : tabs.values()){
            Order found = tab.getOrderMap().get(id);
            if(found != null){
                return found;
            }
        }

        return null;
    }

    @Override
    public Set<Security> extractSecurities(Collection<Order> orders) {
        Set<Security> securitySet = new HashSet<>();

        for (Order order : orders) {
            if (!securitySet.contains(order.getSecurity())) {
                securitySet.add(order.getSecurity());

                if (!order.getLegs().isEmpty()) {
                    // Legs are collected recursively through this same method.
                    securitySet.addAll(extractSecurities(order.getLegs()));
                }
            }
        }

        return securitySet;
    }

    @Override
    public void subscribeData(WebSocketSendingManager manager) {
        if(tabs.isEmpty()){
            return;
        }

        // Subscribes to the order stream of the active account; skipped while no tab has been
        // requested.
        manager.subscribe(SubscribeEntity.Order, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager manager) {
        if(tabs.isEmpty()){
            return;
        }

        manager.unsubscribe(SubscribeEntity.Order, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    @Override
    public void requestNextPageFor(OrderTab.Type type){
        OrderTab tab = tabs.get(type);

        if(tab == null){
            return;
        }

        // Page index is stored orders divided by page size, rounded down. Example: 45 stored
        // orders with page size 20 give index 2; an empty tab gives 0.
        int nextPageIndex = (int) Math.floor(tab.getOrderMap().size() / DataManager.getInstance().getApplicationConfigurator().getDefaultOrdersPageSize());
        DataManager.getInstance().sendMessage(new OrdersPageMessage(new OrderOperation(sessionData.getTicket(), sessionData.getActiveAccount().getId(), nextPageIndex, type.getStatusesArr())));
    }

    @Override
    public void request(OrderTab.Type type){
        // False means the tab already existed, so it is published now; a new tab reaches listeners
        // later through processEvent.
        if(!requestTab(type)){
            Response response = new Response(tabs.get(type), ResponseType.ORDER_TAB_UPDATE_INTERNAL);
            InternalMessagingManagerImpl.getInstance().notifyListeners(response);
        }
    }

    @Override
    public void requestOrderById(Long id) {
        // Single orders are loaded through the ALL tab. If that tab was just created nothing is
        // published yet; otherwise the result of getOrderById, possibly null, is sent.
        if(!requestTab(OrderTab.Type.ALL)){
            Response response = new Response(getOrderById(id), ResponseType.ORDER_UPDATE);
            InternalMessagingManagerImpl.getInstance().notifyListeners(response);
        }
    }

    @Override
    public OrderTab get(OrderTab.Type type) {
        return tabs.get(type);
    }

    private boolean requestTab(OrderTab.Type type){
        if(type != null && !tabs.containsKey(type)){
            // The tab is created before its page is requested so that processEvent does not drop
            // the response.
            tabs.put(type, new OrderTab(type));

            requestNextPageFor(type);
            return true;
        }

        return false;
    }

    private void log(String message){
        Logger.printToLog("ORDERDEBUG", message);
    }
}
