/*
 * Keeps the user's price alerts grouped into tabs and keeps those tabs current from server
 * responses and streamed alert updates. Tabs are created lazily by requestTabs on the first
 * request or requestPriceAlertByID, which also asks the server for all of the user's alerts; until
 * then processEvent, subscribeData and unsubscribeData do nothing. Each incoming alert is removed
 * from every tab and re-added to tabs whose type's status set contains the alert's type. This
 * happens only once the alert's security is in the watchlist index; otherwise the alert is parked
 * by security id until a GET_SECURITY_BY_ID response retries it. Every tab that changes is
 * announced as a PRICE_ALERTS_TAB_UPDATE_INTERNAL message.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.PriceAlertData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.GetPriceAlertMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetUserPriceAlertsMessage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PriceAlertDataManager extends QuoteReSubscriptionManager<PriceAlert> implements PriceAlertData {
    /**
     * Empty means not yet initialised, and that gates event processing and streaming
     * subscriptions. requestTabs fills it with one tab per Type, and clearData empties it again.
     */
    private Map<PriceAlertTab.Type, PriceAlertTab> tabs;

    /**
     * Alerts whose security was not found in the watchlist index, keyed by that security id. Each
     * alert is held in a set, so parking the same alert twice keeps one entry.
     */
    private LongSparseArray<Set<PriceAlert>> alertsWaitingForSecurities = new LongSparseArray<>();

    private SessionData sessionData;
    private WatchlistData watchlistData;

    public PriceAlertDataManager(SessionData sessionData, QuoteSubscriber<Security> quoteSubscriber, WatchlistData watchlistData) {
        super(quoteSubscriber);
        this.watchlistData = watchlistData;
        this.sessionData = sessionData;
        this.tabs = new HashMap<>();
    }

    @Override
    public void clearData() {
        log("clearData", "");
        alertsWaitingForSecurities.clear();
        for (PriceAlertTab tab : tabs.values()) {
            tab.clear();
        }
        notifyTabsUpdated(tabs.values());
        tabs.clear();
    }

    @Override
    public void processEvent(Response serviceResponse) {
        // Events that arrive before the first request are ignored.
        if (tabs.isEmpty()) {
            return;
        }

        switch (serviceResponse.getResponseType()) {

            case CREATE_PRICE_ALERT:
            case MODIFY_PRICE_ALERT:
                // These responses carry only the alert id. The full alert is fetched and comes
                // back as GET_PRICE_ALERT_BY_ID.
                requestPriceAlert((Long) serviceResponse.getResult());
                break;
            case ALERT_UPDATE:
                PriceAlert.Update upd = (PriceAlert.Update) serviceResponse.getResult();
                upd.processStreamerFormat();
                if (PriceAlert.Update.Action.Deletion.equals(upd.getEntityAction())) {
                    // The alert is also dropped from the waiting sets, so a security that arrives
                    // later cannot bring it back. The match uses a PriceAlert built from the
                    // update's id.
                    removeAlertWaitingForSecurity(new PriceAlert(upd.getId()));
                    // Only the tabs that actually held the alert are notified.
                    notifyTabsUpdated(removeAlertInTabs(upd));
                } else {
                    process(Arrays.asList(new PriceAlert(upd)));
                }
                break;
            case GET_PRICE_ALERT_BY_ID:
                process(Arrays.asList((PriceAlert) serviceResponse.getResult()));
                break;
            case GET_PRICE_ALERTS:
                List<PriceAlert> priceAlerts = (List<PriceAlert>) serviceResponse.getResult();
                // tabs that received no alerts are notified as well
                Set<PriceAlertTab> updatedTabs = new HashSet<>(tabs.values());
                // process has already notified every tab it changed. Removing those tabs leaves
                // only the unchanged ones, so each tab is announced once. For example, with three
                // tabs and all alerts landing in one, process announces that tab and the other two
                // are announced here.
                updatedTabs.removeAll(process(priceAlerts));
                notifyTabsUpdated(updatedTabs);
                break;
            case GET_SECURITY_BY_ID:
                SecurityArrayResponse response = (SecurityArrayResponse) serviceResponse;
                Set<PriceAlert> priceAlertsSet = new HashSet<>();
                for (Security security : response.getResult()) {
                    // getAlertsWaitingFor removes the entries it returns. An alert whose security
                    // is still missing from the watchlist is parked again by addPriceAlert.
                    priceAlertsSet.addAll(getAlertsWaitingFor(security));
                }
                process(priceAlertsSet);
                break;
        }
    }

    private void notifyTabsUpdated(Collection<PriceAlertTab> updatedTabs) {
        for (PriceAlertTab updatedTab : updatedTabs) {
            InternalMessagingManagerImpl.getInstance().notifyListeners(
                    new Response<>(updatedTab, ResponseType.PRICE_ALERTS_TAB_UPDATE_INTERNAL));
        }
    }

    private Collection<PriceAlertTab> process(Collection<PriceAlert> priceAlerts) {
        log("process", "priceAlerts=" + priceAlerts);
        Set<PriceAlertTab> updatedTabs = new HashSet<>();
        for (PriceAlert priceAlert : priceAlerts) {
            updatedTabs.addAll(updateAlertInTabs(priceAlert));
        }

        notifyTabsUpdated(updatedTabs);
        return updatedTabs;
    }

    /**
     * Removal comes before addition, so an alert whose type changed moves between tabs. Both the
     * tab it left and the tab it joined are returned.
     */
    private Collection<PriceAlertTab> updateAlertInTabs(PriceAlert priceAlert) {
        log("updateAlertInTabs", "priceAlert=" + priceAlert);
        Set<PriceAlertTab> updatedTabs = new HashSet<>();
        updatedTabs.addAll(removeAlertInTabs(priceAlert));
        updatedTabs.addAll(addPriceAlert(priceAlert));
        return updatedTabs;
    }

    private Collection<PriceAlertTab> removeAlertInTabs(PriceAlert priceAlert) {
        log("removeAlertInTabs", "priceAlert=" + priceAlert);
        Set<PriceAlertTab> updatedTabs = new HashSet<>();
        for (PriceAlertTab tab : tabs.values()) {
            if (tab.remove(priceAlert)) {
                updatedTabs.add(tab);
            }
        }
        return updatedTabs;
    }

    private Collection<PriceAlertTab> addPriceAlert(PriceAlert newAlert) {
        log("addPriceAlert", "newAlert=" + newAlert);
        Set<PriceAlertTab> updatedTabs = new HashSet<>();
        WatchListSecurity existingSecurity = checkWatchlistSecuritiesFor(newAlert);
        log("addPriceAlert", "security=" + existingSecurity);
        if (existingSecurity != null) {
            // The trigger is given the watchlist's security object in place of whatever it
            // carried.
            newAlert.getTrigger().setSecurity(existingSecurity);
            for (PriceAlertTab tab : tabs.values()) {
                if (tab.getType().getStatuses().contains(newAlert.getType())) {
                    tab.add(newAlert);
                    updatedTabs.add(tab);
                }
            }
        } else {
            waitForSecurity(newAlert);
        }
        return updatedTabs;
    }

    private WatchListSecurity checkWatchlistSecuritiesFor(PriceAlert priceAlert) {
        log("checkWatchlistSecuritiesFor","priceAlert" + priceAlert);
        // A null result means the trigger's security id is not in the watchlist index.
        return watchlistData.getSecurityIndex().get(priceAlert.getTrigger().getSecurityId());
    }

    private Set<PriceAlert> getAlertsWaitingFor(Security security) {
        log("checkAlertsWaitingFor","security=" + security);
        Set<PriceAlert> alerts = alertsWaitingForSecurities.get(security.getId());
        log("checkAlertsWaitingFor","alerts=" + alerts);
        if (alerts != null) {
            alertsWaitingForSecurities.remove(security.getId());
            return alerts;
        } else {
            return Collections.emptySet();
        }
    }

    private void removeAlertWaitingForSecurity(PriceAlert priceAlert) {
        // Every waiting set is scanned. Sets left empty stay in the array.
        for (int i = 0; i < alertsWaitingForSecurities.size(); i++) {
            alertsWaitingForSecurities.valueAt(i).remove(priceAlert);
        }
    }

    private void waitForSecurity(PriceAlert priceAlert) {
        log("waitForSecurity","priceAlert=" + priceAlert);
        Long securityID = priceAlert.getTrigger().getSecurityId();
        log("waitForSecurity","securityID=" + securityID);
        // An alert without a security id is neither shown nor parked, so it is dropped.
        if (securityID == null) return;

        if (alertsWaitingForSecurities.get(securityID) == null) {
            alertsWaitingForSecurities.put(securityID, new HashSet<PriceAlert>());
        }
        alertsWaitingForSecurities.get(securityID).add(priceAlert);
    }

    private void requestPriceAlert(Long priceAlertID) {
        log("requestPriceAlert","ID=" + priceAlertID);
        // The request carries the session ticket and user id, so the session must be
        // authenticated. The reply is handled in processEvent as GET_PRICE_ALERT_BY_ID.
        DataManager.getInstance().sendMessage(new GetPriceAlertMessage(
                new PriceAlertOperation(sessionData.getTicket(), sessionData.getUserId(), new PriceAlert(priceAlertID))));
    }

    @Override
    public Set<Security> extractSecurities(Collection<PriceAlert> items) {
        Set<Security> result = new HashSet<>();
        for (PriceAlert priceAlert : items) {
            // When the trigger has no Security object, one is built from the trigger's security id
            // and an empty string. The result is a set, so repeats collapse as far as Security
            // equality allows.
            result.add(priceAlert.getTrigger().getSecurity() != null ? priceAlert.getTrigger().getSecurity() :
                    new Security(priceAlert.getTrigger().getSecurityId(), ""));
        }
        return result;
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager webSocketSendingManager) {
        if (tabs.isEmpty()) {
            return;
        }
        // The topic is the user id as a decimal string.
        webSocketSendingManager.unsubscribe(SubscribeEntity.PriceAlerts, String.valueOf(sessionData.getUserId()));
    }

    @Override
    public void subscribeData(WebSocketSendingManager webSocketSendingManager) {
        if (tabs.isEmpty()) {
            return;
        }
        // Nothing is subscribed before the tabs exist. The topic is the user id as a decimal
        // string.
        webSocketSendingManager.subscribe(SubscribeEntity.PriceAlerts, String.valueOf(sessionData.getUserId()));
    }

    // Creates the tabs and requests the alerts on first use; returns true if a request was sent.
    private boolean requestTabs() {
        if (tabs.isEmpty()) {
            for (PriceAlertTab.Type type : PriceAlertTab.Type.values()) {
                tabs.put(type, new PriceAlertTab(type));
            }
            DataManager.getInstance().sendMessage(
                    new GetUserPriceAlertsMessage(new UserOperation(sessionData.getTicket(), sessionData.getUserId())));
            return true;
        }
        return false;
    }

    @Override
    public void requestPriceAlertByID(Long priceAlertID) {
        // On the first call only the full list is requested, and nothing is sent for this id.
        if (requestTabs()) {
            return;
        }
        PriceAlert priceAlert = getPriceAlertByID(priceAlertID);
        if (priceAlert != null) {
            // An alert already held in a tab is answered locally. Otherwise the server is asked
            // for it.
            InternalMessagingManagerImpl.getInstance().notifyListeners(
                    new Response<>(priceAlert, ResponseType.GET_PRICE_ALERT_BY_ID));
        } else {
            requestPriceAlert(priceAlertID);
        }
    }

    private PriceAlert getPriceAlertByID(Long id) {
        log("getPriceAlertByID","ID=" + id);
        if (id == null) {
            return null;
        }
        PriceAlert result;
        // Tabs are searched in map order and the first match wins. An alert may sit in several
        // tabs.
        for (PriceAlertTab tab : tabs.values()) {
            result = tab.getPriceAlertsMap().get(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void request(PriceAlertTab.Type tabType) {
        if (requestTabs()) {
            return;
        }
        InternalMessagingManagerImpl.getInstance().notifyListeners(
                new Response<>(get(tabType), ResponseType.PRICE_ALERTS_TAB_UPDATE_INTERNAL));
    }

    private PriceAlertTab get(PriceAlertTab.Type tabType) {
        return tabs.get(tabType);
    }

    @Override
    public void initResources(Context context) {
    }

    /**
     * The arguments are discarded, so every log call above has no effect beyond building its
     * message string.
     */
    private void log(String method, String message) {
    }
}
