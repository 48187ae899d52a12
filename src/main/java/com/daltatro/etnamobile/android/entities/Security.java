package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.ApplicationConfigurator;

import java.io.Serializable;

/**
 * A tradable instrument as the server identifies it. Securities are the same when their ids are.
 */
public class Security implements Serializable {
    private Long Id;
    private String Symbol;
    private String SymbolDisplay;
    private String Description;
    private String Signature;
    /**
     * Price decimals, or Quote.UNKNOWN_PRECISION while the server has not given them.
     */
    public int Precision = Quote.UNKNOWN_PRECISION;

    /**
     * True while the security is not in the current watch list, so it can be added to it.
     */
    private boolean isNew = true;

    public Security() {
    }

    public Security(Long id, String signature) {
        Id = id;
        Signature = signature;
    }

    public Security(Long id, String signature, String symbol, String description) {
        this(id, signature);
        Symbol = symbol;
        Description = description;
    }

    public Long getId() {
        return Id;
    }

    public String getSymbol() {
        return Symbol;
    }

    /**
     * The symbol as shown to the user; the plain symbol when the server gives no display form.
     */
    public String getSymbolDisplay() {
        return SymbolDisplay != null ? SymbolDisplay : Symbol;
    }

    public String getDescription() {
        return Description;
    }

    public String getSignature() {
        return Signature;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * The key quotes and market depth are subscribed with: the id, or the symbol when the app
     * settings subscribe by name.
     */
    public String getSubscriptionString(ApplicationConfigurator configurator) {
        return configurator.getSecuritySubscriptionType() == ApplicationConfigurator.SUBSCRIPTION_TYPE_NAME
                ? getSymbol() : String.valueOf(Id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Security) || Id == null) {
            return false;
        }
        return Id.equals(((Security) o).Id);
    }

    @Override
    public int hashCode() {
        return Id != null ? Id.hashCode() : 0;
    }
}
