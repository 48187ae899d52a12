/*
 * Describes each row of a trader account summary: its label string, an order number, the section
 * it belongs to, and whether it is flagged as a section header. Only the label, section and header
 * flag have getters; the order number is stored but has none.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

public enum TraderAccountFieldType {

    /**
     * Section ids in use are 0, 1, 4, 5 and 6, and several rows in one section can be flagged as
     * headers, as username and accountId both are in section 0.
     */
    username(R.string.usernameMobile, 0, 0, true),

    accountId(R.string.accountMobile, 1, 0, true),

    cash(R.string.cashMobile, 2, 1, true),

    availableCash(R.string.cashBalanceMobile, 3, 1),

    pendingCash(R.string.pendingCashMobile, 4, 1),

    unclearedDeposit(R.string.unclearedDepositMobile, 5, 1),

    /**
     * The order value repeats here and elsewhere (5, 16, 17, 20 and 24 all recur, 24 for eight
     * rows), so order alone does not identify a row.
     */
    availableToWithdraw(R.string.availableToWithdraw, 5, 1),

    netLiquidity(R.string.netLiqValueMobile, 6, 1, true),

    stockValue(R.string.stockValueMobile, 7, 1),

    optionValue(R.string.optionValueMobile, 8, 1),

    stockLongMarketValue(R.string.stockLongMobile, 9, 1),

    stockShortMarketValue(R.string.stockShortMobile, 10, 1),

    optionLongMarketValue(R.string.longOptionsMobile, 11, 1),

    optionShortMarketValue(R.string.optionShortMobile, 12, 1),

    equityTotal(R.string.equityMobile, 13, 1, true),

    dayTradeBuyingPower(R.string.dayTradeBuyingPower, 14, 4, true),

    maintenanceMargin(R.string.maintenanceMarginMobile, 15, 4),

    stockMaintenanceMargin(R.string.stockMaintenanceMargin, 16, 4),

    optionMaintenanceMargin(R.string.optionMaintenanceMarginMobile, 16, 4),

    excess(R.string.excessMobile, 17, 4),

    dayTradingBuyingPower(R.string.dayTradingBuyingPower, 17, 4),

    overnightBuyingPower(R.string.overnightBuyingPowerMobile, 18, 4),

    stockBuyingPower(R.string.stockBuyingPowerMobile, 19, 4),

    optionBuyingPower(R.string.optionBuyingPowerMobile, 20, 4),

    unsettledCash(R.string.unsettledCash, 20, 4),

    cip(R.string.cip, 20, 4),

    moneyMarket(R.string.moneyMarket, 20, 4),

    openPL(R.string.openPLMobile, 21, 5, true),

    closePL(R.string.closePLMobile, 22, 5, true),

    pendingOrdersCount(R.string.pendingOrdersCountMobile, 23, 6, true),

    dayTrades(R.string.dayTradesMobile, 24, 6, true),

    maintenanceCall(R.string.maintenanceCall, 24, 6, true),

    initialCall(R.string.initialCall, 24, 6, true),

    houseCall(R.string.houseCall, 24, 6, true),

    equityCall(R.string.equityCall, 24, 6, true),

    dayTradeCall(R.string.dayTradeCall, 24, 6, true),

    tradeDayBalance(R.string.tradeDayBalance, 24, 6, true),

    totalEarnings(R.string.totalEarningsMobile, 24, 6, true),

    /**
     * This is the only row in section 6 that the three-argument constructor leaves unflagged.
     */
    totalEarningsHint(R.string.totalEarningsHintAndroid, 25, 6);

    /**
     * The fields are assigned only in a constructor and never afterwards, though they are not
     * final.
     */
    private int textCode;
    private int order;
    private int sectionID;
    private boolean isSectionHeader;

    TraderAccountFieldType(int textCode, int order, int sectionID, boolean isSectionHeader) {
        this.textCode = textCode;
        this.order = order;
        this.sectionID = sectionID;
        this.isSectionHeader = isSectionHeader;
    }

    /**
     * Rows built with three arguments default to not being section headers.
     */
    TraderAccountFieldType(int textCode, int order, int sectionID) {
        this(textCode, order, sectionID, false);
    }

    public int getTextCode() {
        return textCode;
    }

    public int getSectionID() {
        return sectionID;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }
}
