/*
 * Caches the list of exchange names, their trading states and the exchanges for each security, and
 * fetches each from the server at most once per data lifetime. The public request methods call
 * request() or requestForSecurity(), which send a message and leave a placeholder the first time.
 * Replies come back through processEvent, which stores them and rewrites the response result into
 * the cached form; later requests notify listeners directly from the cache. Status updates also
 * arrive through processEvent: they update per-exchange states and, when the overall state
 * changes, send a local broadcast. clearData returns everything to the unrequested state.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.ExchangeStatus;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.ExchangesForSecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.ExchangeData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExchangesForSecurityMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExchangesMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExchangeDataManager implements ExchangeData {
	/**
	 * Replaces an empty or missing exchange name in status updates. An update carrying it applies
	 * to every known exchange, unless an exchange with exactly this name is already a key.
	 */
	private static final String DEFAULT_EXCHANGE = "default";

	private WatchlistData watchlistData;
	private ApplicationConfigurator configurator;

	/**
	 * Last status seen in any update, whatever the exchange. A change to it is broadcast locally,
	 * and it is the value that requestCurrentExchangeState reports.
	 */
	private ExchangeState currentExchangeState = ExchangeState.undefined;

	private WeakReference<Context> contextWeakReference;

	/**
	 * Stays null until request() runs, and that null gates processEvent (except per-security
	 * replies), subscribeData and unsubscribeData. Once created it is a TreeMap, so getExchanges
	 * returns names in sorted order.
	 */
	private Map<String, ExchangeState> exchangeStates = null;
	/**
	 * An empty list is put in before the server reply arrives, so a key holding an empty list
	 * means that request is still pending.
	 */
	private Map<Security, List<String>> exchangesMap = new HashMap<>();
	private SessionData sessionData;

	public void initResources(Context context) {
		contextWeakReference = new WeakReference<>(context);
	}

	public ExchangeDataManager(SessionData sessionData, WatchlistData watchlistData, ApplicationConfigurator configurator) {
		this.watchlistData = watchlistData;
		this.configurator = configurator;
		this.sessionData = sessionData;
	}

	/**
	 * After this, the next request call sends a fresh exchange list request.
	 */
	public void clearData() {
		currentExchangeState = ExchangeState.undefined;
		exchangeStates = null;
		exchangesMap.clear();
	}

	public void processEvent(Response response) {
		// Until request() has run, every response except exchanges per security is ignored,
		// including status updates.
		if (exchangeStates == null && response.getResponseType() != ResponseType.GET_EXCHANGES_BY_SYMBOL) {
			return;
		}

		switch (response.getResponseType()) {
			case GET_EXCHANGES: {
				// Each name starts as undefined until a status update names it or a default update
				// sets all of them; a name that is already present is reset to undefined.
				List<String> exchanges = (List<String>) response.getResult();
				for (String exchange : exchanges) {
					exchangeStates.put(exchange, ExchangeState.undefined);
				}

				// The server's list is replaced with the sorted key set, so listeners see the
				// merged, ordered names.
				response.setResult(getExchanges());

				break;
			}

			case EXCHANGE_STATUS_UPDATE: {
				ExchangeStatus status = (ExchangeStatus) response.getResult();

				// Example: an update with exchange "" and status open becomes exchange "default".
				// If the current state was undefined it switches to open and is broadcast, and
				// unless "default" is itself a key, every known exchange is set to open.
				if (status.getExchange() == null || status.getExchange().isEmpty()) {
					status.setExchange(DEFAULT_EXCHANGE);
				}

				if (status.getStatus() == null) {
					status.setStatus(ExchangeState.undefined);
				}

				// The broadcast fires only on a change, so repeated identical updates send
				// nothing.
				if (!currentExchangeState.equals(status.getStatus())) {
					currentExchangeState = status.getStatus();
					sendResponse(contextWeakReference.get(), new Response(
							currentExchangeState,
							ResponseType.CURRENT_EXCHANGE_STATE_CHANGED));
				}

				// A known exchange gets its own state; an unknown name other than the default one
				// is dropped.
				if (exchangeStates.containsKey(status.getExchange())) {
					exchangeStates.put(status.getExchange(),
							status.getStatus());
					break;
				}

				if (status.getExchange().equals(DEFAULT_EXCHANGE)) {
					for (Map.Entry<String, ExchangeState> entry : exchangeStates
							.entrySet()) {
						entry.setValue(status.getStatus());
					}
				}

				break;
			}

			case GET_EXCHANGES_BY_SYMBOL: {
				List<String> exchanges = (List<String>) response.getResult();

				ExchangesForSecurityOperation operation = (ExchangesForSecurityOperation) response.getMessage().getData();

				// The security is found by the id carried in the original request operation. The
				// cache is only hit later if the Security passed to requestExchangesFor equals
				// this watchlist object.
				Security security = watchlistData.getSecurityIndex().get(operation.getSecurityId());

				exchangesMap.put(security, exchanges);

				response.setResult(getExchangesFor(security));

				break;
			}
		}

	}

	private List<String> getExchanges() {
		return new ArrayList<>(exchangeStates.keySet());
	}

	private List<String> getExchangesFor(Security security) {
		return exchangesMap.get(security);
	}

	/**
	 * Sends the exchange list request once per data lifetime and returns true when it did so. The
	 * map is created before any reply arrives, so a pending request counts as already made.
	 */
	private boolean request() {
		if (exchangeStates == null) {
			exchangeStates = new TreeMap<>();

			GetExchangesMessage message = new GetExchangesMessage(
					new Ticket(sessionData.getTicket()));
			DataManager.getInstance().sendMessage(message);
			return true;
		}
		return false;
	}

	@Override
	public void requestExchanges() {
		// On the first call the answer arrives later through processEvent. Later calls answer at
		// once from the cache, which is an empty list while the reply is still pending.
		if (!request()) {
			Response responseObj = new Response(getExchanges(), ResponseType.GET_EXCHANGES);
			InternalMessagingManagerImpl.getInstance().notifyListeners(responseObj);
		}
	}

	@Override
	public void requestCurrentExchangeState() {
		// The first call sends the exchange list request and reports no state; later calls notify
		// listeners with the last state seen.
		if (!request()) {
			Response responseObj = new Response(currentExchangeState, ResponseType.CURRENT_EXCHANGE_STATE);
			InternalMessagingManagerImpl.getInstance().notifyListeners(responseObj);
		}
	}

	/**
	 * A null security is allowed: it is stored as a null key, and the message carries a null id.
	 */
	private boolean requestForSecurity(Security security) {
		if (!exchangesMap.containsKey(security)) {
			exchangesMap.put(security, new ArrayList<String>());

			Long securityId = null;

			if (security != null) {
				securityId = security.getId();
			}

			GetExchangesForSecurityMessage message = new GetExchangesForSecurityMessage(new ExchangesForSecurityOperation(sessionData.getTicket(), securityId));

			DataManager.getInstance().sendMessage(message);

			return true;
		}

		return false;
	}

	@Override
	public void requestExchangesFor(Security security) {
		if (!requestForSecurity(security)) {
			Response responseObj = new Response(getExchangesFor(security), ResponseType.GET_EXCHANGES_BY_SYMBOL);
			InternalMessagingManagerImpl.getInstance().notifyListeners(responseObj);
		}
	}

	/**
	 * The status subscription is only sent once exchanges have been requested.
	 */
	public void subscribeData(WebSocketSendingManager sendingManager) {
		if (exchangeStates == null) {
			return;
		}

		sendingManager.subscribe(SubscribeEntity.ExchangeStatus, "");
	}

	public void unsubscribeData(WebSocketSendingManager sendingManager) {
		if (exchangeStates == null) {
			return;
		}

		sendingManager.unsubscribe(SubscribeEntity.ExchangeStatus, "");
	}

	/**
	 * Uses LocalBroadcastManager, so only receivers inside this app get the broadcast. If the
	 * weakly held context has been collected, the broadcast is dropped.
	 */
	private void sendResponse(Context context, Response response) {
		if (context != null) {
			Intent i = new Intent("com.daltatro.etnamobile.android.BROADCAST")
					.putExtra("messageResponseData", response);

			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		}
	}
}
