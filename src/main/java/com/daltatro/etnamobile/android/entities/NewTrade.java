/*
 * Serializable order payload built from an AdvancedTrade, in one of two shapes: a single-leg order
 * whose security, side and quantity sit on the top object, or a multi-leg order whose top object
 * holds price, timing and routing fields while each leg becomes a child NewTrade in Legs.
 * Enum-valued inputs (order type, time in force, trailing amount types) are stored as ordinals, so
 * isComplex maps Type back through the enum's values() order. Extended hours is kept as a string
 * that is empty for AUTO.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewTrade implements Serializable {
    /**
     * Child orders of a multi-leg trade. Every constructor leaves it empty except the multi-leg
     * one, and each child it builds has its own empty list.
     */
    List<NewTrade> Legs;
    private int Id;
    private int SecurityId;
    private double Quantity, Price, StopPrice;
    private int Side, Type;

    /**
     * Boxed so they can be null, which they are after the multi-leg constructor because it never
     * sets the trailing fields.
     */
    private Double TrailingStopAmount;
    private Double TrailingLimitAmount;
    private Integer TrailingStopAmountType;
    private Integer TrailingLimitAmountType;

    private String Comment;
    private int TimeInForce;
    private String ExpireDate;
    private boolean AllOrNone;
    private String Exchange;
    private String shortName;
    private String fullName;
    private boolean isOption = false;
    /**
     * Empty string for AUTO or a null input, otherwise the ExtendedHours constant's name. It stays
     * null on any NewTrade for which setExtendedHours was never called, such as children made by
     * the multi-leg constructor.
     */
    private String ExtendedHours_2;
    private String Token = "K";

    public NewTrade() {
        this.Legs = new ArrayList<>();
    }

    /**
     * Single-leg form: reads only the first order of advancedTrade and the first leg of that
     * order, so any further legs are ignored. Security, side, quantity and names come from the
     * leg, while prices, type, timing, routing and trailing settings come from the order. A null
     * order id becomes 0.
     */
    public NewTrade(AdvancedTrade advancedTrade) {
        Trade trade = advancedTrade.getFirstOrder();
        Leg leg = trade.getLegs().get(0);

        this.SecurityId = leg.getSecurity().getId().intValue();

        this.Quantity = leg.getQuantity();
        this.Price = trade.getPrice();
        this.StopPrice = trade.getStopPrice();
        this.Side = leg.getSide().getCode();
        this.Type = trade.getOrderType().ordinal();
        this.Comment = trade.getComment();
        this.TimeInForce = trade.getTimeInForce().ordinal();
        this.ExpireDate = trade.getExpireDate();
        setExtendedHours(trade.getExtendedHours());
        this.Legs = new ArrayList<>();
        this.AllOrNone = trade.isAllOrNone();
        this.Exchange = trade.getExchange();
        this.Id = trade.getId() != null ? trade.getId().intValue() : 0;
        this.shortName = leg.getSecurityName();
        this.fullName = leg.getFullNameString();
        this.setIsOption(leg.isOption());

        TrailingStopAmount = trade.getTrailingStopAmount();
        // The amount type is stored as its enum ordinal, so the trade's amount-type getters must
        // return non-null values here.
        TrailingStopAmountType = trade.getTrailingStopAmountType().ordinal();

        this.TrailingLimitAmount = trade.getTrailingLimitAmount();
        this.TrailingLimitAmountType = trade.getTrailingLimitAmountType().ordinal();
    }

    /**
     * Multi-leg form: order-level fields come from the first order of advancedTrade, while
     * SecurityId, Side and Quantity stay 0 on this object and move into one child per entry of
     * advancedLegList. Each child quantity is the leg quantity times orders; for example, leg
     * quantity 2 with orders 3 gives 6. Trailing fields are left null.
     */
    public NewTrade(AdvancedTrade advancedTrade, List<AdvancedLeg> advancedLegList, final int orders) {
        Trade trade = advancedTrade.getFirstOrder();
        this.Id = trade.getId() != null ? trade.getId().intValue() : 0;
        this.Price = trade.getPrice();
        this.StopPrice = trade.getStopPrice();
        this.Comment = trade.getComment();
        this.Type = trade.getOrderType().ordinal();
        this.TimeInForce = trade.getTimeInForce().ordinal();
        this.ExpireDate = trade.getExpireDate();
        setExtendedHours(trade.getExtendedHours());
        this.AllOrNone = trade.isAllOrNone();
        this.Exchange = trade.getExchange();
        this.Legs = new ArrayList<>();
        NewTrade child;
        for (AdvancedLeg leg : advancedLegList) {
            // Children come from the no-arg constructor, so they carry only id, security, side,
            // quantity, names and the option flag, and their other fields keep their defaults.
            child = new NewTrade();
            child.Id = leg.getId() != null ? leg.getId().intValue() : 0;
            child.SecurityId = leg.getSecurity().getId().intValue();
            child.Side = leg.getSide().getCode();
            child.Quantity = (leg.getQuantity()) * orders;
            child.fullName = leg.getFullNameString();
            child.shortName = leg.getSecurityName();
            child.setIsOption(leg.isOption());
            this.Legs.add(child);
        }
    }

    public int getId() {
        return Id;
    }

    public int getSecurityId() {
        return SecurityId;
    }

    public double getQuantity() {
        return Quantity;
    }

    public double getPrice() {
        return Price;
    }

    public double getStopPrice() {
        return StopPrice;
    }

    public int getSide() {
        return Side;
    }

    public int getType() {
        return Type;
    }

    public Integer getTrailingLimitAmountType() {
        return TrailingLimitAmountType;
    }

    public void setTrailingLimitAmountType(Integer trailingLimitAmountType) {
        TrailingLimitAmountType = trailingLimitAmountType;
    }

    public Double getTrailingLimitAmount() {
        return TrailingLimitAmount;
    }

    public void setTrailingLimitAmount(Double trailingLimitAmount) {
        TrailingLimitAmount = trailingLimitAmount;
    }

    public Integer getTrailingStopAmountType() {
        return TrailingStopAmountType;
    }

    public void setTrailingStopAmountType(Integer trailingStopAmountType) {
        TrailingStopAmountType = trailingStopAmountType;
    }

    public Double getTrailingStopAmount() {
        return TrailingStopAmount;
    }

    public void setTrailingStopAmount(Double trailingStopAmount) {
        TrailingStopAmount = trailingStopAmount;
    }

    public List<NewTrade> getLegs() {
        return Legs;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isOption() {
        return isOption;
    }

    public void setIsOption(boolean option) {
        isOption = option;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public void setSecurityId(int securityId) {
        this.SecurityId = securityId;
    }

    public void setQuantity(double quantity) {
        this.Quantity = quantity;
    }

    public void setPrice(double price) {
        this.Price = price;
    }

    public void setStopPrice(double stopPrice) {
        this.StopPrice = stopPrice;
    }

    public void setSide(int side) {
        this.Side = side;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public int getTimeInForce() {
        return TimeInForce;
    }

    public void setTimeInForce(int timeInForce) {
        TimeInForce = timeInForce;
    }

    public boolean isAllOrNone() {
        return AllOrNone;
    }

    public void setAllOrNone(boolean allOrNone) {
        AllOrNone = allOrNone;
    }

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        Exchange = exchange;
    }

    public void setLegs(List<NewTrade> legs) {
        this.Legs = legs;
    }

    /**
     * Null is treated as AUTO and AUTO is written as an empty string, so both give ""; any other
     * value is stored by its enum name.
     */
    public void setExtendedHours(ExtendedHours extendedHours) {
        if (extendedHours == null) extendedHours = ExtendedHours.AUTO;
        this.ExtendedHours_2 = extendedHours.equals(ExtendedHours.AUTO) ? "" : extendedHours.name();
    }

    public String getExtendedHours() {
        return ExtendedHours_2;
    }

    /**
     * Returns the full name alone, so it is null when fullName was never set, as on the parent
     * built by the multi-leg constructor.
     */
    @Override
    public String toString() {
        return fullName;
    }

    /**
     * Maps the stored ordinal back to its OrderType by indexing values(), which only works because
     * Type was set from ordinal(), then checks membership in OTO_OCO_TYPES. A Type outside the
     * enum's range throws ArrayIndexOutOfBoundsException.
     */
    public boolean isComplex() {
        OrderType[] types = OrderType.values();
        return OrderType.OTO_OCO_TYPES.contains(types[Type]);
    }
}
