/*
 * Caches the active account's balance and keeps listeners informed of it. The first requestAccount
 * call stores an empty AccountBalance and sends a BalanceMessage. The GET_BALANCE reply fills that
 * object's fields and is rebroadcast as ACCOUNT_UPDATE, while later streamed ACCOUNT_UPDATE events
 * replace the cached object. A null cache means nothing has been requested, so events and
 * subscriptions are ignored until then; clearData returns the manager to that state.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.AccountOperation;
import com.daltatro.etnamobile.android.entities.responses.BalanceResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.AccountData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BalanceMessage;

import java.util.ArrayList;

public class AccountDataManager implements AccountData {

    private SessionData sessionData;

    public AccountDataManager(SessionData sessionData) {
        this.sessionData = sessionData;
        mAccount = null;
    }

    /**
     * Null until request() runs. From then on, being non-null marks the balance as already
     * requested, even while it is still the empty placeholder.
     */
    private AccountBalance mAccount;


    @Override
    public void clearData() {
        mAccount = null;
        // Listeners get an empty AccountBalance as the ACCOUNT_UPDATE result, not null.
        InternalMessagingManagerImpl.getInstance().notifyListeners
                (new Response<>(new AccountBalance(), ResponseType.ACCOUNT_UPDATE));
    }


    @Override
    public void initResources(Context context) {
    }

    @Override
    public void processEvent(Response response) {
        // Events that arrive before request() are dropped, and the cache stays null.
        if (mAccount == null) {
            return;
        }

        switch (response.getResponseType()) {

            case ACCOUNT_UPDATE:
                // The streamed update is converted in place and becomes the cached object. The
                // response result is swapped to it, so the same response now carries the converted
                // balance.
                AccountBalance.Update balanceUpdate = (AccountBalance.Update) response.getResult();
                balanceUpdate.processStreamerFormat();
                mAccount = balanceUpdate;
                response.setResult(mAccount);
                break;
            case GET_BALANCE:
                BalanceResponse balanceResponse = (BalanceResponse) response;
                // A reply with no result resets the fields with an empty list rather than null.
                mAccount.setFields(balanceResponse.getResult() != null ? balanceResponse.getResult().getAttributes() : new ArrayList<>());
                InternalMessagingManagerImpl.getInstance().notifyListeners(new Response<>(mAccount, ResponseType.ACCOUNT_UPDATE));
                break;
        }
    }


    @Override
    public void subscribeData(WebSocketSendingManager sender) {
        if (mAccount == null) {
            return;
        }
        sender.subscribe(SubscribeEntity.AccountBalance, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager sender) {
        if (mAccount == null) {
            return;
        }
        sender.unsubscribe(SubscribeEntity.AccountBalance, String.valueOf(sessionData.getActiveAccount().getId()));
    }

    public boolean request() {
        // Sends at most one BalanceMessage per cleared state, because the placeholder makes later
        // calls return false until clearData.
        if (mAccount == null) {
            mAccount = new AccountBalance();
            AccountOperation accountOperation = new AccountOperation(sessionData.getTicket(), sessionData.getActiveAccount().getId());
            DataManager.getInstance().sendMessage(new BalanceMessage(accountOperation));
            return true;
        }
        return false;
    }

    @Override
    public void requestAccount() {
        // When a request was already made, the cached value is broadcast at once. Before
        // GET_BALANCE arrives, that value may still be the empty placeholder.
        if (!request()) {
            Response responce = new Response<>(mAccount, ResponseType.ACCOUNT_UPDATE);
            InternalMessagingManagerImpl.getInstance().notifyListeners(responce);
        }
    }


}
