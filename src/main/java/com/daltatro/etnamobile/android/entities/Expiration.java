/*
 * Describes an option expiration as a stored date value plus an integer type that indexes a fixed
 * list of expiration types, each mapped to a string resource. Equality uses both date and type,
 * but ordering uses the date alone.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Expiration implements Comparable, Serializable {

    public enum OptionExpirationType {
        Regular(R.string.regularMobile),
        Quarterly(R.string.quarterlyMobile),
        Weekly(R.string.weeklyMobile),
        Flex(R.string.flexMobile),
        Undefined(R.string.undefinedMobile),
        Mini(R.string.miniMobile),
        NonStandard(R.string.nonStandardMobile);

        private final int nameCode;

        OptionExpirationType(final int nameCode) {
            this.nameCode = nameCode;
        }

        public int getNameCode() {
            return nameCode;
        }

        /**
         * Returns the first constant, in declaration order, whose name starts with the given text;
         * for example "W" gives Weekly and "N" gives NonStandard. With no match it falls back to
         * Regular, and a null argument makes startsWith throw.
         */
        public static OptionExpirationType getByFirstLetter(String firstLetter) {
            for (OptionExpirationType type : OptionExpirationType.values()) {
                if (type.name().startsWith(firstLetter)) {
                    return type;
                }
            }
            return Regular;
        }
    }

    /**
     * Stored in seconds; getDate converts it to milliseconds.
     */
    private long ExpirationDate;

    /**
     * Position in expirationTypes, not an enum ordinal as such.
     */
    private int ExpirationType;

    /**
     * Lists the constants in declaration order, so an index here matches the enum ordinal. The
     * list is created for each instance.
     */
    public List<OptionExpirationType> expirationTypes = Arrays.asList(OptionExpirationType.Regular,
            OptionExpirationType.Quarterly, OptionExpirationType.Weekly,
            OptionExpirationType.Flex, OptionExpirationType.Undefined,
            OptionExpirationType.Mini, OptionExpirationType.NonStandard);

    public Expiration() {
    }

    public Expiration(long expirationDate, int expirationType) {
        this.ExpirationDate = expirationDate;
        this.ExpirationType = expirationType;
    }

    public Expiration(long expirationDate, OptionExpirationType type) {
        this.ExpirationDate = expirationDate;
        // Stored as the position of the type within expirationTypes
        this.ExpirationType = expirationTypes.indexOf(type);
    }

    public Expiration(long expirationDate) {
        this(expirationDate, OptionExpirationType.Regular);
    }

    // In millis
    public long getDate() {
        // For example, a stored 1500000000 returns 1500000000000.
        return ExpirationDate * 1000;
    }

    public int getType() {
        return ExpirationType;
    }

    public int getTypeNameCode() {
        // A stored type outside 0 to 6 makes the list lookup throw.
        return expirationTypes.get(ExpirationType).getNameCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Expiration that = (Expiration) o;
        return ExpirationDate == that.ExpirationDate && ExpirationType == that.ExpirationType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into an int, then mixes in the type with the usual factor of 31.
        int result = (int) (ExpirationDate ^ (ExpirationDate >>> 32));
        result = 31 * result + ExpirationType;
        return result;
    }

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (another != null && another instanceof Expiration) {
            if (ExpirationDate > ((Expiration) another).ExpirationDate) {
                result = 1;
            } else if (ExpirationDate < ((Expiration) another).ExpirationDate) {
                result = -1;
            }
        }

        return result;
    }
}
