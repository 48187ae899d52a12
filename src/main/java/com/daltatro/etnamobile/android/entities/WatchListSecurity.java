/*
 * Extends Security with the data a watch list row needs: trading permissions, option details such
 * as strike and series, margin rate, the latest quote, chart data and flags for open positions and
 * orders. The chart data and its validity flag work as a pair: replacing the data clears the flag,
 * and the caller marks it valid again. Each nested comparator pulls one sortable value out of a
 * security, mostly from its quote, and hands it to SortOrderComparator, which does the ordering.
 * toString shows only the symbol.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;

import java.util.List;

/**
 * Security in a watch list
 */

public class WatchListSecurity extends Security {
	private boolean Enabled;
	private boolean HasOptions;
	private boolean AllowMargin;
	private boolean AllowShort;
	private boolean AllowTrade;
	private int ExpirationType;
	private int MarginRate;
	private long ParentId;
	private long SeriesId;
	private double StrikePrice;
	private int Type;
	private String SourceId;
	private String UnderlyingSecuritySymbol;

	private String Name;
	private String Exchange;
	private String Currency;
	private String Unit;

	/**
	 * Null until a quote is set; each quote-based comparator below checks for this and yields null
	 * instead of throwing.
	 */
	private Quote mQuote;
	/**
	 * Set through setChartDataList, so each replacement also clears chartValid.
	 */
	private List<ChartData> chartDataList;

	/**
	 * Boxed flags, so null is a third state besides true and false, and unboxing a null value
	 * throws.
	 */
	private Boolean hasPosition, hasOrder;

	/**
	 * Transient, so it is left out of the serialized form and a restored object starts with false.
	 */
	private transient boolean chartValid = false;

