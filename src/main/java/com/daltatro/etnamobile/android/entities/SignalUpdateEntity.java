/*
 * Carries a partial signal update. Every field is boxed or text, so a value the update leaves out
 * stays null. The getters return values as received, with no parsing.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Streamed new or changed signal of a strategy session. Ids come as text; fields left out are null.
 */
public class SignalUpdateEntity implements Serializable {
    private String Id;
    private String ScannerSessionId;
    private String Symbol;
    /**
     * SecurityId is numeric, unlike the text ids above it.
     */
    private Long SecurityId;
    private Double Quantity;
    private Double Price;
    /**
     * Boxed so that a missing precision is null rather than 0.
     */
    private Integer Precision;
    private String Status;
    private String Date;
    /**
     * Profit or loss stays text here; parsing it into a number is left to whoever reads it.
     */
    private String RealizedProfitLoss;

    public String getId() {
        return Id;
    }

    public String getScannerSessionId() {
        return ScannerSessionId;
    }

    public String getSymbol() {
        return Symbol;
    }

    public Long getSecurityId() {
        return SecurityId;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public Double getPrice() {
        return Price;
    }

    public Integer getPrecision() {
        return Precision;
    }

    public String getStatus() {
        return Status;
    }

    public String getDate() {
        return Date;
    }

    public String getRealizedProfitLoss() {
        return RealizedProfitLoss;
    }
}
