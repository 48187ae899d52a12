package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExchangeState;

import java.io.Serializable;

/**
 * Streamed market state of one exchange. An empty Exchange applies to all exchanges.
 */
public class ExchangeStatus implements Serializable {
    private String Exchange;
    private ExchangeState Status;

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        Exchange = exchange;
    }

    public ExchangeState getStatus() {
        return Status;
    }

    public void setStatus(ExchangeState status) {
        Status = status;
    }
}
