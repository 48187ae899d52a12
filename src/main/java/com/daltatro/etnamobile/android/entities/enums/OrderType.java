/*
 * Describes each order type by its display-name, price-label and description string resources,
 * plus whether it carries a limit price and a stop price. Which constructor a constant uses
 * decides which of these are set. Constants built with the no-argument constructor keep 0 ids and
 * false flags. Static helpers map order-entry buttons to types and back, and getAllowedTypes picks
 * the selectable types for single- or multi-leg orders.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.DisplayNameResIdProvider;

import java.util.Arrays;
import java.util.List;

public enum OrderType implements DisplayNameResIdProvider {
    Market(R.string.orderTypeMarketMobile, R.string.marketString, R.string.orderTypeMarketMobile, R.string.orderTypeMarketMobile),
    Limit(R.string.orderTypeLimitMobile, R.string.limitString, R.string.limitOrderPrice, R.string.limitOrderPrice, true, false),
    Stop(R.string.orderTypeStopMobile, R.string.stopString, R.string.stopOrderPrice, R.string.stopOrderPrice, true),
    StopLimit(R.string.orderTypeStopLimitMobile, R.string.stopLimitString, R.string.stopLimitOrderPrice, R.string.cancelOrderStopLimitPriceInfo, true, true),
    /**
     * Constants using the no-argument constructor report 0 from every resource getter, including
     * getDisplayNameResourceId.
     */
    MARKETONCLOSE_ORDER_TYPE_ENUM,
    WITHORWITHOUT_ORDER_TYPE_ENUM,
    LIMITORBETTER_ORDER_TYPE_ENUM,
    LIMITWITHORWITHOUT_ORDER_TYPE_ENUM,
    ONBASIS_ORDER_TYPE_ENUM,
    ONCLOSE_ORDER_TYPE_ENUM,
    LIMITONCLOSE_ORDER_TYPE_ENUM,
    FOREXC_ORDER_TYPE_ENUM,
    PREVIOUSLYQUOTED_ORDER_TYPE_ENUM,
    PREVIOUSLYINDICATED_ORDER_TYPE_ENUM,
    Pegged(R.string.orderTypeMarketMobile, R.string.marketString),
    FOREXF_ORDER_TYPE_ENUM,
    FOREXG_ORDER_TYPE_ENUM,
    FOREXH_ORDER_TYPE_ENUM,
    FUNARI_ORDER_TYPE_ENUM,
    TrailingStop(R.string.orderTypeTrailingStopMobile, R.string.trailingStopStringAndroid, R.string.OrderTypeInfoTrailingStopAndroid, R.string.cancelOrderTrailingStopPriceInfo, true),
    TrailingStopLimit(R.string.orderTypeTrailingStopLimitMobile, R.string.trailingStopLimitStringAndroid, R.string.OrderTypeInfoTrailingStopLimitAndroid, R.string.cancelOrderTrailingStopLimitPriceInfo, true, true),
    OneCancelOther(R.string.orderTypeOCOMobile, R.string.orderTypeOCOMobile, R.string.orderTypeOCODescriptionMobile),
    OneTriggerOther(R.string.orderTypeOTOMobile, R.string.orderTypeOTOMobile, R.string.orderTypeOTODescriptionMobile),
    External(R.string.orderTypeMarketMobile, R.string.marketString),
    /**
     * Declaration order sets ordinals (Enum_24 is ordinal 24), so inserting or reordering
     * constants shifts the ordinal of every later constant.
     */
    Enum_24,
    GP2T(R.string.orderTypeGP2TMobile, R.string.limitString, R.string.gp2tOrderPrice, R.string.gp2tOrderPrice);

    /**
     * Static fields initialize after all constants exist. getAllowedTypes returns this same list
     * instance for every multi-leg request.
     */
    private static final List<OrderType> MULTI_LEG_TYPES = Arrays.asList(Market, Limit);
    public static final List<OrderType> OPEN_DETAILS_TYPES = Arrays.asList(Market, Limit, Stop, StopLimit, TrailingStop, TrailingStopLimit);
    public static final List<OrderType> OTO_OCO_TYPES = Arrays.asList(OneCancelOther, OneTriggerOther);

    /**
     * Both flags default to false. Only the six-argument constructor sets withLimitPrice, and only
     * the five- and six-argument constructors set withStopPrice.
     */
    private boolean withLimitPrice = false;
    private boolean withStopPrice = false;
    private int displayNameCode; // String resource id of the display name
    private int shortPriceStringId;
    private int normalPriceStringId;
    private int fullPriceStringId;
    private int orderDescriptionResId;

    OrderType() {

    }

    /**
     * The short label id is reused as the normal and full ids, so Pegged and External return
     * marketString from all three price getters.
     */
    OrderType(int displayNameCode, int shortPriceStringId) {
        this.displayNameCode = displayNameCode;
        this.shortPriceStringId = shortPriceStringId;

        this.normalPriceStringId = shortPriceStringId;
        this.fullPriceStringId = shortPriceStringId;
    }

    OrderType(int displayNameCode, int shortPriceStringId, int normalPriceStringId, int fullPriceStringId) {
        this.displayNameCode = displayNameCode;
        this.shortPriceStringId = shortPriceStringId;

        this.normalPriceStringId = normalPriceStringId;
        this.fullPriceStringId = fullPriceStringId;
    }

    OrderType(int displayNameCode, int shortPriceStringId, int normalPriceStringId, int fullPriceStringId, boolean withStopPrice) {
        this.displayNameCode = displayNameCode;
        this.shortPriceStringId = shortPriceStringId;

        this.normalPriceStringId = normalPriceStringId;
        this.fullPriceStringId = fullPriceStringId;

        this.withStopPrice = withStopPrice;
    }

    /**
     * Limit passes (true, false) and has a limit price only, while StopLimit and TrailingStopLimit
     * pass (true, true) and have both.
     */
    OrderType(int displayNameCode, int shortPriceStringId, int normalPriceStringId, int fullPriceStringId, boolean withLimitPrice, boolean withStopPrice) {
        this.displayNameCode = displayNameCode;
        this.shortPriceStringId = shortPriceStringId;

        this.normalPriceStringId = normalPriceStringId;
        this.fullPriceStringId = fullPriceStringId;

        this.withLimitPrice = withLimitPrice;
        this.withStopPrice = withStopPrice;
    }

    /**
     * Chains to the two-argument constructor, so OneCancelOther's normal and full ids equal its
     * short id. Every other constant keeps orderDescriptionResId at 0.
     */
    OrderType(int displayNameCode, int shortPriceStringId, int orderDescriptionResId) {
        this(displayNameCode, shortPriceStringId);
        this.orderDescriptionResId = orderDescriptionResId;
    }

    public int getOrderDescriptionResId() {
        return orderDescriptionResId;
    }

    public int getShortPriceStringId() {
        return shortPriceStringId;
    }

    public int getNormalPriceStringId() {
        return normalPriceStringId;
    }

    public int getFullPriceStringId() {
        return fullPriceStringId;
    }

    @Override
    public int getDisplayNameResourceId() {
        return this.displayNameCode;
    }

    public boolean isWithStopPrice() {
        return withStopPrice;
    }

    public boolean isWithLimitPrice() {
        return withLimitPrice;
    }

    /**
     * MarketButton has no case of its own; it and any unknown id reach the default and return
     * Market.
     */
    public static OrderType getByButtonId(int id) {
        switch (id) {
            case R.id.GP2TButton:
                return GP2T;
            case R.id.LimitButton:
                return Limit;
            case R.id.StopButton:
                return Stop;
            case R.id.StopLimitButton:
                return StopLimit;
            case R.id.TrailingStopButton:
                return TrailingStop;
            case R.id.TrailingStopLimitButton:
                return TrailingStopLimit;
            default:
                return Market;
        }
    }

    /**
     * Acts as the inverse of getByButtonId for six types only. Every other type, including Pegged
     * and OneCancelOther, maps to MarketButton, so a round trip turns them into Market. A null
     * orderType throws NullPointerException in the enum switch.
     */
    public static int getButtonIdByOrderType(OrderType orderType) {
        switch (orderType) {
            case GP2T:
                return R.id.GP2TButton;
            case Limit:
                return R.id.LimitButton;
            case Stop:
                return R.id.StopButton;
            case StopLimit:
                return R.id.StopLimitButton;
            case TrailingStop:
                return R.id.TrailingStopButton;
            case TrailingStopLimit:
                return R.id.TrailingStopLimitButton;
            default:
                return R.id.MarketButton;
        }
    }

    /**
     * When isMultiLeg is true the configurator is never read and only Market and Limit are
     * offered. Otherwise the list comes entirely from the configurator's order type settings.
     */
    public static List<OrderType> getAllowedTypes(ApplicationConfigurator applicationConfigurator, boolean isMultiLeg) {
        if (isMultiLeg) {
            return MULTI_LEG_TYPES;
        }
        return applicationConfigurator.getOrderTypeSettings().getOrderTypes();
    }
}
