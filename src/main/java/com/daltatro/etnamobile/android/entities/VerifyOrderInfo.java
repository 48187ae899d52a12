package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Result of an order verification: whether the order can be placed, its estimated cost (negative
 * for proceeds) and commission, the quotes used, and an error or warning description with its
 * arguments.
 */
public class VerifyOrderInfo implements Serializable {
    private boolean Result;
    private double Cost;
    private double Commission;
    private List<CommissionInfoData> CommissionInfo;
    private List<Quote> Quotes;
    private String ErrorDescription;
    private List<String> ErrorDescriptionArgs;

    public boolean isResult() {
        return Result;
    }

    public double getCost() {
        return Cost;
    }

    public double getCommission() {
        return Commission;
    }

    public List<CommissionInfoData> getCommissionInfo() {
        return CommissionInfo;
    }

    public List<Quote> getQuotes() {
        return Quotes;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public List<String> getErrorDescriptionArgs() {
        return ErrorDescriptionArgs;
    }

    /**
     * One part of the commission: its label and amount.
     */
    public static class CommissionInfoData implements Serializable {
        public String CommissionId;
        public Double CommissionValue;
    }
}
