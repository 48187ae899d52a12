/*
 * Holds the active account's positions in a LongSparseArray keyed by position id, loaded on the
 * first request and then kept current by POSITION_UPDATE events. A null map means nothing was
 * requested since construction or the last clear. request() creates the map and sends a
 * PositionsMessage; later calls publish cached data instead. processEvent stores incoming
 * positions after processDates and returns the full stored list or the stored position in the
 * response. clearData resets the map to null and publishes an empty GET_POSITIONS list.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.AccountOperation;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.position.PositionTableModel;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.PositionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.PositionsMessage;
import com.daltatro.etnamobile.android.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
    Response format: [position_1, position_2, position_3, ... position_n]
    */
public class PositionDataManager extends QuoteReSubscriptionManager<Position> implements PositionData {

    /**
     * Held only to be handed back to listeners by requestTableModel.
     */
    private PositionTableModel model;
    /**
     * Null means positions were never requested; an empty array means the request was sent and no
     * data has arrived yet.
     */
    private LongSparseArray<Position> mPositionMap = null;
    private QuoteData quoteData;
    private SessionData sessionData;

    public PositionDataManager(SessionData sessionData, QuoteSubscriber<Security> quoteSubscriber, QuoteData quoteData) {
        super(quoteSubscriber);
        this.sessionData = sessionData;
        this.quoteData = quoteData;
    }

    @Override
    public void clearData() {
        mPositionMap = null;
        // An empty list tells listeners to show no positions after the clear.
        InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(new ArrayList<Position>(), ResponseType.GET_POSITIONS));
    }

    @Override
    public void initResources(Context context) {

    }

    @Override
    public void processEvent(Response response) {
        if(mPositionMap == null){
            return;
        }

        switch (response.getResponseType()) {
            case GET_POSITIONS:
                PositionsArrayResponse positionsArrayResponse = (PositionsArrayResponse) response;
                for (Position position : positionsArrayResponse.getResult()) {
                    position.processDates();
                    // A repeated id overwrites the stored entry, so later pages and updates do not
                    // create duplicates.
                    mPositionMap.put(position.getId(), position);
                }
                // Listeners receive every stored position, not only those in this response.
                positionsArrayResponse.setResult(getPositions());
                break;
            case POSITION_UPDATE:
                Position position = (Position) response.getResult();
                position.processDates();
                mPositionMap.put(position.getId(), position);
                response.setResult(position);
                break;
        }
    }

    private List<Position> getPositions(){
        return CollectionUtil.asList(mPositionMap);
    }

    private Position getPositionById(Long positionId){
        return mPositionMap.get(positionId);
    }

    /**
     * Linear scan in ascending id order (LongSparseArray keeps keys sorted); returns the first
     * position whose security equals the given one, or null.
     */
    private Position getPositionFor(Security security){
        for(int i = 0; i < mPositionMap.size(); i++){
            Position ithPosition = mPositionMap.valueAt(i);
            if(ithPosition.getSecurity().equals(security)){
                return ithPosition;
            }
        }

        return null;
    }

    @Override
    public Set<Security> extractSecurities(Collection<Position> positions) {
        Set<Security> securityCollection = new HashSet<>();

        for (Position position : positions) {
            // The set keeps one entry when several positions share a security.
            securityCollection.add(position.getSecurity());
        }

        return securityCollection;
    }

    @Override
    public void subscribeData(WebSocketSendingManager manager) {
        if(mPositionMap == null){
            return;
        }

        // Subscribes to the position stream of the active account; skipped until positions have
        // been requested.
        manager.subscribe(SubscribeEntity.Position, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager manager) {
        if(mPositionMap == null){
            return;
        }

        manager.unsubscribe(SubscribeEntity.Position, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    private boolean request(){
        if (mPositionMap == null) {
            // Created before sending so processEvent accepts the response and later calls do not
            // send the request again.
            mPositionMap = new LongSparseArray<>();
            AccountOperation operation = new AccountOperation(sessionData.getTicket(), sessionData.getActiveAccount().getId());
            DataManager.getInstance().sendMessage(new PositionsMessage(operation));
            return true;
        }

        return false;
    }

    @Override
    public void requestPositions(){
        // On the first call nothing is published here; the list arrives later through
        // processEvent.
        if(!request()){
            Response response = new Response(getPositions(), ResponseType.GET_POSITIONS);
            InternalMessagingManagerImpl.getInstance().notifyListeners(response);
        }
    }

    @Override
    public void requestPositionById(Long positionId){
        if(!request()){
            Position position = getPositionById(positionId);

            // An unknown id publishes nothing.
            if(position != null){
                Response response = new Response(position, ResponseType.POSITION_UPDATE);
                InternalMessagingManagerImpl.getInstance().notifyListeners(response);
            }
        }
    }

    @Override
    public void requestPositionFor(Security security){
        if(!request()){
            Position position = getPositionFor(security);

            if(position != null){
                Response response = new Response(position, ResponseType.POSITION_UPDATE);
                InternalMessagingManagerImpl.getInstance().notifyListeners(response);
            }
        }
    }

    @Override
    public void requestTableModel() {
        // Publishes whichever model was last set, or null if setTableModel was never called.
        InternalMessagingManagerImpl.getInstance().notifyListeners(new Response(model, ResponseType.POSITION_TABLE_MODEL_SYNC_INTERNAL));
    }

    @Override
    public void setTableModel(PositionTableModel model) {
        this.model = model;
    }
}
