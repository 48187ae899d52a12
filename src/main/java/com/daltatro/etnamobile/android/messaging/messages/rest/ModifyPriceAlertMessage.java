/*
 * Request that sends a PriceAlertOperation under the URL name "modify-price-alert" and tags its
 * reply as MODIFY_PRICE_ALERT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;

public class ModifyPriceAlertMessage extends BaseRestMessage {

    private static final String URL = "modify-price-alert";

    /**
     * Keeps only the payload, which goes straight to BaseRestMessage; URL and type are fixed.
     */
    public ModifyPriceAlertMessage(PriceAlertOperation data) {
        super(data);
    }

    @Override
    public ResponseType getResponseType() {
        return ResponseType.MODIFY_PRICE_ALERT;
    }

    @Override
    public String getUrl() {
        return URL;
    }
}
