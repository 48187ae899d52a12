/*
 * Holds the user's strategy sessions keyed by session id, each with its signals book, and keeps
 * them current from REST replies and web-socket updates. The map is created lazily by
 * getStrategySessionMap(), whose first call also sends the strategies request. Readers and event
 * handlers all reach the map through that method, so any access after clearData() triggers a fresh
 * fetch. processEvent() loads the strategies list, applies per-session updates, merges signal
 * pages and adds or updates single signals. Subscription methods cover the user's scanner sessions
 * and each session's alerts and profit/loss, and extractSecurities() recalculates each signal from
 * its quote while collecting the securities the signals refer to.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.SignalsBook;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.StrategyUpdateEntity;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SignalsPage;
import com.daltatro.etnamobile.android.entities.responses.StrategyResponse;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.StrategyData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetStrategiesMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Strategy data manager implement
 */
public class StrategyDataManager
    extends QuoteReSubscriptionManager<StrategySignal>
    implements StrategyData {

    /**
     * Strategy session map
     */
    private Map<Long, StrategySession> strategySessionMap = null;

    /**
     * associated session data manager
     */
    private SessionData sessionData;

    /**
     * associated quote data manager
     */
    private QuoteData quoteData;

    /**
     * default ctor
     * @param aSessionData session data manager
     * @param aQuoteManager parent quote manager reference
     * @param aQuoteData quotes data manager
     */
    public StrategyDataManager(SessionData aSessionData, QuoteSubscriber<Security> aQuoteManager,
                               QuoteData aQuoteData) {
        super(aQuoteManager);
        sessionData = aSessionData;
        quoteData = aQuoteData;
    }

    @Override
    public void clearData() {
        // Dropping the map makes the next access through getStrategySessionMap() rebuild it and
        // request strategies again, and makes subscribeData and unsubscribeData do nothing until
        // then.
        strategySessionMap = null;
    }

    @Override
    public void processEvent(Response response) {
        switch (response.getResponseType()){
            case GET_STRATEGIES:
                StrategyResponse strategyResponse = (StrategyResponse) response;
                List<StrategySession> sessionList = strategyResponse.getResult();
                //add all strategy session to strategy map
                for (StrategySession strategy : sessionList) {
                    // Sessions are keyed by session id, so a later entry with the same id replaces
                    // the earlier one; if the map was null, this access also sends a new
                    // strategies request.
                    getStrategySessionMap().put(strategy.getSession().getId(), strategy);
                }
                break;
            case STRATEGY_UPDATE:
                StrategyUpdateEntity strategyUpdateEntity = (StrategyUpdateEntity) response.getResult();
                // The update's id becomes the Long map key; an update for an unknown id creates an
                // empty session, so data for it is kept rather than dropped.
                Long strategySessionId = Long.valueOf(strategyUpdateEntity.getId());
                StrategySession strategy = getStrategySessionMap().get(strategySessionId);
                if (strategy == null) {
                    strategy = new StrategySession(strategySessionId);
                    getStrategySessionMap().put(strategySessionId, strategy);
                }
                strategy.update(strategyUpdateEntity);
                break;
            case GET_SIGNALS_PAGE:
                SignalsPage signalsPage = (SignalsPage) response.getResult();
                // The session id is read back from the GetSignalsOperation of the request message
                // that produced the page; pages for sessions not in the map are dropped.
                long sessionId = ((GetSignalsOperation) response.getMessage().getData()).getSessionId();
                StrategySession session = getStrategySessionMap().get(sessionId);
                if (session != null) {
                    session.getSignalsBook().update(signalsPage);
                }
                break;
            case SIGNAL_UPDATE:
                SignalUpdateEntity
                        signalUpdateEntity = (SignalUpdateEntity) response.getResult();
                // find strategy session and assign signal id

                long scannerSessionId = 0, signalId = 1;
                try {
                    scannerSessionId = Long.parseLong(signalUpdateEntity.getScannerSessionId());
                    signalId = Long.parseLong(signalUpdateEntity.getId());
                } catch (Exception ignore) {
                    break;
                }
                StrategySession scannerSession = getStrategySessionMap().get(scannerSessionId);
                // Signals for a session not in the map are ignored; unlike strategy updates, they
                // never create a session.
                if (scannerSession == null) {
                    break;
                }
                //signals book of the session
                SignalsBook signalsBook = scannerSession.getSignalsBook();

                StrategySignal entity = null;

                // Linear search by id, so with n signals in the book each update makes up to n
                // comparisons.
                for (StrategySignal signal : signalsBook.getSignals()) {
                    if (signal.getId() == signalId) {
                        entity = signal;
                        break;
                    }
                }

                // An unseen id is appended to the book, and the book's signal count is incremented
                // together with the list.
                if (entity == null) {
                    entity = new StrategySignal(signalId);
                    signalsBook.getSignals().add(entity);
                    signalsBook.incSignalsCount();
                }

                entity.update(signalUpdateEntity);
                break;
        }
    }

    @Override
    public void subscribeData(WebSocketSendingManager sender) {
        // Without a loaded map, which is the case before the first access and after clearData, no
        // subscription keyed by the user id is sent.
        if(strategySessionMap == null) {
            return;
        }
        sender.subscribe(SubscribeEntity.MarketScannerSessions, String.valueOf(sessionData.getUserId()));
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager sender) {
        if(strategySessionMap == null) {
            return;
        }
        sender.unsubscribe(SubscribeEntity.MarketScannerSessions, String.valueOf(sessionData.getUserId()));
    }

    /**
     * Strategy session map request method
     * @return stategy session map
     */
    private Map<Long, StrategySession> getStrategySessionMap() {
        // The map is created before the request is sent, so later calls return the same map
        // without sending another request; processEvent fills it when the replies arrive.
        if (strategySessionMap == null) {
            strategySessionMap = new HashMap<Long, StrategySession>();
            DataManager.getInstance().sendMessage(
                    new GetStrategiesMessage(
                            new UserOperation(
                                    sessionData.getTicket(),
                                    sessionData.getUserId())));
        }
        return strategySessionMap;
    }

    @Override
    public List<StrategySession> getStrategiesByStatus(StrategyStatusType strategyStatusType) {
        List<StrategySession> result = new ArrayList<StrategySession>();
        for (StrategySession strategySession : getStrategySessionMap().values()) {
            // A null status selects every session, and any other status selects the sessions whose
            // status equals it; the result is a new list, separate from the map.
            if (strategyStatusType == null || strategyStatusType.equals(strategySession.getStrategyStatusType())) {
                result.add(strategySession);
            }
        }
        return result;
    }

    @Override
    public StrategySession getStrategyById(Long id) {
        // Returns null while the strategies reply is pending or for an unknown id, and the first
        // call also triggers the fetch.
        return getStrategySessionMap().get(id);
    }

    @Override
    public void subscribeStrategyContent(StrategySession strategySession, WebSocketSendingManager sender) {
        // With a null session or sender this does nothing.
        if (strategySession != null && sender != null) {
            // Alerts and profit/loss are both subscribed under the session id as text.
            sender.subscribe(SubscribeEntity.ScannerAlert, strategySession.getSession().getId().toString());
            sender.subscribe(SubscribeEntity.StrategyProfitLoss, strategySession.getSession().getId().toString());
        }
    }

    @Override
    public void unsubscribeStrategyContent(StrategySession strategySession, WebSocketSendingManager sender) {
        if (strategySession != null && sender != null) {
            // Unsubscribing also empties the session's signals book, so the book stays empty after
            // a later subscribe until new pages or signals arrive.
            sender.unsubscribe(SubscribeEntity.ScannerAlert, strategySession.getSession().getId().toString());
            sender.unsubscribe(SubscribeEntity.StrategyProfitLoss, strategySession.getSession().getId().toString());
            //clear signal book
            strategySession.getSignalsBook().clear();
        }
    }

    @Override
    public void initResources(Context context) {
    }

    @Override
    public Set<Security> extractSecurities(Collection<StrategySignal> entities) {
        Set<Security> result = new HashSet<Security>();
        // Each signal is recalculated while its security is collected, and the set keeps each
        // security once, as judged by Security's equals and hashCode.
        for(StrategySignal entity : entities) {
            result.add(entity.getSecurity());
            calculateQuoteFor(entity);
        }
        return result;
    }

    private void calculateQuoteFor(StrategySignal strategySignal) {
        // The signal recomputes its values from the quote that quoteData holds for the signal's
        // security.
        strategySignal.calculate(quoteData.getQuoteFor(strategySignal.getSecurity()));
    }

}
