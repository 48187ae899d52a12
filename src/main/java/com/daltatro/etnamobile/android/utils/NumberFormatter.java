/*
 * Formats numbers with a fixed number of decimal places by picking one of eight shared
 * TraderNumberFormat instances, one for each count from 0 to 7. format() is the main entry: it
 * takes a precision and falls back to two decimals when the precision is outside 0..7.
 * formatPercents() picks the precision from the security type. The two deprecated lookups choose
 * the precision from a value or from a quote.
 */
package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;

public class NumberFormatter {
    /**
     * Each pattern groups thousands with commas and always prints exactly as many decimals as its
     * name says, padding with zeros.
     */
    private static final String PRECISION_0_FORMAT = "###,##0";
    private static final String PRECISION_1_FORMAT = "###,##0.0";
    private static final String PRECISION_2_FORMAT = "###,##0.00";
    private static final String PRECISION_3_FORMAT = "###,##0.000";
    private static final String PRECISION_4_FORMAT = "###,##0.0000";
    private static final String PRECISION_5_FORMAT = "###,##0.00000";
    private static final String PRECISION_6_FORMAT = "###,##0.000000";
    private static final String PRECISION_7_FORMAT = "###,##0.0000000";

    /**
     * The array index equals the number of decimal places, so PRECISION[3] prints 1234.5 as
     * "1,234.500". The same instances are handed to every caller.
     */
    private static TraderNumberFormat[] PRECISION = {
            new TraderNumberFormat(PRECISION_0_FORMAT),
            new TraderNumberFormat(PRECISION_1_FORMAT),
            new TraderNumberFormat(PRECISION_2_FORMAT),
            new TraderNumberFormat(PRECISION_3_FORMAT),
            new TraderNumberFormat(PRECISION_4_FORMAT),
            new TraderNumberFormat(PRECISION_5_FORMAT),
            new TraderNumberFormat(PRECISION_6_FORMAT),
            new TraderNumberFormat(PRECISION_7_FORMAT)
    };

    private static TraderNumberFormat getDefaultFormat() {
        return PRECISION[2];
    }

    /**
     * Any negative precision or one of 8 or more gets the two-decimal default, so precision 9
     * turns 1234.567 into "1,234.57".
     */
    public static TraderNumberFormat getNumberFormatter(int precision) {
        if (precision < 0 || precision >= PRECISION.length) {
            return getDefaultFormat();
        } else {
            return PRECISION[precision];
        }
    }

    public static String format(Number value, int precision) {
        return getNumberFormatter(precision).formatWithNulls(value);
    }

    /**
     * A whole value gets no decimals and anything else, including null, gets two: 5.0 prints "5"
     * and 5.25 prints "5.25".
     */
    @Deprecated
    public static TraderNumberFormat getQuantityNumberFormatter(Number value) {
        if (value != null) {
            Double doubleValue = value.doubleValue();
            if (Math.floor(doubleValue) == doubleValue)
                return PRECISION[0];
        }
        return getDefaultFormat();
    }

    @Deprecated
    public static TraderNumberFormat getNumberFormatter(Quote quote) {
        // The precision from Quote.getPrecisionFor goes through the same range check, so an
        // out-of-range result also gives two decimals.
        return getNumberFormatter(Quote.getPrecisionFor(quote));
    }


    /**
     * Foreign exchange contracts get three decimals and every other type, or null, gets two. The
     * value is printed as given, with no scaling and no percent sign.
     */
    public static String formatPercents(Number value, EtnaSecurityType securityType) {
        int precision = 2;
        if (securityType != null) {
            switch (securityType) {
                case ForeignExchangeContract:
                    precision = 3;
                    break;
            }
        }
        return format(value, precision);
    }


}
