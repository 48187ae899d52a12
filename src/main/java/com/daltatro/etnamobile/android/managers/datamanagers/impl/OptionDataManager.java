/*
 * Caches option lists in a three-level map (security id, then expiration, then range) and hands
 * them to listeners. requestOptions calls request(), which creates any missing level with an empty
 * list and sends a server request. If every level already existed, requestOptions instead
 * publishes the cached list at once as a GET_OPTIONS response through the internal messaging
 * manager. processEvent later fills the matching level from a GET_OPTIONS response, sorted, and
 * puts the stored list back into the response. clearData empties the cache, after which every
 * response is ignored until the next request; quote subscriptions for legs go to a separate
 * LegSubscriptionManager.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.LegSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.OptionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetOptionsMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
    * Option response format: [option_1, option_2, option_3, ... option_n]
    * Sort on client side
    */
public class OptionDataManager extends QuoteReSubscriptionManager<Option> implements
        OptionData {

    private SessionData sessionData;
    /**
     * Cache of security id → expiration → range → options; an existing but empty list means the
     * request was sent and no data has been stored yet, or the server returned none.
     */
    private Map<Long, Map<Expiration, Map<Integer, List<Option>>>> mOptions = new HashMap<>();
    private LegSubscriptionManager legSubscriptionManager;

    public OptionDataManager(SessionData sessionData, QuoteSubscriber<Security> quoteSubscriber) {
        super(quoteSubscriber);
        // The leg manager shares the same quote subscriber that the base class uses for this
        // manager's own resubscriptions.
        legSubscriptionManager = new LegSubscriptionManager(quoteSubscriber);
        this.sessionData = sessionData;
    }

    @Override
    public void clearData() {
        mOptions.clear();
    }

    @Override
    public void initResources(Context context) {

    }

    @Override
    public void processEvent(Response response) {
        // An empty cache means nothing was requested since construction or the last clearData, so
        // the response is dropped.
        if(mOptions.isEmpty()){
            return;
        }

        switch (response.getResponseType()) {
            case GET_OPTIONS:
                GetOptionsOperation operation = (GetOptionsOperation) response.getMessage().getData();
                // Relies on request() having created the security and expiration levels before the
                // response arrives; responses for levels missing since the last clear are dropped.
                Map<Expiration, Map<Integer, List<Option>>> expirationMap = mOptions.get(operation.getSecurityId());
                if (expirationMap == null || expirationMap.get(operation.getExpiration()) == null) {
                    break;
                }
                Map<Integer, List<Option>> rangeMap = expirationMap.get(operation.getExpiration());

                //sort
                OptionsArrayResponse arrayResponse = (OptionsArrayResponse) response;
                // Sorts the response list in place by the options' natural ordering; that same
                // list object then replaces the placeholder at this range.
                Collections.sort(arrayResponse.getResult());
                rangeMap.put(operation.getRange(), arrayResponse.getResult());
                // Reads back through getOptions so listeners receive exactly the list now held in
                // the cache.
                response.setResult(getOptions(operation.getSecurityId(), operation.getExpiration(), operation.getRange()));
                break;
        }
    }

    @Override
    public void requestOptions(Security security, Expiration expiration, Integer range) {
        // A true result means a level was created and a server request sent, so the data reaches
        // listeners later through processEvent. Only when all three levels already existed is the
        // cached list published here.
        if (security == null || request(security.getId(), expiration, range)){
            return;
        }

        // This message only goes to internal listeners, so it is built without the session ticket
        // that request() adds for the server call.
        GetOptionsMessage message = new GetOptionsMessage(new GetOptionsOperation(null, security.getId(), expiration, range));
        Response messageResponse = new Response(getOptions(security.getId(), expiration, range), ResponseType.GET_OPTIONS);
        messageResponse.setMessage(message);
        InternalMessagingManagerImpl.getInstance().notifyListeners(messageResponse);
    }

    /**
     * Creates missing levels from the top down. Example: the first call for security 5, expiration
     * E, range 10 creates all three levels and sends one message. A later call for range 20 adds
     * only that range and sends again. Repeating range 10 sends nothing and returns false.
     */
    private boolean request(Long securityId, Expiration expiration, Integer range){
        boolean sendMessage = false;

        if (!mOptions.containsKey(securityId)) {
            mOptions.put(securityId, new HashMap<Expiration, Map<Integer, List<Option>>>());
            sendMessage = true;
        }

         if (!mOptions.get(securityId).containsKey(expiration)) {
             mOptions.get(securityId).put(expiration, new HashMap<Integer, List<Option>>());
             sendMessage = true;
         }

        if (!mOptions.get(securityId).get(expiration).containsKey(range)) {
            // The placeholder marks the request as in flight, so repeated calls do not send it
            // again. processEvent also needs this level to exist before it will store the
            // response.
            mOptions.get(securityId).get(expiration).put(range, new ArrayList<Option>());
            sendMessage = true;
        }

        if(sendMessage){
            DataManager.getInstance().sendMessage(new GetOptionsMessage(new GetOptionsOperation(sessionData.getTicket(), securityId, expiration, range)));
        }

        return sendMessage;
    }

    /**
     * Expects request() to have created all three levels; a missing security or expiration level
     * throws a NullPointerException here.
     */
    private List<Option> getOptions(Long securityId, Expiration expiration, Integer range){
        return mOptions.get(securityId).get(expiration).get(range);
    }

    @Override
    public Set<Security> extractSecurities(Collection<Option> options) {
        // Collects the call and put securities of each option, skipping a side that is null; the
        // set drops repeats.
        Set<Security> securities = new HashSet<>();
        for (Option option : options) {
            if (option.getCall() != null) {
                securities.add(option.getCall().getSecurity());
            }
            if (option.getPut() != null) {
                securities.add(option.getPut().getSecurity());
            }
        }
        return securities;
    }

    @Override
    public void subscribeLegsToQuotes(List<AdvancedLeg> legs) {
        legSubscriptionManager.reSubscribeToQuotes(legs);
    }

    @Override
    public void unsubscribeLegsFromQuotes() {
        legSubscriptionManager.unsubscribeFromQuotes();
    }
}
