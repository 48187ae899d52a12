/*
 * Looks up strategy sessions by status or id, with streaming, and subscribes or unsubscribes one
 * session's content through a given WebSocketSendingManager. Quotes for strategy signals use
 * re-subscription.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;

import java.util.List;

public interface StrategyData extends BaseData, StreamingData, QuoteReSubscriber<StrategySignal> {

    List<StrategySession> getStrategiesByStatus(StrategyStatusType status);

    StrategySession getStrategyById(Long strategyId);

    void subscribeStrategyContent(StrategySession strategySession, WebSocketSendingManager sendingManager);

    void unsubscribeStrategyContent(StrategySession strategySession, WebSocketSendingManager sendingManager);

}
