/*
 * Keeps the app's quote and watchlist state and connects it to the socket and to listeners.
 * Streamed quotes go into a per-key buffer through processEvent, and a timer task merges them into
 * long-lived Quote objects and publishes them as QUOTE_UPDATE responses. Quote subscriptions are
 * reference-counted per security id, so the socket subscribes only on the first request and
 * unsubscribes only when the count reaches zero. Watchlists are requested once and kept up to date
 * from REST responses and stream events. A security index built from all watchlists plus a general
 * cache is dropped on each change and rebuilt on next use. initResources must run before
 * initTimers, because it sets the refresh period that the timer uses.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListContentStreamedEntity;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.WatchListStreamedEntity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SecurityData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSecurityByIdMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.WatchListMessage;
import com.daltatro.etnamobile.android.utils.CollectionUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("rawtypes")
public class SecurityDataManager implements SecurityData {

	/**
	 * Socket sender for quote subscribe and unsubscribe; when it is null, those calls send
	 * nothing.
	 */
	private WebSocketSendingManager quoteManager;

	private ApplicationConfigurator configurator;

	/**
	 * Quotes by security id. These are the objects handed to callers, and streamed updates change
	 * them in place.
	 */
	private LongSparseArray<Quote> mQuoteMap;

	/**
	 * Newest streamed quote per key, waiting for the next timer tick. A later update for the same
	 * key overwrites the earlier one, so each tick publishes at most one quote per key.
	 */
	private LongSparseArray<Quote> mQuoteBuffer;

	/**
	 * Subscription reference count per security id; an id with no entry has no subscription.
	 */
	private LongSparseArray<AtomicInteger> mQuoteCounter;

	/**
	 * Null until request() sends the watchlist request, and null again after clearWatchlistData.
	 * While it is null, watchlist responses and stream events are ignored.
	 */
	private LongSparseArray<WatchList> mWatchLists;

	/**
	 * Null means stale; getSecurityIndex rebuilds it from the watchlists and securityCache.
	 */
	private LongSparseArray<WatchListSecurity> securityIndex;

	// user's generic security storage
	private WatchList securityCache;

	/**
	 * Id of the selected watchlist. It can point to a watchlist that is no longer loaded, in which
	 * case getCurrentWatchList falls back to the default.
	 */
	private Long currentWatchListID;

	private SessionData sessionData;

	private Timer refreshTimer;

	private List<TimerTask> refreshTimerTasks;

	private QuoteReSubscriptionManager<WatchListSecurity> quoteReSubscriptionManager;

	/**
	 * Initial delay in milliseconds before the first timer run; initResources sets it equal to the
	 * refresh rate.
	 */
	private int quoteRefreshDelay;

	/**
	 * Timer period in milliseconds, computed in initResources.
	 */
	private int quoteRefreshRate;

	private int quoteRefreshRateTargetSdk;

	private int quoteRefreshRateMinSdk;

	/**
	 * Watchlists and the index start as null, so the first request() actually asks the server.
	 */
	public SecurityDataManager(SessionData sessionData, WebSocketSendingManager quoteManager, ApplicationConfigurator configurator) {
		this.configurator = configurator;
		mQuoteMap = new LongSparseArray<>();
		mQuoteBuffer = new LongSparseArray<>();
		mQuoteCounter = new LongSparseArray<>();
		this.quoteManager = quoteManager;
		mWatchLists = null;
		securityIndex = null;
		currentWatchListID = null;
		securityCache = new WatchList();
		securityCache.setName("Security Cache");
		this.sessionData = sessionData;
		this.quoteReSubscriptionManager = new WatchlistSecurityQuoteReSubscriptionManager(this);
		this.quoteRefreshRateTargetSdk = configurator.getQuoteRefreshRateTargetSdk();
		this.quoteRefreshRateMinSdk = configurator.getQuoteRefreshRateMinSdk();
	}

	@Override
	public void initResources(Context context) {
		int targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
		int runtimeSdkVersion = Build.VERSION.SDK_INT;
		// Example: configured target rate 1000, min rate 3000, targetSdk 30, runtime 28. Max is
		// 30, divider is |1000-3000| = 2000, and 2000/(30-17) = 153 in integer division. The rate
		// is then 1000 + (30-28)*153 = 1306.
		int maxSdkVersion = Math.max(targetSdkVersion, runtimeSdkVersion);
		int divider = quoteRefreshRateTargetSdk - quoteRefreshRateMinSdk;
		divider = Math.abs(divider);
		divider = divider / (maxSdkVersion - 17);
		// The rate grows only when the runtime SDK is older than the target; when the runtime is
		// the larger or equal value, the rate is exactly the target rate.
		quoteRefreshRate = quoteRefreshRateTargetSdk + (maxSdkVersion - runtimeSdkVersion) * divider;
		quoteRefreshDelay = quoteRefreshRate;
	}

	@Override
	public void clearData() {
		// Clears quotes and stops the timers first, then resets watchlist state and tells
		// listeners there are no watchlists.
		clearQuoteData();
		clearWatchlistData();
	}

	@Override
	public void clearWatchlistData() {
		// Resetting to null makes the next request() ask the server again and makes incoming
		// watchlist responses be ignored until then.
		mWatchLists = null;
		securityIndex = null;
		currentWatchListID = null;
		securityCache.getSecurityList().clear();
		// An empty GET_WATCHLISTS response lets listeners empty their views.
		InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(new ArrayList<>(), ResponseType.GET_WATCHLISTS));
	}

	@Override
	public void clearQuoteData() {
		// Counters are dropped without sending unsubscribes, and the timers are cancelled;
		// initTimers must be called again before quotes are published.
		mQuoteMap.clear();
		mQuoteCounter.clear();
		cancelTimers();
	}

	Set<Security> toBeSubscribed = new HashSet<>();

	Set<Security> toBeUnSubscribed = new HashSet<>();

	/**
	 * When true, socket subscriptions are queued in the two sets above and a second timer task
	 * flushes them. Queued subscriptions come from getQuoteFor creating a quote. When false,
	 * requests go to the socket right away.
	 */
	boolean lazySubscription = false;

	@Override
	public void initTimers() {
		log("initTimers");

		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}

		// create and initialize task(s)
		if (refreshTimerTasks == null) {
			refreshTimerTasks = new ArrayList<>();
		}
		// Tasks are built only when the list is empty, so the second task exists only if
		// lazySubscription was already true at that moment.
		if (refreshTimerTasks.isEmpty()) {
			refreshTimerTasks.add(new TimerTask() {
				@Override
				public void run() {
					log("TimerTask:run:updateQuotes");
					updateQuotes();
				}
			});
			if (lazySubscription) {
				refreshTimerTasks.add(new TimerTask() {
					@Override
					public void run() {
						log("TimerTask:run:updateSubscriptions");
						processQuoteSubscriptions();
					}
				});
			}
		}

		// Tasks are spread across one period. With two tasks and a rate of 1306, task 0 first runs
		// at 1306 ms and task 1 at 1306 + 1*1306/2 = 1959 ms. Both then repeat every 1306 ms.
		for (int i = 0; i < refreshTimerTasks.size(); i++) {
			TimerTask task = refreshTimerTasks.get(i);
			// divide timer to start in certain period
			refreshTimer.schedule(task, quoteRefreshDelay + i * quoteRefreshRate / refreshTimerTasks.size(), quoteRefreshRate);
		}
	}

	/**
	 * Runs on the timer thread. Being synchronized with processEvent and getQuoteFor keeps the
	 * buffer and map from changing while the loop walks them. Listeners receive the merged quote
	 * from mQuoteMap, not the raw streamed one.
	 */
	private synchronized void updateQuotes() {
		for (int i = 0; i < mQuoteBuffer.size(); i++) {
			Quote quote = mQuoteBuffer.valueAt(i);

			log("updating quote:" + quote.toString());

			InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(processQuoteUpdate(quote), ResponseType.QUOTE_UPDATE));
		}
		// Clearing after the loop means the next tick publishes only quotes that arrived after
		// this one.
		mQuoteBuffer.clear();
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again. The timer is therefore nulled and
	 * the task list emptied, so initTimers creates fresh instances. If no tasks were ever created,
	 * it returns without touching the timer.
	 */
	private void cancelTimers() {
		log("cancelTimers");

		if (refreshTimerTasks == null) {
			return;
		}

		for (TimerTask task : refreshTimerTasks) {
			task.cancel();
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = null;
		refreshTimerTasks.clear();
	}

	private void log(String logString) {
		Logger.printToLog("QUOTES DM: " + logString);
	}

	/**
	 * Keyed by quote.Key; the merge with the stored quote and the security lookup are deferred to
	 * updateQuotes.
	 */
	private void processQuoteStore(Quote quote) {
		// add quote to buffer, will be processed in timer task. so quote does not extract security/watchlist from index
		mQuoteBuffer.put(quote.Key, quote);
	}

	@Override
	public synchronized void processEvent(Response response) {
		switch (response.getResponseType()) {
		case QUOTE_STREAMED: {
			processQuoteStore((Quote) response.getResult());
		}
			break;
		case GET_WATCHLISTS: {
			processGetWatchLists((WatchListArrayResponse) response);
		}
			break;
		case DELETE_WATCHLIST: {
			processDeleteWatchList((LongResponse) response);
		}
			break;
		case ADD_WATCHLIST:
		case RENAME_WATCHLIST:
		case ADD_SYMBOL_TO_WATCHLIST:
		case DELETE_SYMBOL_FROM_WATCHLIST: {
			processWatchListResponse((WatchListResponse) response, false);
		}
			break;
		// Search results first get their isNew flag set, then fall through so they are also merged
		// into watchlists and securityCache the same way as fetched securities.
		case SEARCH_WATCHLIST_SYMBOL: {
			checkSymbolsPresence(response);
		} // switch has fall through intentionally
		case GET_SECURITY_BY_ID: {
			processSecurityArray((SecurityArrayResponse) response);
		}
			break;
		case WATCHLIST_UPDATE: {
			processWatchListUpdate((WatchListStreamedEntity) response.getResult());
		}
			break;
		case WATCHLIST_CONTENT_UPDATE: {
			processWatchListContentUpdate((WatchListContentStreamedEntity) response.getResult());
		}
			break;
		default:
			break;
		}
	}

	// BEGIN: handle quote requests & subscription

	@Override
	public void subscribeToQuotes(Security security) {
		// A null security is ignored.
		if (security != null) {
			// wrap security with list
			subscribeToQuotes(Arrays.asList(security));
		}
	}

	/**
	 * Copies each set and clears it before sending, so securities queued during the send wait for
	 * the next tick.
	 */
	private void processQuoteSubscriptions() {
		if (!toBeSubscribed.isEmpty()) {
			Set<Security> secs = new HashSet<>(toBeSubscribed);
			toBeSubscribed.clear();
			doSubscribeToQuotes(secs);
		}

		if (!toBeUnSubscribed.isEmpty()) {
			Set<Security> secs = new HashSet<>(toBeUnSubscribed);
			toBeUnSubscribed.clear();
			doUnsubscribeFromQuotes(secs);
		}
	}

	@Override
	public void subscribeToQuotes(Collection<Security> securities) {
		Logger.printToLog("subscribeSecurities: " + securities);

		List<Security> secsToSubscribe = new ArrayList<>();
		for (Security security : securities) {
			if (security == null) {
				continue;
			}

			// quote counters
			Long keyId = security.getId();
			AtomicInteger quoteCounter = mQuoteCounter.get(keyId);
			if ((quoteCounter != null) && (quoteCounter.get() > 0)) {
				// increase subscription count
				mQuoteCounter.get(keyId).incrementAndGet();
			} else {
				// initially set to 1
				mQuoteCounter.put(keyId, new AtomicInteger(1));
				// request subscribe if only subscription count is 1 that means
				// first subscription request
				secsToSubscribe.add(security);
				// we don't subscribe if already subscribed
			}

			Logger.printToLog("counter for:" + security + "=" + mQuoteCounter.get(keyId).intValue());
		}

		// In lazy mode the collected list is not sent here.
		if (!lazySubscription) {
			doSubscribeToQuotes(secsToSubscribe);
		}
	}

	@Override
	public void unsubscribeFromQuotes(Security security) {
		if (security != null) {
			unsubscribeFromQuotes(Arrays.asList(security));
		}
	}

	@Override
	public void unsubscribeFromQuotes(Collection<Security> securities) {
		Logger.printToLog("unsubscribeSecurities: " + securities);

		List<Security> secsToUnsubscribe = new ArrayList<>();
		for (Security security : securities) {
			if (security == null) {
				continue;
			}
			Long keyId = security.getId();
			AtomicInteger quoteCounter = mQuoteCounter.get(keyId);
			if (quoteCounter != null) {
				// decrease subscription count
				if (quoteCounter.decrementAndGet() <= 0) {
					// request unsubscribe only when subscription count comes to
					// 0
					secsToUnsubscribe.add(security);

					// remove counter
					mQuoteCounter.remove(keyId);
				}
			}

			if (mQuoteCounter.get(keyId) != null) {
				Logger.printToLog("counter for:" + security + "=" + mQuoteCounter.get(keyId).intValue());
			} else {
				Logger.printToLog("no counter for:" + security);
			}
		}

		if (lazySubscription) {
			toBeUnSubscribed.addAll(secsToUnsubscribe);
		} else {
			doUnsubscribeFromQuotes(secsToUnsubscribe);
		}
	}

	/**
	 * Being a set, this sends one key for securities that produce the same subscription string.
	 */
	private Collection<String> getKeysFor(Collection<Security> securities) {
		Collection<String> collection = new HashSet<>();
		for (Security security : securities) {
			collection.add(getKey(security));
		}
		return collection;
	}

	/**
	 * Keys are sent as one ';'-joined string. Afterwards, details are requested for any security
	 * not yet in the index, so quotes can later be filled with full security data.
	 */
	private void doSubscribeToQuotes(Collection<Security> secsToSubscribe) {
		if (!secsToSubscribe.isEmpty()) {
			if (quoteManager != null) {
				Collection<String> keys = getKeysFor(secsToSubscribe);
				quoteManager.subscribe(SubscribeEntity.Quote, TextUtils.join(";", keys));

				// after each subscription, verify that there are no missed
				// securities.
				requestForMissingSecurities(secsToSubscribe);
			}
		}
	}

	private void doUnsubscribeFromQuotes(Collection<Security> secsToUnsubscribe) {
		if (!secsToUnsubscribe.isEmpty()) {
			if (quoteManager != null) {
				Collection<String> keys = getKeysFor(secsToUnsubscribe);
				quoteManager.unsubscribe(SubscribeEntity.Quote, TextUtils.join(";", keys));
			}
		}
	}

	// END: handle quote requests & subscription

	@Override
	public void requestQuoteFor(Security security) {
		// Listeners get the quote right away, even if it is a fresh empty Quote just created by
		// getQuoteFor.
		Response response = new Response<>(getQuoteFor(security), ResponseType.QUOTE_UPDATE);
		InternalMessagingManagerImpl.getInstance().notifyListeners(response);
	}

	@Override
	public synchronized Quote getQuoteFor(Security security) {
		if (security == null) {
			return null;
		}
		Long key = security.getId();
		if (key == null) {
			return null;
		}

		if (mQuoteMap.get(key) == null) {
			Logger.printToLog("creating quote for: " + security);
			mQuoteMap.put(key, new Quote(security));

			if (lazySubscription) {
				log("subscribing quotes for: " + security);
				toBeSubscribed.add(security);
			}
		}

		Quote quote = mQuoteMap.get(key);

		if (quote.needsSecurityUpdate()) {
			quote.updateSecurity(getSecurityIndex().get(key));
		}

		return quote;
	}

	// actual process of update of quote to be called from timer tasks
	private Quote processQuoteUpdate(Quote quote) {

		if (configurator.isEnableReplaceQuoteLastWithMark()) {
			// Force Mark to Last
			quote.setLast(quote.getMark());
		}

		Long key = quote.Key;
		Quote result = null;
		// For an unseen key a copy is stored; for a known key the existing object is updated, so
		// callers that hold it see the new values.
		if (mQuoteMap.get(key) == null) {
			result = new Quote(quote);
			mQuoteMap.put(key, result);
		} else {
			result = mQuoteMap.get(key);
			result.updateQuote(quote);
		}

		if (result.needsSecurityUpdate()) {
			result.updateSecurity(getSecurityIndex().get(key));
		}

		return result;
	}

	private String getKey(Security security) {
		return security.getSubscriptionString(configurator);
	}

	// BEGIN: Quote ReSubscription Manager

	@Override
	public void reSubscribeToQuotes(Collection<WatchListSecurity> securities) {
		quoteReSubscriptionManager.reSubscribeToQuotes(securities);
	}

	@Override
	public void unsubscribeFromQuotes() {
		quoteReSubscriptionManager.unsubscribeFromQuotes();
	}

	/**
	 * Because each WatchListSecurity is a Security, the extracted set is the elements themselves.
	 */
	private class WatchlistSecurityQuoteReSubscriptionManager extends QuoteReSubscriptionManager<WatchListSecurity> {

		WatchlistSecurityQuoteReSubscriptionManager(QuoteSubscriber<Security> quoteSubscriber) {
			super(quoteSubscriber);
		}

		@Override
		public Set<Security> extractSecurities(Collection<WatchListSecurity> elements) {
			Set<Security> securities = new HashSet<>();
			securities.addAll(elements);
			return securities;
		}
	}

	// END: Quote ReSubscription Manager

	@Override
	public void subscribeData(WebSocketSendingManager sendingManager) {
		if (mWatchLists == null) {
			return;
		}

		sendingManager.subscribe(SubscribeEntity.WatchlistContent, TextUtils.join(";", CollectionUtil.getKeys(mWatchLists)));
		sendingManager.subscribe(SubscribeEntity.Watchlist, String.valueOf(sessionData.getUserId()));
	}

	@Override
	public void unsubscribeData(WebSocketSendingManager sendingManager) {
		if (mWatchLists == null) {
			return;
		}

		sendingManager.unsubscribe(SubscribeEntity.WatchlistContent, TextUtils.join(";", CollectionUtil.getKeys(mWatchLists)));
		sendingManager.unsubscribe(SubscribeEntity.Watchlist, String.valueOf(sessionData.getUserId()));
	}

	/*
	 * WATCHLIST STUFF
	 */

	// requests watchlists from server unless they are already loaded
	@Override
	public void requestWatchLists() {
		// If request() sent the server call, the data comes later as a GET_WATCHLISTS response;
		// otherwise listeners get the cached lists now.
		if (!request()) {
			// data already loaded, return current watchlists
			Response response = new Response<>(getWatchLists(), ResponseType.GET_WATCHLISTS);
			InternalMessagingManagerImpl.getInstance().notifyListeners(response);
		}
	}

	@Override
	public void requestCurrentWatchList(Context context) {
		if (!request()) {
			// data already loaded, return current watchlist
			Response response = new Response<>(getCurrentWatchList(context), ResponseType.GET_CURRENT_WATCHLIST);
			InternalMessagingManagerImpl.getInstance().notifyListeners(response);
		}
	}

	@Override
	public void setCurrentWatchList(Context context, WatchList watchList) {
		if (watchList != null) {
			currentWatchListID = watchList.getId();
			AccountInfoStoreManager.saveCurrentWatchList(context, watchList.getId());
		} else {
			currentWatchListID = null;
		}
	}

	@Override
	public void requestForMissingSecurities(Collection<Security> securities) {
		if (securities != null && !securities.isEmpty()) {
			Logger.printToLog("check for missing securities: " + securities);

			requestForSecurities(extractMissingSecurityIDs(securities));
		}
	}

	@Override
	public LongSparseArray<WatchListSecurity> getSecurityIndex() {
		if (securityIndex == null) {
			securityIndex = new LongSparseArray<>();
			updateSecurityIndex();
		}
		return securityIndex;
	}

	@Override
	public Security getUnderlyingSecurityIfAny(Security security) {
		if (security instanceof WatchListSecurity && EtnaSecurityType.Option.equals(((WatchListSecurity) security).getSecurityType())) {

			WatchListSecurity option = (WatchListSecurity) security;

			LongSparseArray<WatchListSecurity> index = getSecurityIndex();
			for (int i = 0; i < index.size(); i++) {
				WatchListSecurity indexedSecurity = index.valueAt(i);
				if (indexedSecurity.getSymbol().equals(option.getUnderlyingSecuritySymbol())) {
					return indexedSecurity;
				}
			}
		}
		return security;
	}

	@Override
	public WatchListSecurity tryFindSecurityBySignature(String signature) {
		log("tryFindSecurityBySignature: signature=" + signature);

		LongSparseArray<WatchListSecurity> index = getSecurityIndex();
		for (int i = 0; i < index.size(); i++) {
			WatchListSecurity indexedSecurity = index.valueAt(i);
			if (indexedSecurity.getSymbol().equals(signature)) {
				return indexedSecurity;
			}
		}
		return null;
	}

	// ------------------------------------------- private ----------------------------------------------------------//

	private void processGetWatchLists(WatchListArrayResponse response) {
		if (mWatchLists == null) {
			return;
		}

		for (WatchList list : response.getResult()) {
			mWatchLists.put(list.getId(), list);
		}
		invalidateSecurityIndex();
	}

	/**
	 * Unknown ids are ignored. For a known id, the content stream is unsubscribed before the entry
	 * is removed.
	 */
	private void processDeleteWatchList(LongResponse response) {
		if (mWatchLists == null) {
			return;
		}

		if (mWatchLists.get(response.getResult()) != null) {
			DataManager.getInstance().unsubscribeData(SubscribeEntity.WatchlistContent, response.getResult().toString());
			mWatchLists.remove(response.getResult());
			invalidateSecurityIndex();
		}
	}

	/**
	 * A rename keeps the stored object and copies only the name, so its securities survive. Symbol
	 * changes replace the stored list. An unknown id of any type is added and its content stream
	 * subscribed. Calls from processEvent pass false; the stream paths pass true.
	 */
	private void processWatchListResponse(WatchListResponse response, boolean notifyListeners) {
		if (mWatchLists == null) {
			return;
		}

		WatchList list = response.getResult();
		if (list == null) {
			return;
		}

		if (mWatchLists.get(list.getId()) != null) {
			switch (response.getResponseType()) {
			case RENAME_WATCHLIST: {
				String name = list.getName();
				list = mWatchLists.get(list.getId());
				list.setName(name);
			}
				break;
			case ADD_SYMBOL_TO_WATCHLIST:
			case DELETE_SYMBOL_FROM_WATCHLIST: {
				mWatchLists.put(list.getId(), list);
				invalidateSecurityIndex();
			}
				break;
			default:
				break;
			}
		} else {
			mWatchLists.put(list.getId(), list);
			invalidateSecurityIndex();
			DataManager.getInstance().subscribeData(SubscribeEntity.WatchlistContent, String.valueOf(list.getId()));
		}

		if (notifyListeners) {
			// clone to force update
			response.setResult(new WatchList(list));

			InternalMessagingManagerImpl.getInstance().notifyListeners(response);
		}
	}

	/**
	 * A watchlist takes the securities only if every received id is pending in its symbolsToAdd.
	 * Pending {1,2,3} with received {1,2} leaves {3} and adds both. Pending {1} with received
	 * {1,2} changes nothing.
	 */
	private void processSecurityArray(SecurityArrayResponse response) {
		if (response.getResult() == null || response.getResult().isEmpty()) {
			Logger.printToLog("SecurityArrayResponse result is null or empty!");
			return;
		}

		// ids of the received securities
		List<Long> ids = new ArrayList<>();
		for (WatchListSecurity security : response.getResult()) {
			ids.add(security.getId());
		}

		// watchlists
		if (mWatchLists != null) {
			for (int i = 0; i < mWatchLists.size(); i++) {
				WatchList watchList = mWatchLists.valueAt(i);

				if (watchList.getSymbolsToAdd().containsAll(ids)) {
					watchList.getSymbolsToAdd().removeAll(ids);
					watchList.getSecurityList().addAll(response.getResult());
					invalidateSecurityIndex();
					processWatchListResponse(new WatchListResponse(watchList, ResponseType.ADD_SYMBOL_TO_WATCHLIST), true);
				}
			}
		}

		// watchlist-agnostic
		for (WatchListSecurity security : response.getResult()) {
			if (!securityCache.getSecurityList().contains(security)) {
				securityCache.getSecurityList().add(security);
				invalidateSecurityIndex(); // FIXME: too much invalidation &
				// index recreation?
			}
		}
	}

	// called on WATCHLIST_UPDATE
	private void processWatchListUpdate(WatchListStreamedEntity entity) {
		if (entity.isDeleted()) {
			LongResponse response = new LongResponse(Long.parseLong(entity.getId()), ResponseType.DELETE_WATCHLIST);
			processDeleteWatchList(response);
			// notify listeners too
			InternalMessagingManagerImpl.getInstance().notifyListeners(response);
		} else {
			// add/update
			if (entity.getId() != null) {
				WatchList existing = getWatchListById(Long.valueOf(entity.getId()));

				// return new WatchList
				WatchList result = new WatchList(entity);
				WatchListResponse response = new WatchListResponse(result, existing != null ? ResponseType.RENAME_WATCHLIST : ResponseType.ADD_WATCHLIST);
				processWatchListResponse(response, true);
			}
		}
	}

	// called on WATCHLIST_CONTENT_UPDATE
	private void processWatchListContentUpdate(WatchListContentStreamedEntity entity) {
		WatchList watchList = getWatchListById(Long.valueOf(entity.getKey()));

		Logger.printToLog("WatchlistContent " + watchList + " update: " + entity);
		if (watchList != null) {
			// add passed ids
			if (!entity.getAddedSymbols().isEmpty()) {
				for (Long id : entity.getAddedSymbols()) {
					WatchListSecurity security = getSecurityIndex().get(id);
					if (security != null) {
						// add to watchlist
						if (!watchList.getSecurityList().contains(security)) {
							watchList.getSecurityList().add(security);
						}
					} else {
						// reserve symbols for future load
						watchList.getSymbolsToAdd().add(id);
					}
				}
				requestForSecurities(watchList.getSymbolsToAdd());

				// Example: 3 ids added, 1 unknown, nothing pending before: 3 > 1, so listeners are
				// told now. If all 3 were unknown, 3 > 3 fails, and notification waits for the
				// fetched securities.
				if (entity.getAddedSymbols().size() > watchList.getSymbolsToAdd().size()) {
					Logger.printToLog("add available securities: " + entity.getAddedSymbols());
					processWatchListResponse(new WatchListResponse(watchList, ResponseType.ADD_SYMBOL_TO_WATCHLIST), true);
				}
			}
			// remove passed ids
			if (!entity.getRemovedSymbols().isEmpty()) {
				// Matches are collected first and removed afterwards, so the list is not changed
				// while it is being iterated.
				List<WatchListSecurity> securities = new ArrayList<>();
				for (WatchListSecurity security : watchList.getSecurityList()) {
					for (Long id : entity.getRemovedSymbols()) {
						if (security.getId().equals(id)) {
							securities.add(security);
						}
					}
				}
				watchList.getSecurityList().removeAll(securities);

				Logger.printToLog("remove securities: " + entity.getRemovedSymbols());
				processWatchListResponse(new WatchListResponse(watchList, ResponseType.DELETE_SYMBOL_FROM_WATCHLIST), true);
			}

		} else {
			Logger.printToLog("WatchlistContent received for absent watchlist: " + entity.getKey());
		}
	}

	/**
	 * Setting an empty array before the reply arrives means repeat calls return false, and the
	 * incoming responses have a place to go. Returns true only when the request was sent.
	 */
	public boolean request() {
		if (mWatchLists == null) {
			mWatchLists = new LongSparseArray<>();
			Ticket ticket = new Ticket(sessionData.getTicket());
			DataManager.getInstance().sendMessage(new WatchListMessage(ticket));
			return true;
		}

		return false;
	}

	private List<WatchList> getWatchLists() {
		return CollectionUtil.asList(mWatchLists);
	}

	/**
	 * Falls back to the default watchlist and remembers its id. It returns a copy, so listeners
	 * never hold the stored object.
	 */
	private WatchList getCurrentWatchList(Context context) {
		WatchList result = getWatchListById(currentWatchListID);

		if (result == null) {
			result = getDefaultWatchList(context);
			currentWatchListID = result != null ? result.getId() : null;
		}

		return result != null ? new WatchList(result) : null;
	}

	@Override
	public WatchList getWatchListById(Long id) {
		if (mWatchLists == null || id == null) {
			return null;
		}

		return mWatchLists.get(id);
	}

	/**
	 * The first entry in the array is the fallback. If the stored id names a loaded watchlist,
	 * that watchlist wins instead.
	 */
	private WatchList getDefaultWatchList(Context context) {

		if (mWatchLists == null || mWatchLists.size() <= 0) {
			return null;
		}

		WatchList result = mWatchLists.valueAt(0);
		long watchListId = AccountInfoStoreManager.loadCurrentWatchList(context, result.getId());
		WatchList savedWatchList = getWatchListById(watchListId);

		if (savedWatchList != null) {
			result = savedWatchList;
		}
		return result;
	}

	private void requestForSecurities(Collection<Long> ids) {
		if (ids != null && !ids.isEmpty()) {
			Logger.printToLog("requesting: " + ids);

			SecurityListOperation operation = new SecurityListOperation(sessionData.getTicket(), ids);
			DataManager.getInstance().sendMessage(new GetSecurityByIdMessage(operation));
		} else {
			Logger.printToLog("no securities to request for");
		}
	}

	/**
	 * Returns the ids of the given securities that are absent from the index; the set drops
	 * repeated ids.
	 */
	private Set<Long> extractMissingSecurityIDs(Collection<? extends Security> securities) {
		Set<Long> ids = new HashSet<>();

		LongSparseArray<WatchListSecurity> sIndex = getSecurityIndex();

		for (Security security : securities) {
			if (sIndex.get(security.getId()) == null) {
				Logger.printToLog("missing: " + security);

				ids.add(security.getId());
			}
		}

		return ids;
	}

	/**
	 * Watchlists are indexed before securityCache. Only absent ids are put, so the first security
	 * seen for an id stays in the index.
	 */
	private void updateSecurityIndex() {
		if (mWatchLists != null) {
			for (int i = 0; i < mWatchLists.size(); i++) {
				WatchList list = mWatchLists.valueAt(i);
				updateSecurityIndexFor(list, true);
			}
		}
		updateSecurityIndexFor(securityCache, true);
	}

	private void updateSecurityIndexFor(WatchList watchList, boolean add) {
		Logger.printToLog("WDM", "updateSecurityIndexFor(): watchList=" + watchList);
		for (WatchListSecurity security : watchList.getSecurityList()) {
			if (securityIndex.get(security.getId()) == null) {
				if (add) {
					securityIndex.put(security.getId(), security);
				} else {
					securityIndex.remove(security.getId());
				}
			}
		}
	}

	private void invalidateSecurityIndex() {
		securityIndex = null;
	}

	/**
	 * Search results already in the current watchlist are marked not new; the check uses list
	 * contains, that is, equals. With no current watchlist nothing changes.
	 */
	private void checkSymbolsPresence(Response response) {
		List<WatchListSecurity> foundSecurities = ((SecurityArrayResponse) response).getResult();
		WatchList currentWatchList = getWatchListById(currentWatchListID);
		if (currentWatchList != null) {
			List<WatchListSecurity> currentSecurities = currentWatchList.getSecurityList();
			for (Security security : foundSecurities) {
				if (currentSecurities.contains(security)) {
					security.setNew(false);
				}
			}
		}
	}

	// END: WATCHLIST CODE
}
