/*
 * Models one leg of an order, adding option details to Leg: strike, option type, expiration, an
 * optional parent order id and a live Quote. The price is chosen by side, using the ask for sides
 * in Side.POSITIVE_SIDES and the bid for all others. The display name joins the parts that are
 * set. isFilledLeg checks whether the leg has everything it needs. Equality combines Leg's
 * equality with security, strike, option type and side, and the hash is built from matching
 * fields.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

public class AdvancedLeg extends Leg {
    private double strike;
    private OptionType optionType;
    /**
     * Starts as an empty Expiration rather than null, so the name and completeness checks read its
     * date directly.
     */
    private Expiration expiration = new Expiration();
    private Long parentOrderId;
    private Quote quote;

    private boolean showErrors;

    public AdvancedLeg(Security security, Side side) {
        super(security);

        setSide(side);
    }

    /**
     * Produces a blank option leg: security and side are cleared and only the quantity is set, so
     * isFilledLeg stays false until they are filled in.
     */
    public AdvancedLeg(Security security, int quantity) {
        super(security);

        setSecurity(null);
        setSide(null);
        setQuantity(quantity);
        setOption(true);
    }

    /**
     * The quote is attached at once, so getPrice and the bid and ask getters work straight away.
     */
    public AdvancedLeg(Side side, Number quantity, Security security, OptionType optionType, double strike, Quote quote) {
        super(security);

        this.optionType = optionType;
        this.strike = strike;
        setQuantity(quantity);
        setSide(side);
        setOption(true);

        setQuote(quote);
    }

    public double getPrice() {
        double price = 0d;
        if (quote != null) {
            // For example, a positive-side leg with an ask of 1.25 is priced at 1.25. A missing
            // ask or quote gives 0.
            if (Side.POSITIVE_SIDES.contains(getSide())) {
                price = quote.getAsk() == null ? 0d : quote.getAsk();
            } else {
                price = quote.getBid() == null ? 0d : quote.getBid();
            }
        }

        return price;
    }

    /**
     * Returns null rather than 0 when there is no quote, unlike getPrice.
     */
    public Double getBid() {
        return quote == null ? null : quote.getBid();
    }

    public Double getAsk() {
        return quote == null ? null : quote.getAsk();
    }

    @Deprecated
    public FieldBehavior getFieldBehaviour() {
        FieldBehavior fieldBehaviour = FieldBehavior.NEUTRAL;

        if (quote != null) {
            // Uses the same side rule as getPrice to pick which price's change direction to
            // report.
            if (Side.POSITIVE_SIDES.contains(getSide())) {
                fieldBehaviour = quote.getAskChangeValue();
            } else {
                fieldBehaviour = quote.getBidChangeValue();
            }
        }

        return fieldBehaviour;
    }

    @Override
    public String getFullNameString() {
        StringBuilder builder = new StringBuilder();

        if (getSecurityName() != null) {
            builder.append(getSecurityName());
            builder.append(" ");
        }

        // A date of 0 is treated as unset and left out.
        if (expiration != null && expiration.getDate() != 0) {
            builder.append(FieldFormatUtil.getExpirationFormatted(null, expiration, true));
            builder.append(" ");
        }

        // A strike of 0 is treated as unset.
        if (strike != 0) {
            builder.append(FieldFormatUtil.getStrikeFormatted(strike));
            builder.append(" ");
        }

        // The option type is printed only for legs flagged as options.
        if (optionType != null && isOption()) {
            builder.append(optionType);
            builder.append(" ");
        }

        // Each part is followed by a space, so trim removes the last one. With no parts set, the
        // result is an empty string.
        return builder.toString().trim();
    }

    public void setStrike(double strike) {
        this.strike = strike;
    }

    public double getStrike() {
        return strike;
    }

    public void setOptionType(OptionType optionType) {
        this.optionType = optionType;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public Expiration getExpiration() {
        return expiration;
    }

    public void setExpiration(Expiration expiration) {
        this.expiration = expiration;
    }

    public Long getParentOrderId() {
        return parentOrderId;
    }

    public void setParentOrderId(Long parentOrderId) {
        this.parentOrderId = parentOrderId;
    }

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    public int getSideResourceId() {
        // The side must be set, or this throws.
        return getSide().getLabelResourceCode(isOption());
    }

    public boolean isShowErrors() {
        return showErrors;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    public boolean isFilledLeg() {
        // Every leg needs a named security with an id, a side and a quantity. Option legs also
        // need an option type, an expiration date above 0 and a strike above 0.
        boolean isFilledLeg = (getSecurity() != null && getSecurityName() != null && getSecurity().getId() != null
                && getSide() != null
                && getQuantity() != null);

        if (isOption()) {
            isFilledLeg = isFilledLeg && (optionType != null && expiration != null
                    && expiration.getDate() > 0 && strike > 0);
        }

        return isFilledLeg;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdvancedLeg)) return false;
        if (!super.equals(o)) return false;

        AdvancedLeg advancedLeg = (AdvancedLeg) o;

        // A leg without a security equals nothing but itself.
        if (getSecurity() == null || !getSecurity().equals(advancedLeg.getSecurity())) return false;
        if (Double.compare(advancedLeg.strike, strike) != 0) return false;
        if (optionType != advancedLeg.optionType) return false;
        return getSide() == advancedLeg.getSide();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (optionType != null ? optionType.hashCode() : 0);
        // The strike is hashed by its bit pattern, matching Double.compare in equals, which treats
        // 0.0 and -0.0 as different.
        long temp = Double.doubleToLongBits(strike);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (getSide() != null ? getSide().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AdvancedLeg{" +
                getFullNameString() +
                '}';
    }
}
