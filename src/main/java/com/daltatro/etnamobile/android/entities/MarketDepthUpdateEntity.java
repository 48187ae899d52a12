package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One streamed market depth level: a market maker's (MMID) price and size on one side. A Replace
 * replaces the level with the same side and MMID, so that pair is the level's identity.
 */
public class MarketDepthUpdateEntity implements Serializable {

    public enum SideType {
        Bid,
        Ask
    }

    public enum CommandType {
        Add,
        Replace,
        BeginRecovery
    }

    private SideType Side;
    private CommandType Command;
    private Double Price;
    private Double Quantity;
    private String MMID;

    /**
     * The latest trade at the time this level arrived.
     */
    private Quote quote;

    public SideType getSide() {
        return Side;
    }

    public CommandType getCommand() {
        return Command;
    }

    public Double getPrice() {
        return Price;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public String getMMID() {
        return MMID;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MarketDepthUpdateEntity)) {
            return false;
        }
        MarketDepthUpdateEntity other = (MarketDepthUpdateEntity) o;
        return Side == other.Side && (MMID != null ? MMID.equals(other.MMID) : other.MMID == null);
    }

    @Override
    public int hashCode() {
        return 31 * (Side != null ? Side.hashCode() : 0) + (MMID != null ? MMID.hashCode() : 0);
    }
}
