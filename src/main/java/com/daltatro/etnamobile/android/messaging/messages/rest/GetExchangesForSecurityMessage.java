/*
 * Reuses GetExchangesMessage's get-exchanges path but carries an ExchangesForSecurityOperation and
 * tags the reply GET_EXCHANGES_BY_SYMBOL, so subscribers can tell it apart from GET_EXCHANGES.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ExchangesForSecurityOperation;

public class GetExchangesForSecurityMessage extends GetExchangesMessage {

    public GetExchangesForSecurityMessage(ExchangesForSecurityOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.GET_EXCHANGES_BY_SYMBOL;
    }
}
