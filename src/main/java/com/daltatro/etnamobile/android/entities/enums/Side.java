/*
 * Enumerates order sides, each with a numeric code, a stock label, an option label and a rise or
 * fall color attribute. Static helpers map sides to and from order-button view ids, find a side by
 * its code, and pair each side with its opposite.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

public enum Side {

    /**
     * Codes are 0, 1, 4 and 9 rather than ordinals, so a code is matched by getByCode instead of
     * being used as an index into values().
     */
    Buy(0, R.string.buySideMobile, R.string.buyToOpenSideMobile, R.attr.quoteFieldRiseColor),
    Sell(1, R.string.sellStockMobile, R.string.sellOptionMobile, R.attr.quoteFieldFallColor),
    SellShort(4, R.string.sellShortStockMobile, R.string.sellShortOptionMobile, R.attr.quoteFieldFallColor),
    BuyToCover(9, R.string.buyToCoverSideMobile, R.string.buyToCloseSideMobile, R.attr.quoteFieldRiseColor);

    /**
     * Holds the two buying sides, which also share the rise color; Arrays.asList gives a
     * fixed-size list, so add or remove throws.
     */
    public static final List<Side> POSITIVE_SIDES = Arrays.asList(Buy,BuyToCover);

    private final int code;
    private final int stockLabelResourceCode;
    private final int optionLabelResourceCode;
    private final int colorId;

    Side(int code, int stockLabelResourceCode, int optionLabelResourceCode, int colorId) {
        this.code = code;
        this.stockLabelResourceCode = stockLabelResourceCode;
        this.optionLabelResourceCode = optionLabelResourceCode;
        this.colorId = colorId;
    }

    public int getCode() {
        return code;
    }

    /**
     * For example, Buy yields its buy-to-open label when isOption is true and its plain buy label
     * otherwise.
     */
    public int getLabelResourceCode(boolean isOption) {
        if (isOption) {
            return optionLabelResourceCode;
        } else {
            return stockLabelResourceCode;
        }
    }

    public int getColorId() {
        return colorId;
    }

    /**
     * Any id that matches no case, such as an unrelated view, leaves the Buy default in place.
     */
    public static Side getByButtonId(int id) {
        Side side = Buy;
        switch (id) {
            case R.id.buyToCoverOrderBtn:
                side = BuyToCover;
                break;
            case R.id.buyOrderBtn:
                side = Buy;
                break;
            case R.id.sellOrderBtn:
                side = Sell;
                break;
            case R.id.sellShortOrderBtn:
                side = SellShort;
                break;
        }
        return side;
    }

    /**
     * Switching on a null enum throws NullPointerException; every non-null side hits a case, so
     * the Buy default is never returned for those.
     */
    public static int getButtonIdBySide(Side side) {
        int id = R.id.buyOrderBtn;
        switch (side) {
            case BuyToCover:
                id = R.id.buyToCoverOrderBtn;
                break;
            case Buy:
                id = R.id.buyOrderBtn;
                break;
            case Sell:
                id = R.id.sellOrderBtn;
                break;
            case SellShort:
                id = R.id.sellShortOrderBtn;
                break;
        }
        return id;
    }

    /**
     * An unlisted code such as 2 returns null, so callers must check the result.
     */
    public static Side getByCode(int code) {
        for (Side predefinedSide : Side.values()) {
            if (predefinedSide.code == code) {
                return predefinedSide;
            }
        }
        return null;
    }

    /**
     * Pairs Buy with Sell and BuyToCover with SellShort in both directions; because all four sides
     * are covered, null comes back only for a null argument.
     */
    public static Side getOppositeSide(Side side) {
        if (Side.Buy.equals(side)) {
            return Side.Sell;
        } else if (Side.Sell.equals(side)) {
            return Side.Buy;
        } else if (Side.BuyToCover.equals(side)) {
            return Side.SellShort;
        } else if (Side.SellShort.equals(side)) {
            return Side.BuyToCover;
        }
        return null;
    }
}
