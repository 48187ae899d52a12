/*
 * Abstract base for a trade-related record: ids, name, symbol, exchange, currency, a security type
 * string and account id, plus the latest quote and exchange state. The security type enum and a
 * Security object are derived from these fields on first request and then cached. Setting a quote
 * or an exchange state raises a changed flag that nothing in this class clears. Subclasses supply
 * the company name, date processing, action availability and the detail rows shown for a quote.
 */
package com.daltatro.etnamobile.android.entities;

import android.content.Context;

import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;

import java.io.Serializable;
import java.util.List;

public abstract class BaseTradeInfo implements Serializable {

    private Long Id;

    private String Name;

    private String Symbol;

    private String Exchange;

    private String Currency;

    private String SymbolDescription;

    private String SecurityType;

    private String Signature;

    private Long SecurityId;

    private int AccountId;

    /**
     * Cache filled by getEtnaSecurityType; it is not cleared when setSecurityType changes the
     * source string.
     */
    private EtnaSecurityType etnaSecurityTypeEnum;

    /**
     * Cache filled once by getSecurity from the fields at that moment.
     */
    private Security security;

    protected Quote mQuote;

    protected ExchangeState currentExchangeState;

    /**
     * Set to true by setQuote and setCurrentExchangeState; it is never reset here, so whoever
     * reads it must clear it.
     */
    protected boolean quoteChanged;

    /**
     * NameComparator sorts through this method, so a subclass that overrides it changes the sort
     * key.
     */
    public String getNameValue() {
        return getName();
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public void setSecurityId(Long securityId) {
        SecurityId = securityId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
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

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getSymbolDescription() {
        return SymbolDescription;
    }

    public void setSymbolDescription(String symbolDescription) {
        SymbolDescription = symbolDescription;
    }

    public String getSecurityType() {
        return SecurityType;
    }

    public void setSecurityType(String securityType) {
        SecurityType = securityType;
    }

    public int getAccountId() {
        return AccountId;
    }

    /**
     * Parses the type string on first call and reuses the result. If the parse returns null, the
     * next call parses again. After the first successful parse, a later setSecurityType has no
     * effect until setEtnaSecurityTypeEnum replaces the cached value.
     */
    public EtnaSecurityType getEtnaSecurityType() {
        if (etnaSecurityTypeEnum == null) {
            etnaSecurityTypeEnum = EtnaSecurityType.parse(getSecurityType());
        }
        return etnaSecurityTypeEnum;
    }

    public void setEtnaSecurityTypeEnum(EtnaSecurityType etnaSecurityType) {
        this.etnaSecurityTypeEnum = etnaSecurityType;
    }

    public Security getSecurity() {
        if (security == null) {
            // Built once from SecurityId, Signature, Name and the subclass's getCompanyName. Later
            // calls to setName or setSecurityId do not rebuild it, and no setter for Signature
            // appears in this class.
            security = new Security(SecurityId, Signature, Name, getCompanyName());
        }
        return security;
    }

    public boolean isOption() {
        return EtnaSecurityType.Option.equals(getEtnaSecurityType());
    }

    protected boolean isForex() {
        return EtnaSecurityType.ForeignExchangeContract.equals(getEtnaSecurityType());
    }

    public abstract void processDates();

    public abstract String getCompanyName();

    public abstract boolean isActionAvailable();

    public abstract List<Field> getDetailsFields(Quote currentQuote, Context context);

    public Quote getQuote() {
        return mQuote;
    }

    /**
     * Also flags the change so consumers know the display data moved.
     */
    public void setQuote(Quote mQuote) {
        this.mQuote = mQuote;
        quoteChanged = true;
    }

    public void setCurrentExchangeState(ExchangeState currentExchangeState) {
        quoteChanged = true;
        this.currentExchangeState = currentExchangeState;
    }

    /**
     * Orders records by display name through the shared SortOrderComparator base.
     */
    public static class NameComparator extends SortOrderComparator<BaseTradeInfo, String> {

        @Override
        public String getField(BaseTradeInfo tradeInfo) {
            return tradeInfo.getNameValue();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same runtime class, so two subclasses with the same Id are never
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseTradeInfo that = (BaseTradeInfo) o;
        // Id must be set before equals or hashCode is used, since both dereference it.
        return Id.equals(that.Id);

    }

    @Override
    public int hashCode() {
        return Id.hashCode();
    }
}
