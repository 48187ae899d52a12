/*
 * REST request that sends an AccountOperation to get-balance with response type GET_BALANCE.
 * Despite the get- path, it goes by POST because it keeps the base method.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.AccountOperation;

public class BalanceMessage extends BaseRestMessage {

    private static final String URL = "get-balance";

    public BalanceMessage(AccountOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_BALANCE;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
