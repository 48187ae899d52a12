/*
 * Holds one user's trading preferences: default order settings for stock, option and forex
 * instruments, strike range sizes, how the verify screens behave, and quantity limits. The nested
 * Instrument classes each hold one instrument's defaults, and InstrumentInfo owns one instance of
 * each. UserSettings exposes only the stock fields and the option quantity and spreads through
 * flat getters and setters. updateSettings copies another object's values into this object's own
 * nested instances, and checkDifference reports whether a chosen subset of fields differs.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.utils.Logger;

public class UserSettings {

  /**
   * Divisor for getMaxSpreadsQuantity: with the default stock limit, 10000000 / 100 = 100000.
   */
  private static final int SPREADS = 100;

  /**
   * Created once per object and never replaced; updateSettings writes new values into it rather
   * than swapping the reference.
   */
  private InstrumentInfo Instruments = new InstrumentInfo();

  private int StrikeRangeNearMoney = 4;
  private int StrikeRangeMore = 8;

  /**
   * Three-state setting, but the boolean accessors below treat DoNotShow and ShowIfAnError alike
   * as "skip".
   */
  public enum VerifyType {
    Show, DoNotShow, ShowIfAnError
  }

  private VerifyType SkipVerifyOrder = VerifyType.Show;
  private VerifyType SkipVerifyCancelOrder = VerifyType.Show;
  private VerifyType SkipVerifyClosingPosition = VerifyType.Show;
  private VerifyType SkipVerifyOrderReplace = VerifyType.Show;

  private VerifyType SkipPlaceOrderStatus = VerifyType.Show;
  private VerifyType SkipCancelOrderStatus = VerifyType.Show;
  private VerifyType SkipClosingPositionStatus = VerifyType.Show;
  private VerifyType SkipOrderReplaceStatus = VerifyType.Show;

  private int MaxStocksQuantity = 10000000;
  private int MaxOptionsQuantity = 99;

  public UserSettings() {
  }

  /**
   * this() runs the field initializers first, so the copy gets its own InstrumentInfo, and src's
   * values are then written into it.
   */
  public UserSettings(UserSettings src) {
    this();
    updateSettings(src);
  }

  /**
   * src must not be null. Every field is copied, including SkipVerifyOrderReplace and the four
   * status fields, which checkDifference does not compare.
   */
  public void updateSettings(UserSettings src) {
    this.Instruments.update(src.Instruments);
    this.StrikeRangeNearMoney = src.StrikeRangeNearMoney;
    this.StrikeRangeMore = src.StrikeRangeMore;
    this.SkipVerifyOrder = src.SkipVerifyOrder;
    this.SkipVerifyCancelOrder = src.SkipVerifyCancelOrder;
    this.SkipVerifyClosingPosition = src.SkipVerifyClosingPosition;
    this.SkipVerifyOrderReplace = src.SkipVerifyOrderReplace;
    this.SkipPlaceOrderStatus = src.SkipPlaceOrderStatus;
    this.SkipCancelOrderStatus = src.SkipCancelOrderStatus;
    this.SkipClosingPositionStatus = src.SkipClosingPositionStatus;
    this.SkipOrderReplaceStatus = src.SkipOrderReplaceStatus;
    this.MaxStocksQuantity = src.MaxStocksQuantity;
    this.MaxOptionsQuantity = src.MaxOptionsQuantity;
  }

  /**
   * Returns true if any compared field differs. Only the instruments, both strike ranges, the
   * first three verify fields and both max quantities are compared, so a change only in
   * SkipVerifyOrderReplace or a status field gives false.
   */
  public boolean checkDifference(UserSettings src) {

    boolean result = this.Instruments.checkDifference(src.Instruments);

    // Each ternary reduces to the plain inequality, and |= keeps the result true once any field
    // has differed.
    result |= ((this.StrikeRangeNearMoney != src.StrikeRangeNearMoney) ? true : false);
    result |= ((this.StrikeRangeMore != src.StrikeRangeMore) ? true : false);
    result |= ((this.SkipVerifyOrder != src.SkipVerifyOrder) ? true : false);
    result |=
        ((this.SkipVerifyCancelOrder != src.SkipVerifyCancelOrder) ? true : false);
    result |= ((this.SkipVerifyClosingPosition !=
        src.SkipVerifyClosingPosition) ? true : false);
    result |= ((this.MaxStocksQuantity != src.MaxStocksQuantity) ?
        true : false);
    result |= ((this.MaxOptionsQuantity != src.MaxOptionsQuantity) ?
        true : false);

    return result;
  }

  ///////////////////////Instruments/////////////////////////////

  /**
   * @return the stocks quantity
   */
  public int getStocks() {
    return getInstruments().getStocks().getQuantity();
  }

  /**
   * @param stocks the Quantity to set
   */
  public void setStocks(int stocks) {
    // The Stocks-based setters here change only the stock defaults; the Options and Forex
    // instances keep their own order type, duration, exchange and AON.
    getInstruments().getStocks().setQuantity(stocks);
  }

  /**
   * @return the options quantity
   */
  public int getOptions() {
    return getInstruments().getOptions().getQuantity();
  }

  /**
   * @param options the options to set
   */
  public void setOptions(int options) {
    getInstruments().getOptions().setQuantity(options);
  }

  /**
   * @return the spreads quantity
   */
  public int getSpreads() {
    // Spreads come from the Options instance, not from Stocks.
    return getInstruments().getOptions().getSpreads();
  }

  /**
   * @param spreads the spreads to set
   */
  public void setSpreads(int spreads) {
    getInstruments().getOptions().setSpreads(spreads);
  }

  /**
   * @return the orderType
   */
  public OrderType getOrderType() {
    return getInstruments().getStocks().getOrderType();
  }

  /**
   * @param orderType the orderType to set
   */
  public void setOrderType(OrderType orderType) {
    getInstruments().getStocks().setOrderType(orderType);
  }

  /**
   * @return the durationType
   */
  public TimeInForce getDurationType() {
    return getInstruments().getStocks().getDurationType();
  }

  /**
   * @param durationType the durationType to set
   */
  public void setDurationType(TimeInForce durationType) {
    getInstruments().getStocks().setDurationType(durationType);
  }

  /**
   * @return the exchangeType
   */
  public String getExchangeType() {
    return getInstruments().getStocks().getExchangeType();
  }

  /**
   * @param exchangeType the exchangeType to set
   */
  public void setExchangeType(String exchangeType) {
    getInstruments().getStocks().setExchangeType(exchangeType);
  }

  /**
   * @return All Or None
   */
  public boolean isAON() {
    return getInstruments().getStocks().isAON();
  }

  /**
   * @param AON the All Or None flag to set
   */
  public void setAON(boolean AON) {
    getInstruments().getStocks().setAON(AON);
  }

  /**
   * @return Strike Range NearMoney
   */
  public int getStrikeRangeNearMoney() {
    return StrikeRangeNearMoney;
  }

  public void setStrikeRangeNearMoney(int StrikeRangeNearMoney) {
    this.StrikeRangeNearMoney = StrikeRangeNearMoney;
  }

  /**
   * Writes through Logger under the tag "SKIP".
   */
  private void log(String s) {
    Logger.printToLog("SKIP", s);
  }

  /**
   * @return Skip Verify Order Screen
   */
  public boolean isSkipVerifyOrder() {
    // Calling equals on the constant means a null field gives true (skip) instead of throwing.
    return !VerifyType.Show.equals(SkipVerifyOrder);
  }

  public void setSkipVerifyOrder(boolean skip) {
    // true stores ShowIfAnError, unlike setSkipVerifyCancelOrder, which stores DoNotShow. Going
    // through the boolean API therefore loses which of the two non-Show states was set.
    SkipVerifyOrder = skip ? VerifyType.ShowIfAnError : VerifyType.Show;
  }

  /**
   * @return Skip Verify Cancel Order Screen
   */
  public boolean isSkipVerifyCancelOrder() {
    return !VerifyType.Show.equals(SkipVerifyCancelOrder);
  }

  public void setSkipVerifyCancelOrder(boolean skip) {
    SkipVerifyCancelOrder = skip ? VerifyType.DoNotShow : VerifyType.Show;
  }

  /**
   * @return Skip Verify Closing Position Order Screen
   */
  public boolean isSkipVerifyClosingPosition() {
    return !VerifyType.Show.equals(SkipVerifyClosingPosition);
  }

  public void setSkipVerifyClosingPosition(boolean skip) {
    SkipVerifyClosingPosition = skip ? VerifyType.ShowIfAnError : VerifyType.Show;
  }

  /**
   * @return Strike Range More
   */
  public int getStrikeRangeMore() {
    return StrikeRangeMore;
  }

  public void setStrikeRangeMore(int StrikeRangeMore) {
    this.StrikeRangeMore = StrikeRangeMore;
  }

  /**
   * @return MaxStocksQuantity
   */
  public int getMaxStocksQuantity() {
    return MaxStocksQuantity;
  }

  /**
   * @return MaxOptionsQuantity
   */
  public int getMaxOptionsQuantity() {
    return MaxOptionsQuantity;
  }

  /**
   * @return MaxSpreadsQuantity
   */
  public int getMaxSpreadsQuantity() {
    // Integer division, so any remainder is dropped; the result follows MaxStocksQuantity, not
    // MaxOptionsQuantity.
    return (MaxStocksQuantity / SPREADS);
  }

  /**
   * @return the instruments
   */
  public InstrumentInfo getInstruments() {
    return Instruments;
  }

  @Override
  public String toString() {
    // Leaves out SkipVerifyOrderReplace and the four status fields.
    return "UserSettings{" + "Instruments=" + Instruments + ", StrikeRangeNearMoney=" +
        StrikeRangeNearMoney + ", StrikeRangeMore=" + StrikeRangeMore + ", SkipVerifyOrder=" +
        SkipVerifyOrder + ", SkipVerifyCancelOrder=" + SkipVerifyCancelOrder +
        ", SkipVerifyClosingPosition=" + SkipVerifyClosingPosition + ", " +
        "MaxStocksQuantity=" + MaxStocksQuantity + ", " +
        "MaxOptionsQuantity=" + MaxOptionsQuantity + "}";
  }

  /**
   * Per-instrument defaults. Subclasses change only the starting Quantity and, for Options, add
   * Spreads.
   */
  private static class Instrument {

    /**
     * Held as a Number but set only from ints and from other instances here, so it is never null.
     */
    protected Number Quantity = 0;

    protected TimeInForce DurationType = TimeInForce.Day;
    protected OrderType orderType = OrderType.Market;

    protected String ExchangeType = "Auto";

    protected boolean AON = false;

    public Instrument() {
    }

    public Instrument(Instrument src) {
      this();
      update(src);
    }

    /**
     * src must not be null. When called on an Options instance, the override also copies Spreads.
     */
    public void update(Instrument src) {
      this.Quantity = src.Quantity;
      this.orderType = src.orderType;
      this.DurationType = src.DurationType;
      this.ExchangeType = src.ExchangeType;
      this.AON = src.AON;
    }

    /**
     * A field that is null on this side is not compared at all, while a null on src against a
     * non-null value here counts as a difference.
     */
    public boolean checkDifference(Instrument src) {

      // Quantity is compared by numeric value, not by Number object reference.
      boolean result = (this.Quantity.doubleValue() != src.Quantity.doubleValue());

      result |=
          (this.orderType != null ? (this.orderType != src.orderType) : false);
      result |= (this.DurationType != null ? (this.DurationType != src.DurationType) :
          false);

      if (this.ExchangeType != null) {
        result |= !this.ExchangeType.equals(src.ExchangeType);
      }

      result |= this.AON != src.AON;

      return result;
    }

    /**
     * @return the quantity
     */
    public int getQuantity() {
      // Returns the int view of Quantity; with the int-only setters here this never truncates.
      return Quantity.intValue();
    }

    /**
     * @param quantity the quantity to set
     */
    public void setQuantity(int quantity) {
      Quantity = quantity;
    }

    /**
     * @return the orderType
     */
    public OrderType getOrderType() {
      return orderType;
    }

    /**
     * @param orderType the orderType to set
     */
    public void setOrderType(OrderType orderType) {
      this.orderType = orderType;
    }

    /**
     * @return the durationType
     */
    public TimeInForce getDurationType() {
      return DurationType;
    }

    /**
     * @param durationType the durationType to set
     */
    public void setDurationType(TimeInForce durationType) {
      this.DurationType = durationType;
    }

    /**
     * @return the exchangeType
     */
    public String getExchangeType() {
      return ExchangeType;
    }

    /**
     * @param exchangeType the exchangeType to set
     */
    public void setExchangeType(String exchangeType) {
      this.ExchangeType = exchangeType;
    }

    /**
     * @return the aon
     */
    public boolean isAON() {
      return AON;
    }

    public void setAON(boolean AON) {
      this.AON = AON;
    }

    @Override
    public String toString() {
      return "Instrument{" + "Quantity=" + Quantity + ", OrderType=" + orderType +
          ", DurationType=" + DurationType + ", ExchangeType='" + ExchangeType + '\'' + ", AON=" + AON +
          '}';
    }
  }

  private static class Stocks extends Instrument {

    public Stocks() {
      super();
      // Starts stock defaults at quantity 100 instead of the base value 0.
      this.Quantity = 100;
    }
  }

  private static class Options extends Instrument {

    protected int Spreads = 0;

    public Options() {
      super();
      this.Quantity = 1;
      // Options start at quantity 1 and 1 spread.
      this.Spreads = 1;
    }

    @Override
    public void update(Instrument src) {
      super.update(src);

      // Spreads are copied only when src is also an Options; a plain Instrument updates just the
      // base fields.
      if (src instanceof Options) {
        Options opt = ((Options) src);
        this.Spreads = opt.Spreads;
      }
    }

    @Override
    public boolean checkDifference(Instrument src) {
      boolean result = super.checkDifference(src);

      if (src instanceof Options) {
        // Only compared when src is an Options; otherwise the base result stands.
        result |= (this.Spreads != ((Options) src).Spreads);
      }

      return result;
    }


    /**
     * @return the spreads
     */
    public int getSpreads() {
      return Spreads;
    }

    /**
     * @param spreads the spreads to set
     */
    public void setSpreads(int spreads) {
      Spreads = spreads;
    }
  }

  private static class Forex extends Instrument {

    public Forex() {
      super();
      this.Quantity = 1;
    }
  }

  /**
   * Owns exactly one Stocks, one Options and one Forex instance for the life of the object; update
   * changes them in place.
   */
  private static class InstrumentInfo {

    private Stocks Stocks = new Stocks();

    private Options Options = new Options();
    private Forex Forex = new Forex();

    public InstrumentInfo() {
    }

    public InstrumentInfo(InstrumentInfo src) {
      this();
      update(src);
    }

    /**
     * src must not be null, and neither may its three nested instances.
     */
    public void update(InstrumentInfo src) {

      this.Stocks.update(src.Stocks);

      this.Options.update(src.Options);

      this.Forex.update(src.Forex);
    }

    public boolean checkDifference(InstrumentInfo src) {

      // The nested ternaries act as a short-circuit OR: once Stocks differs, Options and Forex are
      // not compared.
      return (this.Stocks.checkDifference(src.Stocks)) ? true : ((
          this.Options.checkDifference(src.Options)) ? true : this.Forex.checkDifference(src.Forex));
    }

    /**
     * @return the stocks
     */
    public Stocks getStocks() {
      return Stocks;
    }

    /**
     * @return the options
     */
    public Options getOptions() {
      return Options;
    }

    public Forex getForex() {
      return Forex;
    }

    @Override
    public String toString() {
      return "InstrumentInfo{" + "Stocks=" + Stocks + ", Options=" + Options + ", Forex=" +
          Forex + '}';
    }
  }
}
