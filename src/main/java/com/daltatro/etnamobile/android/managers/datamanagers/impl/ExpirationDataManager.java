/*
 * Caches option expirations per security id. The first request for a security sends one
 * GetExpirationsMessage, and later requests are answered straight from the cache. Replies come
 * through processEvent, which sorts and stores them, then rewrites the response result through the
 * same filter that removes flex expirations when the configurator disables them.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.ExpirationArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.ExpirationData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExpirationsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExpirationDataManager implements ExpirationData {

	/**
	 * An empty list is put in as soon as a request is sent, so a present key means the security
	 * was requested, and an empty map means nothing has been requested yet.
	 */
	private LongSparseArray<List<Expiration>> mExpirationMap = new LongSparseArray<>();
	private ApplicationConfigurator configurator;
	private SessionData sessionData;

	public ExpirationDataManager(SessionData sessionData, ApplicationConfigurator configurator) {
		this.configurator = configurator;
		this.sessionData = sessionData;
	}

	public void initResources(Context context) {

	}

	public void clearData() {
		mExpirationMap.clear();
	}

	public void processEvent(Response response) {
		// Nothing has been requested since the last clear, so any expiration reply is ignored.
		if (mExpirationMap.size() == 0) {
			return;
		}

		switch (response.getResponseType()) {
			case GET_EXPIRATIONS: {
				List<Expiration> expirations = ((ExpirationArrayResponse) response).getResult();

				// Sorted in Expiration's natural order before it is cached, so later reads return
				// the same order.
				Collections.sort(expirations);

				SecurityOperation operation = ((SecurityOperation) response.getMessage().getData());

				mExpirationMap.put(operation.getSecurityId(), expirations);

				response.setResult(getExpirationDatesFor(operation.getSecurityId()));

				break;
			}
		}
	}


	@Override
	public void requestExpirationDatesFor(Security security) {
		// A null security is ignored: no request is sent and no one is notified.
		if (security != null) {
			if (!request(security.getId())) {
				Response responseObj = new Response(getExpirationDatesFor(security.getId()), ResponseType.GET_EXPIRATIONS);
				InternalMessagingManagerImpl.getInstance().notifyListeners(responseObj);
			}
		}
	}

	private boolean request(Long securityId) {
		if (mExpirationMap.get(securityId) == null) {
			mExpirationMap.put(securityId, new ArrayList<Expiration>());

			DataManager.getInstance().sendMessage(new GetExpirationsMessage(new SecurityOperation(sessionData.getTicket(), securityId)));

			return true;
		}

		return false;
	}

	/**
	 * When flex expirations are disabled, entries whose type equals the Flex ordinal are removed
	 * from the cached list itself, not from a copy, so later calls no longer see them either.
	 */
	private List<Expiration> getExpirationDatesFor(Long securityId) {
		List<Expiration> expirations = mExpirationMap.get(securityId);

		if (!configurator.isEnableFlexExpirations()) {
			Iterator<Expiration> iterator = expirations.iterator();

			while (iterator.hasNext()) {
				if (iterator.next().getType() == Expiration.OptionExpirationType.Flex.ordinal()) {
					iterator.remove();
				}
			}
		}

		return expirations;
	}
}
