/*
 * Holds one trade ticket: the parent security, the order settings (type, time in force, extended
 * hours, all-or-none, expiry), the prices and the legs that make up the trade. Every constructor
 * first runs the no-argument one, which sets the four price amounts to 0.0 and the comment to
 * empty, then fills fields from a single leg, from a security with advanced legs or from a
 * BaseTradeInfo source. The Order and Position constructors go through the BaseTradeInfo one for
 * id, exchange and security, then add their own fields and legs.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Trade implements Serializable {
	private Long Id;
	private Security parent;
	private OrderType orderType;
	private String Exchange;
	private TimeInForce TimeInForce;
	private ExtendedHours ExtendedHours;
	private String ExpireDate;
	private Boolean AllOrNone;
	/**
	 * Created at field initialization, before any constructor body runs, so every constructor can
	 * append legs at once.
	 */
	private List<Leg> Legs = new ArrayList<Leg>();
	private Double Price;
	private Double StopPrice;
	private Double TrailingStopAmount;
	private OrderTrailingType TrailingStopAmountType;
	private Double TrailingLimitAmount;
	private OrderTrailingType TrailingLimitAmountType;

	private String Comment;

	private String name;
	private boolean isOption;

	/**
	 * Only the four price amounts and the comment get values here; the enums, AllOrNone, exchange,
	 * expiry and name stay null until set.
	 */
	public Trade() {
		setPrice(0.0);
		setStopPrice(0.0);
		setTrailingStopAmount(0.0);
		setTrailingLimitAmount(0.0);

		Comment = "";
	}

	public Trade(Leg leg) {
		this();

		Legs.add(leg);
		// The parent security is read from the leg, so leg must not be null.
		parent = leg.getSecurity();
	}

	/**
	 * AdvancedLeg elements go into the Leg list, so AdvancedLeg is a Leg subtype; addAll copies
	 * the references, so the trade does not keep the caller's list itself.
	 */
	public Trade(Security security, List<AdvancedLeg> legs) {
		this();

		setParentSecurity(security);
		Legs.addAll(legs);
	}

	/**
	 * Only id, exchange and security come from the source; the prices keep their 0.0 defaults.
	 */
	public Trade(BaseTradeInfo baseTradeInfo) {
		this();
		Id = baseTradeInfo.getId();
		Exchange = baseTradeInfo.getExchange();
		parent = baseTradeInfo.getSecurity();

	}

	public Trade(Order order) {
		// The cast picks the BaseTradeInfo constructor; without it the call would resolve to this
		// same constructor.
		this((BaseTradeInfo) order);

		Price = order.getPrice();
		StopPrice = order.getStopPrice();
		orderType = order.getType();
		TimeInForce = order.getTimeInForce();
		ExtendedHours = order.getExtendedHours();
		AllOrNone = order.isAllOrNone();
		TrailingStopAmount = order.getTrailingStopAmount();
		TrailingStopAmountType = order.getTrailingStopAmountType();
		TrailingLimitAmount = order.getTrailingLimitAmount();
		TrailingLimitAmountType = order.getTrailingLimitAmountType();
		Comment = order.getComment();

		name = order.getName();
		isOption = order.isOption();

		// An order with no legs becomes one leg built from the order itself; otherwise the order's
		// own legs are converted and appended instead.
		if (order.getLegs().isEmpty()) {
			Legs.add(Order.convertOrderToLeg(order));
		} else {
			Legs.addAll(Order.convertOrderToLegs(order));
		}
	}

	public Trade(Position position) {
		this( (BaseTradeInfo) position);

		Legs.add(position.convertToLeg());
	}

	public Security getParentSecurity() {
		return parent;
	}

	public void setParentSecurity(Security parent) {
		this.parent = parent;
	}

	public Long getId() {
		return Id;
	}

	public void setId(Long id) {
		Id = id;
	}

	/**
	 * Null unless the Order constructor or setAllOrNone has set it, so unboxing the result to
	 * boolean at the call site throws.
	 */
	public Boolean isAllOrNone() {
		return AllOrNone;
	}

	public Double getPrice() {
		return Price;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public Double getStopPrice() {
		return StopPrice;
	}

	public void setStopPrice(Double stopPrice) {
		StopPrice = stopPrice;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public TimeInForce getTimeInForce() {
		return TimeInForce;
	}

	public void setTimeInForce(TimeInForce timeInForce) {
		TimeInForce = timeInForce;
	}

	public ExtendedHours getExtendedHours() {
		return ExtendedHours;
	}

	public void setExtendedHours(ExtendedHours extendedHours) {
		ExtendedHours = extendedHours;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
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

	public void addLeg(Leg leg) {
		Legs.add(leg);
	}

	/**
	 * Returns the trade's own list, not a copy, so adding or removing items here changes the
	 * trade.
	 */
	public List<Leg> getLegs() {
		return Legs;
	}

	/**
	 * Replaces the list outright; later addLeg calls write into the caller's list.
	 */
	public void setLegs(List<Leg> legs) {
		Legs = legs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOption() {
		return isOption;
	}

	public void setIsOption(boolean isOption) {
		this.isOption = isOption;
	}

	public Double getTrailingLimitAmount() {
		return TrailingLimitAmount;
	}

	public void setTrailingLimitAmount(Double trailingLimitAmount) {
		TrailingLimitAmount = trailingLimitAmount;
	}

	public OrderTrailingType getTrailingLimitAmountType() {
		return TrailingLimitAmountType;
	}

	public void setTrailingLimitAmountType(OrderTrailingType trailingLimitAmountType) {
		TrailingLimitAmountType = trailingLimitAmountType;
	}

	public Double getTrailingStopAmount() {
		return TrailingStopAmount;
	}

	public void setTrailingStopAmount(Double trailingStopAmount) {
		TrailingStopAmount = trailingStopAmount;
	}

	public OrderTrailingType getTrailingStopAmountType() {
		return TrailingStopAmountType;
	}

	public void setTrailingStopAmountType(OrderTrailingType trailingStopAmountType) {
		TrailingStopAmountType = trailingStopAmountType;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}
}
