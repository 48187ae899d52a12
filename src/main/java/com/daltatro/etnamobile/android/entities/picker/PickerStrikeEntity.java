/*
 * A picker item for one option strike price, optionally carrying the call and put securities of
 * that strike. Its label is the strike formatted by NumberFormatter; a null strike gives empty
 * text. Equality and hash use only the strike, so the attached securities never affect lookups.
 */
package com.daltatro.etnamobile.android.entities.picker;

import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

public class PickerStrikeEntity extends PickerEntity {

    private Double strike;
    private Security callSecurity;
    private Security putSecurity;

    /**
     * A side missing from the option leaves its security null instead of failing; the option
     * itself must not be null.
     */
    public PickerStrikeEntity(Double strike, Option option) {
        this(strike);
        callSecurity = option.getCall() != null ? option.getCall().getSecurity() : null;
        putSecurity = option.getPut() != null ? option.getPut().getSecurity() : null;
    }

    public PickerStrikeEntity(Double strike) {
        this.strike = strike;
    }

    public Double getStrike() {
        return strike;
    }

    public Security getCallSecurity() {
        return callSecurity;
    }

    public Security getPutSecurity() {
        return putSecurity;
    }

    @Override
    public CharSequence convertToString() {
        // A null strike yields empty text instead of being passed to the formatter.
        return strike == null ? "" : NumberFormatter.format(strike, 2);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PickerStrikeEntity that = (PickerStrikeEntity) o;

        // Two items with the same strike but different call or put securities are equal.
        return strike != null ? strike.equals(that.strike) : that.strike == null;
    }

    @Override
    public int hashCode() {
        return strike != null ? strike.hashCode() : 0;
    }


}
