/*
 * A DecimalFormat tied to US symbols, plus a formatter that prints the placeholder from
 * FieldFormatUtil for null, NaN or infinite doubles instead of a number.
 */
package com.daltatro.etnamobile.android.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TraderNumberFormat extends DecimalFormat {
    public TraderNumberFormat(String pattern) {
        // US symbols mean commas for grouping and a dot for decimals on every device: 1234.5 with
        // "###,##0.00" always gives "1,234.50".
        super(pattern, new DecimalFormatSymbols(Locale.US));
    }

    public String formatWithNulls(Object value) {
        // Non-null values that are not Double go straight to format. Only Double values are
        // checked for NaN and infinity.
        if (value == null || !(value instanceof Double)) {
            if (value != null) {
                return format(value);
            } else {
                return FieldFormatUtil.getNullPrettyValue(null);
            }
        }
        Double doubleValue = (Double) value;
        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
            return FieldFormatUtil.getNullPrettyValue(null);
        }
        return format(value);
    }
}
