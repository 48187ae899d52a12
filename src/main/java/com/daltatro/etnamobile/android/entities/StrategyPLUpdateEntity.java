/*
 * Holds realized and unrealized profit or loss as boxed doubles, so either can be null. The
 * getters return them unchanged.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Streamed profit and loss of a strategy session.
 */
public class StrategyPLUpdateEntity implements Serializable {
    private Double RealizedProfitLoss;
    private Double UnrealizedProfitLoss;

    public Double getRealizedProfitLoss() {
        return RealizedProfitLoss;
    }

    public Double getUnrealizedProfitLoss() {
        return UnrealizedProfitLoss;
    }
}
