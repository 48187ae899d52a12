/*
 * Models one held position: its quantity, prices and profit/loss, with market value and gains
 * recomputed from the current quote. Raw values arrive through the setters, and processDates turns
 * the date strings into epoch values. The getters for market value and gains, and
 * getDetailsFields, call checkCalculate, which reruns the calculation only while the inherited
 * quoteChanged flag is set. That calculation prices the position at the mark, the close, bid/ask
 * or last, depending on configuration and exchange state. The nested comparators supply per-column
 * sort keys for position lists.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;
import android.text.format.DateUtils;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.TraderNumberFormat;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Position extends BaseTradeInfo implements Comparable<Position> {

    /**
     * Raw date strings; processDates parses them into createDate and modifyDate.
     */
    private String CreateDate;
    private String ModifyDate;
    private String CompanyName;
    /**
     * Parsed dates shown by getDetailsFields; they stay null until processDates has run.
     */
    private Long createDate;
    private Long modifyDate;


    private Double Quantity;
    private boolean modifiedToday;
    private Double AverageOpenPrice;
    private Double RealizedProfitLoss;
    private Double CostBasis;
    private Double StopLossPrice;
    private Double TakeProfitPrice;
    private Double ContractSize;

    private Double AverageClosePrice;
    private Double PrevCloseMarketValue;
    private Double MarketValue;
    private Double DayQuantity;
    private Double GainOpen;
    private Double GainOpenPercents;
    private Double DailyCostBasis;
    private Double GainDay;
    private Double GainDayPercents;

    private Double DailyCloseProfitLoss;
    private Double ExcessChanges;
    private Double Gain;
    private Double GainPercents;
    private Double totalPl;
    /**
     * Null means the configuration has not been read yet; getIfToUseMark fills it once per
     * instance.
     */
    private Boolean ifToUseMark = null;

    public Position() {
        super();

    }

    /**
     * Stores the quote and recalculates if needed before formatting, so the P/L fields reflect
     * this quote. The quote's precision sets the decimals of every numeric field. The returned
     * list order is the display order.
     */
    @Override
    public List<Field> getDetailsFields(Quote quote, Context ctx) {
        int precision = Quote.getPrecisionFor(quote);
        setQuote(quote);
        checkCalculate();

        TraderNumberFormat formatter = NumberFormatter.getNumberFormatter(precision);
        List<Field> fields = new ArrayList<>();
        fields.add(new Field(FieldFormatUtil.getSecurityTypeFormatted(ctx, this.getEtnaSecurityType()), R.string.securityTypeMobile));
        fields.add(new Field(FieldFormatUtil.getPositionSideFormatted(ctx, Quantity), R.string.positionMobile));
        fields.add(new Field(FieldFormatUtil.getQuantityFormatted(ctx, this, quote), R.string.quantityFieldMobile, FieldFormatUtil.getFieldBehaviorFormatted(Quantity)));

        fields.add(new Field(formatter.formatWithNulls(GainDay), R.string.plDayMobile, FieldFormatUtil.getFieldBehaviorFormatted(GainDay)));

        fields.add(new Field(FieldFormatUtil.getValueAndPercentsFormatted(ctx, Quantity, GainOpen, precision, GainOpenPercents, this), R.string.plOpenMobile, FieldFormatUtil.getFieldBehaviorFormatted(GainOpen)));

        fields.add(new Field(formatter.formatWithNulls(AverageOpenPrice), R.string.posAvgOpenPriceMobile));
        fields.add(new Field(formatter.formatWithNulls(MarketValue), R.string.marketValueFieldMobile));

        fields.add(new Field(formatter.formatWithNulls(RealizedProfitLoss), R.string.realizedPLMobile, FieldFormatUtil.getFieldBehaviorFormatted(RealizedProfitLoss)));

        fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(ctx, createDate), R.string.createDateFieldMobile));
        fields.add(new Field(FieldFormatUtil.getOrderDateFormatted(ctx, modifyDate), R.string.modifyDateFieldMobile));

        return fields;
    }

    @Override
    public boolean isActionAvailable() {
        return Quantity !=0;
    }

    @Override
    public void processDates() {
        // DateUtil converts the strings; modifiedToday then tests the modify time against the
        // device's current day.
        createDate = DateUtil.processDate(CreateDate);
        modifyDate = DateUtil.processDate(ModifyDate);
        modifiedToday = DateUtils.isToday(modifyDate);
    }



    private void checkCalculate() {
        // Skips recalculation unless the inherited flag says the quote changed, so repeated getter
        // calls during a sort don't redo the arithmetic.
        if (quoteChanged) {
            calculate(mQuote, currentExchangeState);
        }
    }

    private Boolean getIfToUseMark() {
        if (ifToUseMark == null) {
            // Reads the application configurator once and caches the result, so later
            // configuration changes don't reach an existing Position.
            ifToUseMark = DataManager.getInstance().getApplicationConfigurator().isEnableMark();
        }

        return ifToUseMark;
    }

    private void calculate(final Quote quote,  ExchangeState exchangeState) {

        if (getIfToUseMark()) {
            calculateWithMark(quote, exchangeState, true);
        } else {
            calculateWithMark(quote, exchangeState, false);
        }

    }

    /**
     * Returns without touching any derived field when a required input is missing. A
     * DailyCloseProfitLoss of zero also needs DailyCostBasis, because GainDay then uses it. The
     * previous results stay in place in that case.
     */
    private void calculateWithMark(final Quote quote, ExchangeState exchangeState, boolean ifCheckMarkAtBegining) {
        if (Quantity == null || quote == null || quote.getLast() == null || quote.getClose() == null || RealizedProfitLoss == null || ContractSize == null || CostBasis == null
                || quote.getBid() == null || quote.getAsk() == null || AverageOpenPrice == null
                || DailyCloseProfitLoss == null || (DailyCloseProfitLoss == 0 && DailyCostBasis == null)) {
            return;
        }
        this.mQuote = quote;
        // Example, long: price 10, Quantity 5, ContractSize 100 gives MarketValue 5000. Short
        // positions have negative Quantity, so their MarketValue is negative.
        MarketValue = getPriceBasedOnMarketState(quote, exchangeState, ifCheckMarkAtBegining) * Quantity * ContractSize;
        // With AverageOpenPrice 8 this is 5000 - 8*5*100 = 1000. Short example: ask 10, Quantity
        // -5, open 12 gives -5000 - (-6000) = 1000, a gain as the price fell.
        GainOpen = MarketValue - AverageOpenPrice * Quantity * ContractSize;
        // The open cost's absolute value keeps the sign of the gain. 1000*100/|4000| = 25 for the
        // long example and 1000*100/|-6000| ≈ 16.67 for the short one. CostBasis is the divisor
        // only when AverageOpenPrice is zero.
        GainOpenPercents = GainOpen * 100.00 / Math.abs(AverageOpenPrice != 0 ? AverageOpenPrice * Quantity * ContractSize : CostBasis);
        PrevCloseMarketValue = quote.getClose() * Quantity * ContractSize;
        // A zero DailyCloseProfitLoss measures against DailyCostBasis; otherwise against the
        // previous close. Example: close 9 gives PrevCloseMarketValue 4500, so GainDay = 5000 -
        // 4500 = 500.
        GainDay = (DailyCloseProfitLoss == 0) ? MarketValue - DailyCostBasis : MarketValue - PrevCloseMarketValue;
        // Total P/L is the unrealized open gain plus realized P/L.
        totalPl = GainOpen + (RealizedProfitLoss != null ? RealizedProfitLoss : 0);
    }

    private Double getPriceBasedOnMarketState(final Quote quote, ExchangeState exchangeState, boolean ifCheckMarkAtBegining) {
        Double priceBasedOnMarketState = null;

        // With marking enabled, any non-null mark is used as is, even zero. The last-price
        // fallback below does not apply to it.
        if (ifCheckMarkAtBegining && quote.getMark() !=null) { // mark takes precedence regardless of market state
            priceBasedOnMarketState = quote.getMark();
        } else {
            // Outside open hours, non-forex positions use the close. Forex always takes the
            // bid/ask path.
            if (!isForex() && !ExchangeState.opened.equals(exchangeState)) {
                priceBasedOnMarketState = quote.getClose();
            } else {
                // Longs are valued at the bid, the price they could sell at. Shorts, and a zero
                // quantity, use the ask.
                if (Quantity > 0) {
                    priceBasedOnMarketState = quote.getBid();
                } else {
                    priceBasedOnMarketState = quote.getAsk();
                }
            }

            // A missing or zero close, bid or ask falls back to the last trade price.
            if (priceBasedOnMarketState == null || priceBasedOnMarketState == 0) {
                priceBasedOnMarketState = quote.getLast();
            }
        }

        return priceBasedOnMarketState;
    }

    /**
     * Triggers recalculation first, unlike the plain field reads in some comparators below.
     */
    public Double getMarketValue() {
        checkCalculate();
        return MarketValue;
    }

    /**
     * Returns only what setGain stored; calculateWithMark does not set this field.
     */
    public Double getGain() {
        return Gain;
    }

    public Double getGainPercents() {
        return GainPercents;
    }

    public Double getGainOpen() {
        checkCalculate();
        return GainOpen;
    }

    public Double getGainOpenPercents() {
        checkCalculate();
        return GainOpenPercents;
    }

    public Double getDailyCloseProfitLoss() {
        return DailyCloseProfitLoss;
    }

    public Double getDayQuantity() {
        return DayQuantity;
    }

    public Double getExcessChanges() {
        return ExcessChanges;
    }

    public Double getGainDay() {
        checkCalculate();

        return GainDay;
    }

    /**
     * Recalculation does not set GainDayPercents, so this returns whatever the setter stored.
     */
    public Double getGainDayPercents() {
        checkCalculate();
        return GainDayPercents;
    }

    @Override
    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public Double getAverageClosePrice() {
        return AverageClosePrice;
    }

    public void setAverageClosePrice(Double averageClosePrice) {
        AverageClosePrice = averageClosePrice;
    }

    public Double getAverageOpenPrice() {
        return AverageOpenPrice;
    }

    public void setAverageOpenPrice(Double averageOpenPrice) {
        AverageOpenPrice = averageOpenPrice;
    }

    public Double getCostBasis() {
        return CostBasis;
    }

    public void setCostBasis(Double costBasis) {
        CostBasis = costBasis;
    }

    public Double getDailyCostBasis() {
        return DailyCostBasis;
    }

    public void setDailyCostBasis(Double dailyCostBasis) {
        DailyCostBasis = dailyCostBasis;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public void setQuantity(Double quantity) {
        Quantity = quantity;
    }

    public Double getRealizedProfitLoss() {
        return RealizedProfitLoss;
    }

    public void setRealizedProfitLoss(Double realizedProfitLoss) {
        RealizedProfitLoss = realizedProfitLoss;
    }

    public Double getStopLossPrice() {
        return StopLossPrice;
    }

    public void setStopLossPrice(Double stopLossPrice) {
        StopLossPrice = stopLossPrice;
    }

    public Double getTakeProfitPrice() {
        return TakeProfitPrice;
    }

    public void setTakeProfitPrice(Double takeProfitPrice) {
        TakeProfitPrice = takeProfitPrice;
    }

    public static class SymbolOrderComparatorCompatible extends SortOrderComparator<Position, Double> {

        @Override
        public Double getField(Position position) {
            return null;
        }

        /**
         * Null positions or null symbols always sort after real ones, whatever the sort direction.
         * Only symbol-to-symbol comparisons are flipped by the direction. Example: with direction
         * -1, "AAA" vs "BBB" returns positive, but a null symbol still returns 1.
         */
        @Override
        public int compare(Position first, Position second) {

            boolean isFirstEmpty = first == null || first.getSymbol() == null;
            boolean isSecondEmpty = second == null || second.getSymbol() == null;
            if (isFirstEmpty && isSecondEmpty) {
                return 0;
            }
            if (isFirstEmpty) {
                return 1;
            }
            if (isSecondEmpty) {
                return -1;
            }
            return sortOrder.getDirection() * first.getSymbol().compareTo(second.getSymbol());
        }
    }

    public static class SymbolOrderComparator extends SortOrderComparator<Position, String> {
        @Override
        public String getField(Position position) {
            return position.getSymbol();
        }
    }

    public static class AvgOpenPriceOrderComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getAverageOpenPrice();
        }
    }

    public static class QtyOrderComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getQuantity();
        }
    }

    public static class CostBasisComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            // Reads the field directly, so no recalculation happens while sorting.
            return position.CostBasis;
        }
    }

    public static class RealizedProfitLossComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.RealizedProfitLoss;
        }
    }

    public static class MarketValueComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            // Returns the last computed or set MarketValue without calling checkCalculate, unlike
            // getMarketValue.
            return position.MarketValue;
        }
    }

    public static class GainDayPercentsComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            // Goes through the getter, so sorting may trigger checkCalculate on each position.
            return position.getGainDayPercents();
        }
    }

    public static class GainDayComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getGainDay();
        }
    }

    public static class GainOpenPercentsComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getGainOpenPercents();
        }
    }

    public static class GainOpenComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getGainOpen();
        }
    }

    public static class BidOrderComparator extends SortOrderComparator<Position, Double> {

        @Override
        public Double getField(Position position) {
            // Positions without a quote yield a null key; SortOrderComparator decides where nulls
            // go.
            return position.getQuote() != null ? position.getQuote().getBid() : null;
        }
    }

    public static class LastOrderComparator extends SortOrderComparator<Position, Double> {

        @Override
        public Double getField(Position position) {
            return position.getQuote() != null ? position.getQuote().getLast() : null;
        }
    }

    public static class AskOrderComparator extends SortOrderComparator<Position, Double> {

        @Override
        public Double getField(Position position) {
            return position.getQuote() != null ? position.getQuote().getAsk() : null;
        }
    }

    public static class MarkOrderComparator extends SortOrderComparator<Position, Double> {

        @Override
        public Double getField(Position position) {
            return position.getQuote() != null ? position.getQuote().getMark() : null;
        }
    }

    public static class ChangePercentComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            return position.getQuote() != null ? position.getQuote().getChangePc() : null;
        }
    }

    public static class TotalPLComparator extends SortOrderComparator<Position, Double> {
        @Override
        public Double getField(Position position) {
            // Holds the value from the last calculation or from setTotalPl; no recalculation is
            // triggered.
            return position.totalPl;
        }
    }

    @Override
    public int compareTo(@NotNull Position other) {
        // Natural order follows the inherited name value, not the symbol used by the symbol
        // comparators.
        return this.getNameValue().compareTo(other.getNameValue());
    }

    public double getContractSize() {
        // A stored size is truncated to a whole number, so 2.5 gives 2.0. Without one, options
        // default to 100 units and other instruments to 1.
        return ContractSize != null ? ContractSize.intValue() : isOption() ?  100 : 1;
    }

    public Leg convertToLeg() {
        // Builds the leg that closes the position: longs sell and shorts (or zero) buy to cover,
        // always for the absolute quantity. Example: Quantity -3 gives BuyToCover 3.
        Leg leg = new Leg(Quantity > 0 ? Side.Sell : Side.BuyToCover, Math.abs(Quantity), getSecurity());
        if (isOption()) {
            // Option legs carry the position name and an empty description instead of the
            // security's own text.
            leg.setOption(true);
            leg.setSecurityName(getName());
            leg.setSecurityDescription("");
        }
        return leg;
    }

    /**
     * The stored value feeds calculateWithMark directly; getContractSize applies defaults only
     * when reading.
     */
    public void setContractSize(Double contractSize) {
        ContractSize = contractSize;
    }

    public Double getTotalPl() {
        return totalPl;
    }

    public void setTotalPl(Double totalPl) {
        this.totalPl = totalPl;
    }

    public void setDailyCloseProfitLoss(Double dailyCloseProfitLoss) {
        DailyCloseProfitLoss = dailyCloseProfitLoss;
    }

    public void setDayQuantity(Double dayQuantity) {
        DayQuantity = dayQuantity;
    }

    public void setExcessChanges(Double excessChanges) {
        ExcessChanges = excessChanges;
    }

    /**
     * Overwritten by the next recalculation whenever all inputs are present.
     */
    public void setMarketValue(Double marketValue) {
        MarketValue = marketValue;
    }

    public void setGain(Double gain) {
        Gain = gain;
    }

    public void setGainPercents(Double gainPercents) {
        GainPercents = gainPercents;
    }

    public void setGainDay(Double gainDay) {
        GainDay = gainDay;
    }

    public void setGainOpen(Double gainOpen) {
        GainOpen = gainOpen;
    }
    public void setGainOpenPercents(Double gainOpenPercents) {
        GainOpenPercents = gainOpenPercents;
    }
}
