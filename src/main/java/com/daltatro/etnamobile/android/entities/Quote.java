/*
 * Holds one market quote for a security: prices, sizes, volumes, exchanges and a date string, plus
 * a FieldBehavior per numeric field that marks whether that value rose, fell or held. updateQuote
 * merges a newer quote into this one field by field. It keeps old values where the new one is null
 * and recomputes the behaviour flags. invalidate resets the bid, ask, last and mark flags unless
 * an update has set isUpdated. Display precisions are computed lazily from the security and the
 * price magnitudes, cached behind precisionsOK, and dropped when the security changes or a price
 * crosses the below-one boundary; getDetailedFields formats values with them into labelled Field
 * entries.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;
import android.util.Pair;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.utils.DateUtil;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.TraderNumberFormat;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Quote implements Serializable
{

   /**
    * Sentinel held in Security.Precision; when calculatePrecisions sees it, it logs the security
    * and keeps the default precision of 2.
    */
   public static final int UNKNOWN_PRECISION = -1;
   /**
    * Set to true by updateQuote; while true, invalidate leaves the change flags alone. Only
    * setUpdated can clear it again.
    */
   boolean isUpdated = false;

   /**
    * Taken from the security id; together with Signature it lets getSecurity build a Security when
    * none was supplied.
    */
   public Long Key;
   
   private String Signature;
   private Double Ask;
   private String AskMarket;
   private Double Bid;
   private String BidMarket;
   private Double Last;
   private String LastMarket;
   private Double AskSize;
   private Double BidSize;
   private Double Change;
   private Double ChangePc;
   private Double Open;
   private Double High;
   private Double Low;
   private Double Close;
   private Double Week52High;
   private Double Week52Low;
   private Double TotalDailyVolume;
   private Double Volume;
   private Double Mark;
   private String Date;

   private Double PreviousClose;

   private String BidExchange;
   private String AskExchange;
   private String LastExchange;

   /**
    * Every flag starts NEUTRAL and changes only through updateQuote, invalidate, the copy
    * constructor or, for ChangePc, its lazy getter.
    */
   private FieldBehavior AskChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior AskSizeChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior BidChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior BidSizeChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior LastChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior ChangeChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior OpenChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior HighChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior LowChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior CloseChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior ChangePcChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior MarkChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior VolumeChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior Week52HighChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior Week52LowChangeValue = FieldBehavior.NEUTRAL;
   private FieldBehavior TotalDailyVolumeChangeValue = FieldBehavior.NEUTRAL;

   /**
    * May be null until getSecurity builds one from Key and Signature or updateSecurity supplies a
    * WatchListSecurity.
    */
   private Security security;

   /**
    * Cached values, meaningful only while precisionsOK is true; read them through getPrecision and
    * getWeek52Precision, which recompute when needed.
    */
   private int precision;
   private int precisionWeek52;
   private boolean precisionsOK = false;

   public Quote()
   {
      super();
   }

   /**
    * A null security leaves Key and Signature null, so a later getSecurity builds a Security from
    * nulls.
    */
   public Quote(Security security)
   {
      this();
      this.security = security;
      if (security != null)
      {
         this.Key = security.getId();
         this.Signature = security.getSignature();
      }
   }

   /**
    * siblingQuote must not be null, since its fields are read directly. The security reference is
    * shared rather than copied, and the cached precision state is copied so the new quote does not
    * recompute it. The ChangePc flag goes through its getter, which may turn NEUTRAL into RISE or
    * FALL first.
    */
   public Quote(Quote siblingQuote)
   {
      this(siblingQuote.security);
      if (this.security == null)
      {
         this.Key = siblingQuote.Key;
         this.Signature = siblingQuote.Signature;
      }

      this.Ask = siblingQuote.getAsk();
      this.AskChangeValue = siblingQuote.getAskChangeValue();
      this.AskMarket = siblingQuote.getAskMarket();
      this.Bid = siblingQuote.getBid();
      this.BidChangeValue = siblingQuote.getBidChangeValue();
      this.BidMarket = siblingQuote.getBidMarket();
      this.Last = siblingQuote.getLast();
      this.LastChangeValue = siblingQuote.getLastChangeValue();
      this.LastMarket = siblingQuote.getLastMarket();
      this.AskSize = siblingQuote.getAskSize();
      this.AskSizeChangeValue = siblingQuote.getAskSizeChangeValue();
      this.BidSize = siblingQuote.getBidSize();
      this.BidSizeChangeValue = siblingQuote.getBidSizeChangeValue();
      this.Change = siblingQuote.getChange();
      this.ChangeChangeValue = siblingQuote.getChangeChangeValue();
      this.ChangePc = siblingQuote.getChangePc();
      this.ChangePcChangeValue = siblingQuote.getChangePcChangeValue();
      this.Open = siblingQuote.getOpen();
      this.OpenChangeValue = siblingQuote.getOpenChangeValue();
      this.High = siblingQuote.getHigh();
      this.HighChangeValue = siblingQuote.getHighChangeValue();
      this.Low = siblingQuote.getLow();
      this.LowChangeValue = siblingQuote.getLowChangeValue();
      this.Close = siblingQuote.getClose();
      this.CloseChangeValue = siblingQuote.getCloseChangeValue();
      this.Week52High = siblingQuote.getWeek52High();
      this.Week52HighChangeValue = siblingQuote.getWeek52HighChangeValue();
      this.Week52Low = siblingQuote.getWeek52Low();
      this.Week52LowChangeValue = siblingQuote.getWeek52LowChangeValue();
      this.TotalDailyVolume = siblingQuote.getTotalDailyVolume();
      this.TotalDailyVolumeChangeValue = siblingQuote.getTotalDailyVolumeChangeValue();
      this.Volume = siblingQuote.getVolume();
      this.VolumeChangeValue = siblingQuote.getVolumeChangeValue();
      this.Mark = siblingQuote.getMark();
      this.MarkChangeValue = siblingQuote.getMarkChangeValue();
      this.PreviousClose = siblingQuote.PreviousClose;
      this.isUpdated = siblingQuote.isUpdated;
      this.precision = siblingQuote.precision;
      this.precisionWeek52 = siblingQuote.precisionWeek52;
      this.precisionsOK = siblingQuote.precisionsOK;
      this.Date = siblingQuote.getDate();
      this.BidExchange = siblingQuote.getBidExchange();
      this.AskExchange = siblingQuote.getAskExchange();
      this.LastExchange = siblingQuote.getLastExchange();
   }

   public void setUpdated(boolean isUpdated)
   {
      this.isUpdated = isUpdated;
   }

   /**
    * Only the bid, ask, their sizes, last and mark flags are reset; the other flags keep their
    * last direction.
    */
   public void invalidate()
   {
      if (!isUpdated)
      {
         this.AskChangeValue = FieldBehavior.NEUTRAL;
         this.AskSizeChangeValue = FieldBehavior.NEUTRAL;
         this.BidChangeValue = FieldBehavior.NEUTRAL;
         this.BidSizeChangeValue = FieldBehavior.NEUTRAL;
         this.LastChangeValue = FieldBehavior.NEUTRAL;
         this.MarkChangeValue = FieldBehavior.NEUTRAL;
      }
   }

   /**
    * Marks the quote updated before anything else, so a later invalidate keeps the freshly
    * computed flags. Price fields pass a precision, so a move across the below-one boundary drops
    * the cached precision; sizes, Change, Volume, TotalDailyVolume and Mark pass none and never
    * do.
    */
   public void updateQuote(Quote sourceQuote)
   {
      setUpdated(true);

      Pair<Double, FieldBehavior> Ask_PAIR =
          updateField(this.Ask, sourceQuote.Ask, this.AskChangeValue, this.precision);
      this.Ask = Ask_PAIR.first;
      this.AskChangeValue = Ask_PAIR.second;

      Pair<Double, FieldBehavior> AskSize_PAIR =
          updateField(this.AskSize, sourceQuote.AskSize, this.AskSizeChangeValue);
      this.AskSize = AskSize_PAIR.first;
      this.AskSizeChangeValue = AskSize_PAIR.second;

      Pair<Double, FieldBehavior> Bid_PAIR =
          updateField(this.Bid, sourceQuote.Bid, this.BidChangeValue, this.precision);
      this.Bid = Bid_PAIR.first;
      this.BidChangeValue = Bid_PAIR.second;

      Pair<Double, FieldBehavior> BidSize_PAIR =
          updateField(this.BidSize, sourceQuote.BidSize, this.BidSizeChangeValue);
      this.BidSize = BidSize_PAIR.first;
      this.BidSizeChangeValue = BidSize_PAIR.second;

      Pair<Double, FieldBehavior> Last_PAIR =
          updateField(this.Last, sourceQuote.Last, this.LastChangeValue, this.precision);
      this.Last = Last_PAIR.first;
      this.LastChangeValue = Last_PAIR.second;

      Pair<Double, FieldBehavior> Change_PAIR =
          updateField(this.Change, sourceQuote.Change, this.ChangeChangeValue);
      this.Change = Change_PAIR.first;
      this.ChangeChangeValue = Change_PAIR.second;

      Pair<Double, FieldBehavior> ChangePc_PAIR =
          updateField(this.ChangePc, sourceQuote.ChangePc, this.ChangePcChangeValue);
      this.ChangePc = ChangePc_PAIR.first;
      // The ChangePc flag comes from the sign of the resulting value, not from comparing old and
      // new: going from 1.5 to 0.8 still gives RISE because 0.8 is not negative.
      this.ChangePcChangeValue = getPercentsBehavior(ChangePc);

      Pair<Double, FieldBehavior> Open_PAIR =
          updateField(this.Open, sourceQuote.Open, this.OpenChangeValue, this.precision);
      this.Open = Open_PAIR.first;
      this.OpenChangeValue = Open_PAIR.second;

      Pair<Double, FieldBehavior> High_PAIR =
          updateField(this.High, sourceQuote.High, this.HighChangeValue, this.precision);
      this.High = High_PAIR.first;
      this.HighChangeValue = High_PAIR.second;

      Pair<Double, FieldBehavior> Low_PAIR =
          updateField(this.Low, sourceQuote.Low, this.LowChangeValue, this.precision);
      this.Low = Low_PAIR.first;
      this.LowChangeValue = Low_PAIR.second;

      Pair<Double, FieldBehavior> Close_PAIR =
          updateField(this.Close, sourceQuote.Close, this.CloseChangeValue, this.precision);
      this.Close = Close_PAIR.first;
      this.CloseChangeValue = Close_PAIR.second;

      Pair<Double, FieldBehavior> Volume_PAIR =
          updateField(this.Volume, sourceQuote.Volume, this.VolumeChangeValue);
      this.Volume = Volume_PAIR.first;
      this.VolumeChangeValue = Volume_PAIR.second;

      Pair<Double, FieldBehavior> Week52High_PAIR =
          updateField(this.Week52High, sourceQuote.Week52High, this.Week52HighChangeValue, this.precisionWeek52);
      this.Week52High = Week52High_PAIR.first;
      this.Week52HighChangeValue = Week52High_PAIR.second;

      Pair<Double, FieldBehavior> Week52Low_PAIR =
          updateField(this.Week52Low, sourceQuote.Week52Low, this.Week52LowChangeValue, this.precisionWeek52);
      this.Week52Low = Week52Low_PAIR.first;
      this.Week52LowChangeValue = Week52Low_PAIR.second;

      Pair<Double, FieldBehavior> TotalDailyVolume_PAIR =
          updateField(this.TotalDailyVolume, sourceQuote.TotalDailyVolume, this.TotalDailyVolumeChangeValue);
      this.TotalDailyVolume = TotalDailyVolume_PAIR.first;
      this.TotalDailyVolumeChangeValue = TotalDailyVolume_PAIR.second;

      Pair<Double, FieldBehavior> Mark_PAIR = updateField(this.Mark, sourceQuote.Mark, this.MarkChangeValue);
      this.Mark = Mark_PAIR.first;
      this.MarkChangeValue = Mark_PAIR.second;

      // These fields are replaced unconditionally, so a null in sourceQuote overwrites a known
      // value.
      this.PreviousClose = sourceQuote.PreviousClose;
      this.Date = sourceQuote.getDate();
      this.BidExchange = sourceQuote.getBidExchange();
      this.AskExchange = sourceQuote.getAskExchange();
      this.LastExchange = sourceQuote.getLastExchange();
   }

   /**
    * Zero counts as RISE. NaN fails both comparisons and lands in the last branch, giving NEUTRAL.
    */
   private FieldBehavior getPercentsBehavior(Double changePc)
   {
      if (changePc == null)
      {
         return FieldBehavior.NEUTRAL;
      }
      else if (changePc >= 0.0)
      {
         return FieldBehavior.RISE;
      }
      else if (changePc < 0.0)
      {
         return FieldBehavior.FALL;
      }
      else
      {
         return FieldBehavior.NEUTRAL;
      }
   }

   /**
    * Passing a null precision means this overload never drops the cached precision.
    */
   private Pair<Double, FieldBehavior> updateField(Double oldFieldValue, Double newFieldValue,
                                                   FieldBehavior oldFieldBheavior)
   {
      return updateField(oldFieldValue, newFieldValue, oldFieldBheavior, null);
   }

   /**
    * Direction comes from old minus new: old 10.5 and new 10.2 give a diff of 0.3, so FALL; equal
    * values give NEUTRAL. If either value is null, the old behaviour is kept. The returned value
    * is the new one when it is non-null, otherwise the old one.
    */
   private Pair<Double, FieldBehavior> updateField(Double oldFieldValue, Double newFieldValue,
                                                   FieldBehavior oldFieldBheavior, Integer precision)
   {
      FieldBehavior newFieldBehavior = oldFieldBheavior;
      if ((oldFieldValue != null) && (newFieldValue != null))
      {
         double diff = (oldFieldValue - newFieldValue);

         if (diff > 0)
         {
            newFieldBehavior = FieldBehavior.FALL;
         }
         else if (diff < 0)
         {
            newFieldBehavior = FieldBehavior.RISE;
         }
         else
         {
            newFieldBehavior = FieldBehavior.NEUTRAL;
         }

         // A non-zero price that moves across the (0,1) boundary makes exactly one side below one,
         // so the XOR holds. For example, 1.02 to 0.98 drops the cached precision and the next
         // read recomputes it. Both values are non-null here, so checkBelowOne's side effect
         // cannot clear precisionsOK.
         if ((precision != null) && (oldFieldValue != 0.0) && (newFieldValue != 0.0) &&
             (checkBelowOne(oldFieldValue) ^ checkBelowOne(newFieldValue)))
         {
            invalidatePrecision();
         }
      }

      Double resultingFieldValue;
      if (newFieldValue != null)
      {
         // new
         resultingFieldValue = newFieldValue;
      }
      else
      {
         // not changed
         resultingFieldValue = oldFieldValue;
      }

      return Pair.create(resultingFieldValue, newFieldBehavior);
   }

   /**
    * Reading the precisions first may run calculatePrecisions. The list holds ten fields in a
    * fixed order, each with its string resource and current flag. Sizes and volumes go through
    * FieldFormatUtil, with sizes also taking their exchange; prices use the precision formatters,
    * which handle nulls.
    */
   public List<Field> getDetailedFields(Context context, ApplicationConfigurator applicationConfigurator)
   {
      int precision = getPrecision();
      int week52Precision = getWeek52Precision();
      NumberFormatter.getNumberFormatter(0);

      TraderNumberFormat fieldFormatter =
          NumberFormatter.getNumberFormatter(precision);
      TraderNumberFormat week52FieldFormatter =
          NumberFormatter.getNumberFormatter(week52Precision);

      //@formatter:off
      return new ArrayList<Field>(Arrays.asList(
          new Field(FieldFormatUtil.getQuoteSizeFormatted(context, applicationConfigurator, BidSize, this.BidExchange),R.string.bidSizeFieldMobile,BidSizeChangeValue),
          new Field(FieldFormatUtil.getQuoteSizeFormatted(context, applicationConfigurator, AskSize, this.AskExchange),R.string.askSizeFieldMobile,AskSizeChangeValue),
          new Field(FieldFormatUtil.getQuoteSizeFormatted(context, applicationConfigurator, Volume, this.LastExchange),R.string.lastSizeFieldMobile,VolumeChangeValue),
          new Field(fieldFormatter.formatWithNulls(Open),R.string.openFieldMobile,OpenChangeValue),
          new Field(FieldFormatUtil.getVolumeFormatted(context, TotalDailyVolume),R.string.volumeFieldMobile,TotalDailyVolumeChangeValue),
          new Field(fieldFormatter.formatWithNulls(High),R.string.highFieldMobile,HighChangeValue),
          new Field(week52FieldFormatter.formatWithNulls(Week52High),R.string.yearHighFieldMobile,Week52HighChangeValue),
          new Field(fieldFormatter.formatWithNulls(Low),R.string.lowFieldMobile,LowChangeValue),
          new Field(week52FieldFormatter.formatWithNulls(Week52Low),R.string.yearLowFieldMobile,Week52LowChangeValue),
          new Field(fieldFormatter.formatWithNulls(Close),R.string.closeFieldMobile,CloseChangeValue)
          ));
      //@formatter:on

   }

   /**
    * Returns true only for values strictly between 0 and 1. As a side effect, a null value clears
    * precisionsOK, so the next precision read recomputes.
    */
   private boolean checkBelowOne(Double value)
   {
      precisionsOK = precisionsOK && (value != null);
      return (value != null) && (value > 0) && (value < 1);
   }

   /**
    * precisionsOK is set first so that checkBelowOne can clear it again when it inspects a null
    * price. If security was null, getSecurity builds one and clears precisionsOK as well, so the
    * next read recomputes.
    */
   private void calculatePrecisions()
   {
      precisionsOK = true;

      int precision = 2;
      int precisionWeek52 = precision;

      EtnaSecurityType securityType = null;
      if (getSecurity().Precision == UNKNOWN_PRECISION)
      {
         Logger.printToLog("QUOTE_DEBUG", "UNKNOWN_PRECISION: security=" + security);
      }
      else
      {
         precision = this.security.Precision;
         precisionWeek52 = precision;
         Security security = this.security;
         if (security instanceof WatchListSecurity)
         {
            WatchListSecurity watchListSecurity = (WatchListSecurity) security;
            securityType = watchListSecurity.getSecurityType();
         }

         Logger.printToLog("QUOTE_DEBUG", "PRECISION_FROM_SECURITY: security=" +
                                                                   security +
                                                                   ", precision=" +
                                                                   precision +
                                                                   ", securityType=" +
                                                                   securityType);
      }

      // Only a WatchListSecurity typed as CommonStock is adjusted. With a security precision of 2
      // and Last 0.45, precision becomes 4. The || chain stops at its first true result, so later
      // nulls are not inspected and cannot clear precisionsOK.
      if (securityType != null && securityType.equals(EtnaSecurityType.CommonStock))
      {
         if (checkBelowOne(Last) || checkBelowOne(Bid) || checkBelowOne(Ask) || checkBelowOne(Open) ||
             checkBelowOne(High) || checkBelowOne(Low) || checkBelowOne(Close))
         {
            precision = 4;
         }

         // The 52-week precision follows the main one but is raised to 4 when either bound is
         // below one. For example, Last 12.3 and Week52Low 0.8 give 2 and 4.
         precisionWeek52 = precision;
         if ((precisionWeek52 < 4) && (checkBelowOne(Week52High) || checkBelowOne(Week52Low)))
         {
            precisionWeek52 = 4;
         }

         Logger.printToLog("QUOTE_DEBUG", "PRECISIONS_BY_SECURITY_TYPE: security=" + security + ", precision=" +
                                                                                          precision +
                                                                                          ", precisionsOK=" +
                                                                                          precisionsOK);
      }

      this.precision = precision;
      this.precisionWeek52 = precisionWeek52;
   }

   /**
    * Computes the precision lazily on first read or after any invalidation, then serves the cached
    * value.
    */
   public int getPrecision()
   {
      if (!precisionsOK)
      {
         calculatePrecisions();
      }

      return this.precision;
   }

   public int getWeek52Precision()
   {
      if (!precisionsOK)
      {
         calculatePrecisions();
      }

      return this.precisionWeek52;
   }

   /**
    * True until updateSecurity supplies a WatchListSecurity; calling it may build a plain Security
    * through getSecurity.
    */
   public boolean needsSecurityUpdate()
   {
      return !(getSecurity() instanceof WatchListSecurity);
   }

   /**
    * Builds a plain Security from Key and Signature on first use, and drops the cached precision
    * because it was computed without one.
    */
   public Security getSecurity()
   {
      if (security == null)
      {
         security = new Security(Key, Signature);
         invalidatePrecision();
      }
      return security;
   }

   /**
    * A null argument is ignored, and a WatchListSecurity already in place is never replaced. The
    * first one supplied wins and forces the precision to be recomputed.
    */
   public void updateSecurity(WatchListSecurity watchListSecurity)
   {
      if (watchListSecurity != null && !(security instanceof WatchListSecurity))
      {
         this.security = watchListSecurity;
         invalidatePrecision();
      }
   }

   private void invalidatePrecision()
   {
      precisionsOK = false;
   }

   public Double getAsk()
   {
      return Ask;
   }

   public void setAsk(Double ask)
   {
      this.Ask = ask;
   }

   public String getAskMarket()
   {
      return AskMarket;
   }

   public void setAskMarket(String askMarket)
   {
      this.AskMarket = askMarket;
   }

   public Double getBid()
   {
      return Bid;
   }

   public void setBid(Double bid)
   {
      this.Bid = bid;
   }

   public String getBidMarket()
   {
      return BidMarket;
   }

   public void setBidMarket(String bidMarket)
   {
      this.BidMarket = bidMarket;
   }

   public Double getLast()
   {
      return Last;
   }

   public void setLast(Double last)
   {
      this.Last = last;
   }

   public void setMark(Double mark)
   {
      this.Mark = mark;
   }

   public String getLastMarket()
   {
      return LastMarket;
   }

   public void setLastMarket(String lastMarket)
   {
      this.LastMarket = lastMarket;
   }

   public Double getAskSize()
   {
      return AskSize;
   }

   public void setAskSize(Double askSize)
   {
      this.AskSize = askSize;
   }

   public Double getBidSize()
   {
      return BidSize;
   }

   public void setBidSize(Double bidSize)
   {
      this.BidSize = bidSize;
   }

   public Double getChange()
   {
      return Change;
   }

   public void setChange(Double change)
   {
      this.Change = change;
   }

   public Double getChangePc()
   {
      return ChangePc;
   }

   public void setChangePc(Double changePc)
   {
      this.ChangePc = changePc;
   }

   public Double getOpen()
   {
      return Open;
   }

   public void setOpen(Double open)
   {
      this.Open = open;
   }

   public Double getHigh()
   {
      return High;
   }

   public void setHigh(Double high)
   {
      this.High = high;
   }

   public Double getLow()
   {
      return Low;
   }

   public void setLow(Double low)
   {
      this.Low = low;
   }

   public Double getClose()
   {
      return Close;
   }

   public void setClose(Double close)
   {
      this.Close = close;
   }

   public FieldBehavior getAskChangeValue()
   {
      return AskChangeValue;
   }

   public FieldBehavior getBidChangeValue()
   {
      return BidChangeValue;
   }

   public FieldBehavior getLastChangeValue()
   {
      return LastChangeValue;
   }

   public FieldBehavior getAskSizeChangeValue()
   {
      return AskSizeChangeValue;
   }

   public FieldBehavior getBidSizeChangeValue()
   {
      return BidSizeChangeValue;
   }

   public FieldBehavior getChangeChangeValue()
   {
      return ChangeChangeValue;
   }

   /**
    * A NEUTRAL flag is resolved from the sign of ChangePc and stored, so later reads return RISE
    * or FALL without recomputing.
    */
   public FieldBehavior getChangePcChangeValue()
   {
      if (ChangePcChangeValue == FieldBehavior.NEUTRAL)
      {
         ChangePcChangeValue = getPercentsBehavior(ChangePc);
      }
      return ChangePcChangeValue;
   }

   public FieldBehavior getOpenChangeValue()
   {
      return OpenChangeValue;
   }

   public FieldBehavior getHighChangeValue()
   {
      return HighChangeValue;
   }

   public FieldBehavior getLowChangeValue()
   {
      return LowChangeValue;
   }

   public FieldBehavior getCloseChangeValue()
   {
      return CloseChangeValue;
   }

   /**
    * Only Last decides this; a quote with bid and ask but no last price reports no fields.
    */
   public boolean hasFields()
   {
      return Last != null;
   }

   public Double getWeek52High()
   {
      return Week52High;
   }

   public FieldBehavior getWeek52HighChangeValue()
   {
      return Week52HighChangeValue;
   }

   public Double getWeek52Low()
   {
      return Week52Low;
   }

   public FieldBehavior getWeek52LowChangeValue()
   {
      return Week52LowChangeValue;
   }

   public Double getTotalDailyVolume()
   {
      return TotalDailyVolume;
   }

   public FieldBehavior getTotalDailyVolumeChangeValue()
   {
      return TotalDailyVolumeChangeValue;
   }

   public Double getVolume()
   {
      return Volume;
   }

   public FieldBehavior getVolumeChangeValue()
   {
      return VolumeChangeValue;
   }

   public String getDate()
   {
      return Date;
   }

   public Double getMark()
   {
      return Mark;
   }

   public FieldBehavior getMarkChangeValue()
   {
      return MarkChangeValue;
   }

   public String getBidExchange()
   {
      return BidExchange;
   }

   public String getAskExchange()
   {
      return AskExchange;
   }

   public String getLastExchange()
   {
      return LastExchange;
   }

   /**
    * Parses Date in the formatter's own time zone, then switches that formatter to the device
    * default zone and formats again. Any exception, including one from a null or malformed Date,
    * is logged and yields null.
    */
   public String getDateLocal()
   {
      DateFormat dateFormatter = DateUtil.getQuoteDateFormatter();

      try
      {
         // Convert to a Date object using the formatter's own time zone
         Date dateUTC = dateFormatter.parse(Date);

         // Re-format using the default TimeZone
         dateFormatter.setTimeZone(TimeZone.getDefault());
         return dateFormatter.format(dateUTC);
      }
      catch (Exception e)
      {
         Logger.printToLog(e);
      }

      return null;
   }

   /**
    * Treats the result of DateUtil.processDate as epoch milliseconds instead of parsing the string
    * with the formatter. It then formats in the device default zone and returns null after logging
    * any exception.
    */
   public String getDateLocalSnapQuote()
   {
      DateFormat dateFormatter = DateUtil.getQuoteDateFormatter();

      try
      {
         // Convert the processed timestamp to a Date object
         Date dateUTC = new Date(DateUtil.processDate(Date));

         // Re-format using the default TimeZone
         dateFormatter.setTimeZone(TimeZone.getDefault());
         return dateFormatter.format(dateUTC);
      }
      catch (Exception e)
      {
         Logger.printToLog(e);
      }
      return null;
   }

   /**
    * Prints the cached precision fields as they stand, without recomputing them.
    */
   @Override
   public String toString()
   {
      return "Quote{" + "Key=" + Key + ", Ask=" + Ask + ", Bid=" + Bid + ", Last=" + Last + ", isUpdated=" +
             isUpdated + ", precision=" + precision + ", precisionWeek52=" + precisionWeek52 + '}';
   }

   /**
    * A null quote gets 2, the same default calculatePrecisions starts from.
    */
   public static int getPrecisionFor(Quote quote)
   {
      return (quote != null) ? quote.getPrecision() : 2; // default precision
   }

   /**
    * Returns 0 unless the security is a WatchListSecurity; calling getSecurity here may build a
    * plain Security on a quote that lacked one.
    */
   public static int getVolumePrecision(Quote quote)
   {
      return (quote != null && quote.getSecurity() instanceof WatchListSecurity) ? ((WatchListSecurity) quote.getSecurity()).getVolumePrecision() : 0;
   }

   public Double getPreviousClose()
   {
      return PreviousClose;
   }
}
