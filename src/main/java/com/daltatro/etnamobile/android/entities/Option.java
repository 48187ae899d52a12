/*
 * Holds one strike of an option chain with its call and put sides, and sorts by strike in
 * ascending order. The nested OptionType builds its Security on first request and reuses it
 * afterwards.
 */
package com.daltatro.etnamobile.android.entities;

import org.jetbrains.annotations.NotNull;

public class Option implements Comparable<Option> {

    private double Strike;
    private OptionType Call;
    private OptionType Put;

    public double getStrike() {
        return Strike;
    }

    public OptionType getCall() {
        return Call;
    }

    public OptionType getPut() {
        return Put;
    }

    /**
     * Compares Strike only, so two options with equal strikes compare as 0 whatever their call and
     * put sides hold.
     */
    @Override
    public int compareTo(@NotNull Option other) {
        return Strike > other.Strike ? 1
               : Strike < other.Strike ? -1
                 : 0;
    }

    public class OptionType {
        private Long Id;
        private String Signature;
        private String Name;
        private Security security;
        private Quote quote;


        /**
         * On first call builds a Security from Id, Signature and Name with an empty fourth
         * argument and caches it, so later calls return that same object.
         */
        public Security getSecurity() {
            return security == null ? security = new Security(Id, Signature, Name, "") : security;
        }

        public Quote getQuote() {
            return quote;
        }

        public void setQuote(Quote quote) {
            this.quote = quote;
        }

    }

}