	@Override
	public String toString() {
		// Only the symbol inherited from Security appears, none of this class's own fields.
		return getSymbol();
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getExchange() {
		return Exchange;
	}

	public void setExchange(String exchange) {
		Exchange = exchange;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String Currency) {
		this.Currency = Currency;
	}

	public boolean isEnabled() {
		return Enabled;
	}

	public void setEnabled(boolean Enabled) {
		this.Enabled = Enabled;
	}

	/**
	 * Allows margin operations
	 */
	public boolean isAllowMargin() {
		return AllowMargin;
	}

	public void setAllowMargin(boolean allowMargin) {
		AllowMargin = allowMargin;
	}

	/**
	 * If short operations are allowed
	 */
	public boolean isAllowShort() {
		return AllowShort;
	}

	public void setAllowShort(boolean allowShort) {
		AllowShort = allowShort;
	}

	/**
	 * If this securities is allowed for trade
	 */
	public boolean isAllowTrade() {
		return AllowTrade;
	}

	public void setAllowTrade(boolean allowTrade) {
		AllowTrade = allowTrade;
	}

	public boolean isHasOptions() {
		return HasOptions;
	}

	public void setHasOptions(boolean hasOptions) {
		HasOptions = hasOptions;
	}

	/**
	 * Expiration type
	 */
	public int getExpirationType() {
		return ExpirationType;
	}

	public void setExpirationType(int expirationType) {
		ExpirationType = expirationType;
	}

	public int getMarginRate() {
		return MarginRate;
	}

	public void setMarginRate(int marginRate) {
		MarginRate = marginRate;
	}

	public long getParentId() {
		return ParentId;
	}

	public void setParentId(long parentId) {
		ParentId = parentId;
	}

	public long getSeriesId() {
		return SeriesId;
	}

	public void setSeriesId(long seriesId) {
		SeriesId = seriesId;
	}

	public double getStrikePrice() {
		return StrikePrice;
	}

	public void setStrikePrice(double strikePrice) {
		StrikePrice = strikePrice;
	}

	/**
	 * Security type
	 */
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public EtnaSecurityType getSecurityType() {
		// Maps the stored int to an enum constant by ordinal, so 0 gives the first declared
		// EtnaSecurityType; a negative value or one past the last constant throws
		// ArrayIndexOutOfBoundsException, and reordering the enum changes every mapping.
		return EtnaSecurityType.values()[getType()];
	}

	/**
	 * Source identifier
	 */
	public String getSourceId() {
		return SourceId;
	}

	public void setSourceId(String sourceId) {
		SourceId = sourceId;
	}

	public String getUnderlyingSecuritySymbol() {
		return UnderlyingSecuritySymbol;
	}

	public void setUnderlyingSecuritySymbol(String underlyingSecuritySymbol) {
		UnderlyingSecuritySymbol = underlyingSecuritySymbol;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String Unit) {
		this.Unit = Unit;
	}

	public Quote getQuote() {
		return mQuote;
	}

	public void setQuote(Quote quote) {
		this.mQuote = quote;
	}

	public boolean isChartValid() {
		return chartValid;
	}

	/**
	 * Lets the caller record that the current chart data has been handled; setChartDataList clears
	 * it again.
	 */
	public void setChartValid(boolean chartValid) {
		this.chartValid = chartValid;
	}

	public List<ChartData> getChartDataList() {
		return chartDataList;
	}

	public void setChartDataList(List<ChartData> chartDataList) {
		this.chartDataList = chartDataList;
		// New data invalidates the chart, so callers must call setChartValid(true) after this
		// setter once the data is handled; calling it before leaves the flag false.
		chartValid = false;
	}

	public int getVolumePrecision() {
		// No setter in this class writes this field, so it keeps the int default of 0 unless a
		// value is written into it by other means.
		return VolumePrecision;
	}

	private int VolumePrecision;

	public static class PriceOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			// A security without a quote gives null; SortOrderComparator decides where null falls
			// against real prices.
			return security.getQuote() != null ? security.getQuote().getLast(): null;
		}
	}

	public static class YearLowOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getWeek52Low(): null;
		}
	}

	public static class YearHighOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getWeek52High(): null;
		}
	}

	public static class LowOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getLow(): null;
		}
	}

	public static class HighOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getHigh(): null;
		}
	}

	public static class OpenOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getOpen(): null;
		}
	}

	public static class CloseOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getClose(): null;
		}
	}

	public static class ChangePercentOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			// Percent change and the absolute change in the next comparator are separate keys and
			// can order rows differently: a 1.00 move on a 10.00 price is 10%, but on a 100.00
			// price it is only 1%.
			return security.getQuote() != null ? security.getQuote().getChangePc(): null;
		}
	}

	public static class ChangeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getChange(): null;
		}
	}

	public static class BidSizeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			// Sizes and volumes also come back as Double, so one SortOrderComparator type serves
			// every quote column.
			return security.getQuote() != null ? security.getQuote().getBidSize(): null;
		}
	}

	public static class BidOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getBid(): null;
		}
	}

	public static class AskSizeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getAskSize(): null;
		}
	}

	public static class AskOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getAsk(): null;
		}
	}

	public static class TotalDailyVolumeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getTotalDailyVolume(): null;
		}
	}

	public static class VolumeOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getVolume(): null;
		}
	}

	public static class LastOrderComparator extends SortOrderComparator<WatchListSecurity, Double> {
		@Override
		public Double getField(WatchListSecurity security) {
			return security.getQuote() != null ? security.getQuote().getLast(): null;
		}
	}

	public static class SymbolOrderComparator extends SortOrderComparator<WatchListSecurity, String> {
		@Override
		public String getField(WatchListSecurity security) {
			// Keyed on the symbol rather than the quote, so it sorts even before any quote
			// arrives.
			return security.getSymbol();
		}
	}

	public Boolean getHasPosition() {
		return hasPosition;
	}

	public void setHasPosition(Boolean hasPosition) {
		this.hasPosition = hasPosition;
	}

	public Boolean getHasOrder() {
		return hasOrder;
	}

	public void setHasOrder(Boolean hasOrder) {
		this.hasOrder = hasOrder;
	}
}
