package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.SignalStatus;
import com.daltatro.etnamobile.android.utils.DateUtil;

/**
 * A signal of a strategy session: a trade of Quantity (negative for short) at Price. While it is
 * open, its unrealized profit or loss follows the last price of its security.
 */
public class StrategySignal {
    private long Id;
    private String Symbol;
    private Long SecurityId;
    private Double Quantity;
    private Double Price;
    private int Precision;
    private String Status;
    private String Date;
    private String RealizedProfitLoss;

    private transient Security security;
    private transient Double unRealizedProfitLoss;

    public StrategySignal(long id) {
        Id = id;
    }

    public long getId() {
        return Id;
    }

    public String getSymbol() {
        return Symbol;
    }

    public Double getPrice() {
        return Price;
    }

    public int getPrecision() {
        return Precision;
    }

    public Security getSecurity() {
        if (security == null) {
            security = new Security(SecurityId, null, Symbol, null);
        }
        return security;
    }

    public SignalStatus getStatusParsed() {
        for (SignalStatus status : SignalStatus.values()) {
            if (status.name().equals(Status)) {
                return status;
            }
        }
        return null;
    }

    public Double getRealizedPLParsed() {
        return RealizedProfitLoss != null ? Double.valueOf(RealizedProfitLoss) : null;
    }

    public Double getUnRealizedProfitLoss() {
        return unRealizedProfitLoss;
    }

    /**
     * Epoch milliseconds of the signal, or null.
     */
    public Long getDate() {
        return Date != null ? DateUtil.processDate(Date) : null;
    }

    public java.util.Date getDateParsed() {
        return Date != null ? new java.util.Date(DateUtil.processDate(Date)) : null;
    }

    /**
     * Recomputes the unrealized profit or loss from the quote's last price; it is null unless the
     * signal is open and all values are known. Returns whether it changed.
     */
    public boolean calculate(Quote quote) {
        Double value = null;
        if (quote != null && quote.getLast() != null && Price != null && Quantity != null
                && SignalStatus.Open == getStatusParsed()) {
            value = (quote.getLast() - Price) * Quantity;
        }
        boolean changed = value != null ? !value.equals(unRealizedProfitLoss) : unRealizedProfitLoss != null;
        unRealizedProfitLoss = value;
        return changed;
    }

    /**
     * Takes every value the update carries.
     */
    public void update(SignalUpdateEntity update) {
        if (update.getSymbol() != null) {
            Symbol = update.getSymbol();
            security = null;
        }
        if (update.getSecurityId() != null) {
            SecurityId = update.getSecurityId();
            security = null;
        }
        if (update.getQuantity() != null) {
            Quantity = update.getQuantity();
        }
        if (update.getPrice() != null) {
            Price = update.getPrice();
        }
        if (update.getPrecision() != null) {
            Precision = update.getPrecision();
        }
        if (update.getStatus() != null) {
            Status = update.getStatus();
        }
        if (update.getDate() != null) {
            Date = update.getDate();
        }
        if (update.getRealizedProfitLoss() != null) {
            RealizedProfitLoss = update.getRealizedProfitLoss();
        }
    }
}
