/*
 * Static helpers that turn trading values (numbers, prices, quantities, order and trade names,
 * dates and enum fields) into display text or bold and colored SpannableStrings, using Android
 * string resources as format templates. Most public methods check for a null Context or null input
 * first and return the getNullPrettyValue placeholder, so screens show a dash-like value for
 * missing data instead of failing. Numbers go through the five-argument getNumberFormatted, which
 * applies a sign decoration and optional kilo/mega shortening. Price helpers turn each order type
 * into a list of (trailing type, amount) pairs, format each pair as dollars or percent, and feed
 * them in order into the order type's template. getEnContext supplies an English-locale Context
 * for the plain-text order summaries built at the end.
 */
package com.daltatro.etnamobile.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.PositionSide;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.SignalStatus;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.stockchart.points.StockPoint;

/**
 * Holds no mutable state: every member is static and the only field is a constant, so methods can
 * be called from any screen in any order.
 */
public class FieldFormatUtil {

    /**
     * Positional template for the order summaries: argument 1 is the account id, 2 the test order
     * id, 3 the side, quantity and name text, 4 the price text, all filled by String.format.
     */
    private static final String template = "AccountID: %1$s; OrderId: %2$s; Info: %3$s\\nPrice: %4$s";

    /**
     * Goes through mathABS, so the result is always a Double, and a NaN input comes back as null
     * rather than as a number.
     */
    private static Number removeSign(Number value) {
        return mathABS(value.doubleValue());
    }

    /**
     * Can be called with a null Context and then gives the literal fallback; the null-input
     * branches across this class rely on that.
     */
    public static String getNullPrettyValue(Context context) {
        return context != null ? context.getString(R.string.nullPrettyValue) : "-";
    }

    public static String getStringFormatted(Context context, String value) {
        if (value != null) {
            return value;
        }
        return getNullPrettyValue(context);
    }

    /**
     * Main number formatter that the other overloads delegate to. It returns the placeholder when
     * context, value or formatter is null, then picks a sign template by decorationType,
     * optionally rescales the number to kilo or mega units, and finally wraps the number text in
     * the chosen sign template.
     */
    public static String getNumberFormatted(Context context, Number value, TraderNumberFormat traderNumberFormat, NumberFormatDecorationType decorationType, boolean shorten) {
        if (context == null || value == null || traderNumberFormat == null) {
            return getNullPrettyValue(context);
        }

        int decorationId;
        // Each case sets decorationId to one of the withoutSign, positiveSign or negativeSign
        // templates, and some cases also strip the sign from value, so the template and the
        // formatter together decide what sign is shown.
        switch (decorationType) {
            // The REMOVE and OVERRIDE cases take the absolute value first, so the formatter prints
            // no minus and only the chosen template supplies a sign; -7 with
            // OVERRIDE_WITH_POSITIVE_SIGN is formatted as 7 inside the positiveSign template.
            case REMOVE_SIGN:
                value = removeSign(value);
                decorationId = R.string.withoutSign;
                break;
            case OVERRIDE_WITH_POSITIVE_SIGN:
                value = removeSign(value);
                decorationId = R.string.positiveSign;
                break;
            case OVERRIDE_WITH_NEGATIVE_SIGN:
                value = removeSign(value);
                decorationId = R.string.negativeSign;
                break;
            case SHOW_POSITIVE_SIGN:
                // Zero and negative values use withoutSign; a negative value keeps whatever minus
                // the formatter prints, so only positives gain the extra sign.
                decorationId = value.doubleValue() > 0 ? R.string.positiveSign : R.string.withoutSign;
                break;
            // Flips the shown sign: 5 keeps its value and goes into the negativeSign template, -3
            // becomes 3 inside the positiveSign template, and 0 is left unsigned.
            case INVERT_SIGN:
                if (value.doubleValue() > 0) {
                    decorationId = R.string.negativeSign;
                } else if (value.doubleValue() < 0) {
                    value = removeSign(value);
                    decorationId = R.string.positiveSign;
                } else {
                    decorationId = R.string.withoutSign;
                }
                break;
            // The default label comes before DEFAULT on purpose, so any constant without its own
            // case falls into the unsigned template.
            default:
            case DEFAULT:
                decorationId = R.string.withoutSign;
        }


        // Holds the number text, with the unit added when shortening applies, before the sign
        // template is applied.
        String s;
        if (shorten) {
            // Large values are scaled to kilo/mega units with fewer decimals
            int qualifier = R.string.kilo;
            int dividerInt = 1000;
            // The magnitude is taken after intValue() truncation, so 1000.9 counts as 1000, misses
            // the ">1000" test and is printed unscaled with the caller's formatter.
            int valueInt = Math.abs(value.intValue());
            // The thresholds pick both the unit and the decimal count, with fewer decimals as the
            // magnitude grows. For example, 2,345,678 passes ">1,000,000", is divided by 1,000,000
            // and printed with 2 decimals inside the mega template; 12,345 passes ">10,000", is
            // divided by 1,000 and printed with 1 decimal inside the kilo template.
            if (valueInt > 100000000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(0);
                dividerInt = 1000 * 1000;
                qualifier = R.string.mega;
            } else if (valueInt > 10000000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(1);
                dividerInt = 1000 * 1000;
                qualifier = R.string.mega;
            } else if (valueInt > 1000000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(2);
                dividerInt = 1000 * 1000;
                qualifier = R.string.mega;
            } else if (valueInt > 100000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(0);
            } else if (valueInt > 10000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(1);
            } else if (valueInt > 1000) {
                traderNumberFormat = NumberFormatter.getNumberFormatter(2);
            } else {
                // Values of 1000 or less keep the caller's formatter and no unit; qualifier 0
                // marks that no unit template should be used.
                dividerInt = 1;
                qualifier = 0;
            }

            // Only scaled values go through the kilo or mega resource, which receives the
            // already-divided text as its argument.
            if (qualifier != 0) {
                s = context.getString(qualifier, traderNumberFormat.formatWithNulls(value.doubleValue() / dividerInt));
            } else {
                s = traderNumberFormat.formatWithNulls(value.doubleValue() / dividerInt);
            }
        } else {
            // Without shortening the original Number is passed as is, not converted to double, so
            // the formatter sees the caller's numeric type.
            s = traderNumberFormat.formatWithNulls(value);
        }

        // The sign template wraps the complete text, including any unit, so the sign sits outside
        // the kilo or mega text.
        return context.getString(decorationId, s);
    }

    /**
     * Convenience overloads: each fills in a missing argument (no shortening, a formatter built
     * from a maximum fraction-digit count, or the DEFAULT decoration) and delegates down to the
     * five-argument version.
     */
    public static String getNumberFormatted(Context context, Number value, TraderNumberFormat traderNumberFormat, NumberFormatDecorationType decorationType) {
        return getNumberFormatted(context, value, traderNumberFormat, decorationType, false);
    }

    public static String getNumberFormatted(Context context, Number value, int maximumFractionDigits, NumberFormatDecorationType decorationType) {
        return getNumberFormatted(context, value, NumberFormatter.getNumberFormatter(maximumFractionDigits), decorationType);
    }

    public static String getNumberFormatted(Context context, Number value, int maximumFractionDigits) {

        return getNumberFormatted(context, value, maximumFractionDigits, NumberFormatDecorationType.DEFAULT);
    }

    public static String getNumberFormatted(Context context, Number value, TraderNumberFormat traderNumberFormat) {

        return getNumberFormatted(context, value, traderNumberFormat, NumberFormatDecorationType.DEFAULT);
    }

    /**
     * Adds the colon template only when the value does not already end with the template's own
     * text for an empty argument, so applying it twice does not produce a doubled colon.
     */
    public static String getValueWithColon(Context context, String value) {
        if (context != null && value != null) {
            if (!value.endsWith(context.getString(R.string.aValueWithColon, ""))) {
                return context.getString(R.string.aValueWithColon, value);
            }
            return value;
        }
        return getNullPrettyValue(context);
    }

    /**
     * Wraps the value in the bracket template; negative dollar amounts are shown this way when
     * bracketing is requested.
     */
    public static String getValueInBracketsFormatted(Context context, String value) {
        if (context != null && value != null) {
            return context.getString(R.string.aValueInBrackets, value);
        }
        return getNullPrettyValue(context);
    }

    /**
     * Label text (from a resource id) then value, separated by the space template; a null value
     * gives only the placeholder, and the label is dropped.
     */
    public static String getLabelWithValueFormatted(Context context, int stringId, String s) {
        if (context == null || s == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(R.string.twoValuesWithSpace, context.getString(stringId), s);
        }
    }

    /**
     * The number is formatted with NumberFormatter.format at the given precision before being
     * combined with the label.
     */
    public static String getLabelWithValueFormatted(Context context, int stringId, Number v, int precision) {
        return getLabelWithValueFormatted(context, stringId, NumberFormatter.format(v, precision));
    }

    /**
     * Same as getLabelWithValueFormatted, but uses the colon-and-space template between label and
     * value.
     */
    public static String getLabeledStringFormatted(Context context, int stringId, String s) {
        if (s == null || context == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(R.string.twoValuesWithColonAndSpace, context.getString(stringId), s);
        }
    }

    public static String getLabeledNumberFormatted(Context context, int stringId, Number v, int precision) {
        return getLabeledStringFormatted(context, stringId, NumberFormatter.format(v, precision));
    }

    /**
     * Reverse order of getLabelWithValueFormatted: the value comes first and the resource label
     * follows after a space.
     */
    public static String getValuedLabelFormatted(Context context, String s, int stringId) {
        if (s == null || context == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(R.string.twoValuesWithSpace, s, context.getString(stringId));
        }
    }

    public static String getValuedLabelFormatted(Context context, Number v, int stringId, int precision) {

        return getValuedLabelFormatted(context, NumberFormatter.format(v, precision), stringId);
    }

    /**
     * isSpaces chooses between the spaced and the tight slash template; any null part gives the
     * placeholder instead of a half-filled pair.
     */
    public static String getTwoValuesWithSlashFormatted(Context context, String s1, String s2, boolean isSpaces) {
        if (context == null || s1 == null || s2 == null) {
            return getNullPrettyValue(context);
        }
        int format = isSpaces ? R.string.twoValuesWithSlashWithSpaces : R.string.twoValuesWithSlash;
        return context.getString(format, s1, s2);
    }

    public static String getTwoValuesColonSeparated(Context context, String s1, String s2) {
        if (context == null || s1 == null || s2 == null) {
            return getNullPrettyValue(context);
        }
        return context.getString(R.string.twoValuesColonSeparated, s1, s2);
    }

    /**
     * Each side gets its own quantity formatter, chosen from its own value, so the two numbers may
     * show different decimal counts. A null context still ends in the placeholder, because the
     * slash helper checks the context too.
     */
    public static String getProgressFormatted(Context context, Number v1, Number v2) {
        if (v1 == null || v2 == null) {
            return getNullPrettyValue(context);
        } else {
            TraderNumberFormat numberFormatter1 = NumberFormatter.getQuantityNumberFormatter(v1);
            TraderNumberFormat numberFormatter2 = NumberFormatter.getQuantityNumberFormatter(v2);
            return getTwoValuesWithSlashFormatted(context, getNumberFormatted(context, v1, numberFormatter1), getNumberFormatted(context, v2, numberFormatter2), false);
        }
    }

    public static String getTwoValuesWithBracketsFormatted(Context context, String s1, String s2) {
        if (context == null || s1 == null || s2 == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(R.string.twoValuesWithBrackets, s1, s2);
        }
    }

    public static String getTwoValuesWithBracketsFormatted(Context context, Number v1, Number v2, int precision) {

        return getTwoValuesWithBracketsFormatted(context, NumberFormatter.format(v1, precision), NumberFormatter.format(v2, precision));
    }

    /**
     * All four arguments must be present; the Boolean is unboxed only after the null check.
     */
    public static String getBooleanToYesNoFormatted(Context context, Boolean value, Integer yesStringId, Integer noStringId) {
        if (context == null || value == null || yesStringId == null || noStringId == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(value ? yesStringId : noStringId);
        }
    }

    /**
     * Cuts the value to its first length characters and marks it with the shortened template; with
     * length 5, "ABCDEFG" becomes the template around "ABCDE", while values of 5 characters or
     * fewer come back unchanged.
     */
    public static String getShortenedValueFormatted(Context context, String value, int length) {
        if (context == null || value == null) {
            return getNullPrettyValue(context);
        } else {
            return value.length() > length ? context.getString(R.string.shortenedValue, value.substring(0, length)) : value;
        }
    }

    /**
     * The label is always prefixed, even when the progress part is itself the placeholder, because
     * that placeholder is a non-null string.
     */
    public static String getLabeledProgressFormatted(Context context, int stringId, Number v1, Number v2) {

        return getLabelWithValueFormatted(context, stringId, getProgressFormatted(context, v1, v2));
    }

    /**
     * Only the sign of the number matters: positive gives LONG and negative gives SHORT, while
     * zero and null both give the placeholder.
     */
    public static String getPositionSideFormatted(Context context, Number num) {
        String result = getNullPrettyValue(context);
        if (context != null && num != null) {
            PositionSide positionSide;
            if (num.doubleValue() > 0) {
                positionSide = PositionSide.LONG;
            } else if (num.doubleValue() < 0) {
                positionSide = PositionSide.SHORT;
            } else {
                return result;
            }

            result = context.getString(positionSide.getNameID());
        }
        return result;
    }

    /**
     * The decimal count comes from the quote's volume precision. SHOW_POSITIVE_SIGN makes a long
     * quantity show a plus and leaves a short quantity with its own minus.
     */
    public static String getQuantityFormatted(Context context, Position position, Quote quote) {
        if (position != null) {
            TraderNumberFormat numberFormatter = NumberFormatter.getNumberFormatter(Quote.getVolumePrecision(quote));
            return getNumberFormatted(context, position.getQuantity(), numberFormatter, FieldFormatUtil.NumberFormatDecorationType.SHOW_POSITIVE_SIGN);
        }
        return getNullPrettyValue(context);
    }

    /**
     * Same as the position quantity formatter, but with kilo/mega shortening, for narrow columns.
     */
    public static String getShortenQuantityFormatted(Context context, Position position, Quote quote) {
        if (position != null) {
            TraderNumberFormat numberFormatter = NumberFormatter.getNumberFormatter(Quote.getVolumePrecision(quote));
            return getNumberFormatted(context, position.getQuantity(), numberFormatter, NumberFormatDecorationType.SHOW_POSITIVE_SIGN, true);
        }
        return getNullPrettyValue(context);
    }

    /**
     * Order quantities are shown unsigned (REMOVE_SIGN), because the side is shown separately.
     */
    public static String getQuantityFormatted(Context context, Order order, Quote quote) {

        if (order != null) {
            TraderNumberFormat numberFormatter = NumberFormatter.getNumberFormatter(Quote.getVolumePrecision(quote));
            return getNumberFormatted(context, order.getQuantity(), numberFormatter, FieldFormatUtil.NumberFormatDecorationType.REMOVE_SIGN);
        }
        return getNullPrettyValue(context);
    }

    /**
     * The unsigned quantity goes into the contracts template for options and the stock template
     * otherwise.
     */
    public static String getVerifyOrderQuantityFormatted(Context context, Order order, Quote quote) {

        if (context != null && order != null) {
            TraderNumberFormat numberFormatter = NumberFormatter.getNumberFormatter(Quote.getVolumePrecision(quote));
            String numberFormatted = FieldFormatUtil.getNumberFormatted(context, order.getQuantity(), numberFormatter, NumberFormatDecorationType.REMOVE_SIGN);
            return context.getString(order.isOption() ? R.string.multiLegContacts : R.string.multiLegStockContacts, numberFormatted);
        }
        return getNullPrettyValue(context);
    }

    /**
     * Time in force shown through its enum's display resource; a missing value gives the
     * placeholder.
     */
    public static String getTimeInForceFormatted(Context context, Order order) {
        if (context == null || order == null || order.getTimeInForce() == null) {
            return getNullPrettyValue(context);
        }
        return context.getString(order.getTimeInForce().getDisplayNameResourceId());
    }

    public static String getExtendedHoursFormatted(Context context, Order order) {
        if (context == null || order == null || order.getExtendedHours() == null) {
            return getNullPrettyValue(context);
        }
        return context.getString(order.getExtendedHours().getStringResourceId());
    }

    /**
     * Orders without legs use the first-word bolding of getTradeInfoNameFormatted. Complex orders
     * join the leg names as "leg delimiter leg …" and bold everything except the first delimiter.
     * With legs "A" and "B" and delimiter "X", the text "A X B" has startIndex 2 and endIndex 3,
     * so [0,2) and [3,5) are bold. Other orders with legs are fully bold.
     */
    public static SpannableString getOrderNameFormatted(Context context, Order order) {
        if (order == null) {
            return new SpannableString(getNullPrettyValue(context));
        }
        if(order.getLegs().isEmpty()) {
            return getTradeInfoNameFormatted(context, order);
        }
        String result = null;
        int startIndex = -1;
        int endIndex = -1;
        if (order.isComplex()) {
            StringBuilder orderNameBuilder = new StringBuilder(getOrderName(context, order.getLegs().get(0)));
            String delimiter = getOrderComplexDelimiter(context, order);
            for (int i = 1; i < order.getLegs().size(); i++) {
                orderNameBuilder.append(" ").append(delimiter).append(" ").append(getOrderName(context, order.getLegs().get(i)));
            }
            result = orderNameBuilder.toString();
            // indexOf finds only the first delimiter, so with three or more legs the later
            // delimiters fall inside the second bold range.
            startIndex = result.indexOf(delimiter);
            endIndex = startIndex + delimiter.length();
        } else {
            result = getOrderName(context, order);
        }
        SpannableString spannableString = new SpannableString(result);
        if (startIndex > -1) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, startIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), endIndex, result.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Option orders get the option label when they have no legs and the spread label when they do;
     * non-option orders show their name value as is.
     */
    private static String getOrderName(Context context, Order order) {
        String result = getNullPrettyValue(context);
        if (order != null) {
            if (order.isOption()) {
                if (order.getLegs().isEmpty()) {
                    result = getValuedLabelFormatted(context, order.getSecurityName(), R.string.optionMobile);
                } else {
                    result = getValuedLabelFormatted(context, order.getSecurityName(), R.string.spreadOrderMobile);
                }
            } else {
                result = order.getNameValue();
            }
        }
        return result;
    }

    /**
     * The delimiter text comes from the order type's description resource and is used only for
     * complex orders; anything else gets the placeholder.
     */
    private static String getOrderComplexDelimiter(Context context, Order order) {
        String result = getNullPrettyValue(context);
        if (order != null && order.isComplex()) {
            result = context.getString(order.getType().getOrderDescriptionResId());
        }
        return result;
    }

    /**
     * Picks the order type's short template and delegates to the precision-based formatter; the
     * normal and full variants below differ only in which template id they take.
     */
    private static String getShortPriceStringFormatted(Context context, OrderType orderType, List<Pair<OrderTrailingType, Double>> ordersData, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, orderType.getShortPriceStringId(), ordersData, precision, securityType);
    }

    private static String getNormalPriceStringFormatted(Context context, OrderType orderType, List<Pair<OrderTrailingType, Double>> ordersData, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, orderType.getNormalPriceStringId(), ordersData, precision, securityType);
    }

    private static String getFullPriceStringFormatted(Context context, OrderType orderType, List<Pair<OrderTrailingType, Double>> ordersData, int precision, EtnaSecurityType securityType) {
        return getPriceStringFormatted(context, orderType.getFullPriceStringId(), ordersData, precision, securityType);
    }

    /**
     * Builds one (trailing type, amount) pair per price the order type needs, in the order its
     * template expects: Limit and GP2T use the price; Stop uses the stop price; StopLimit uses the
     * stop price and then the limit price; the trailing types use each amount with its amount
     * type. Any other type leaves the list null and returns the template without arguments.
     */
    private static String getOrderPriceStringFormatted(Context context, Order order, int stringId) {
        if (context == null || order == null || order.getType() == null) {
            return getNullPrettyValue(context);
        }
        List<Pair<OrderTrailingType, Double>> ordersData = null;
        OrderType orderType = order.getType();
        Security security = order.getSecurity();
        switch (orderType) {
            case Limit:
            case GP2T:
                ordersData = Arrays.asList(new Pair<OrderTrailingType, Double>(null, order.getPrice()));
                break;
            case Stop:
                ordersData = Arrays.asList(new Pair<>(null, order.getStopPrice()));
                break;
            case StopLimit:
                ordersData = Arrays.asList(new Pair<>(null, order.getStopPrice()), new Pair<>(null, order.getPrice()));
                break;
            case TrailingStop:
                ordersData = Arrays.asList(new Pair<>(order.getTrailingStopAmountType(), order.getTrailingStopAmount()));
                break;
            case TrailingStopLimit:
                ordersData = Arrays.asList(new Pair<>(order.getTrailingStopAmountType(), order.getTrailingStopAmount()), new Pair<>(order.getTrailingLimitAmountType(), order.getTrailingLimitAmount()));
                break;
        }
        return ordersData != null ? getPriceStringFormatted(context, stringId, ordersData, security) : context.getString(stringId);
    }

    /**
     * The null checks run before getType() is read for the template id; the short, normal and full
     * variants differ only in that id.
     */
    public static String getOrderShortPriceStringFormatted(Context context, Order order) {
        if (context == null || order == null || order.getType() == null) {
            return getNullPrettyValue(context);
        }
        return getOrderPriceStringFormatted(context, order, order.getType().getShortPriceStringId());
    }

    public static String getOrderNormalPriceStringFormatted(Context context, Order order) {
        if (context == null || order == null || order.getType() == null) {
            return getNullPrettyValue(context);
        }
        return getOrderPriceStringFormatted(context, order, order.getType().getNormalPriceStringId());
    }

    public static String getOrderFullPriceStringFormatted(Context context, Order order) {
        if (context == null || order == null || order.getType() == null) {
            return getNullPrettyValue(context);
        }
        return getOrderPriceStringFormatted(context, order, order.getType().getFullPriceStringId());
    }

    /**
     * Formats each pair in list order and passes the results as varargs, so the first pair fills
     * the template's first placeholder; precision is looked up from the security's quote.
     */
    private static String getPriceStringFormatted(Context context, int stringId, List<Pair<OrderTrailingType, Double>> ordersData, Security security) {
        List<String> prices = new ArrayList<>();
        for (Pair<OrderTrailingType, Double> orderData : ordersData) {
            prices.add(getPriceFormatted(context, orderData, security));
        }
        return context.getString(stringId, prices.toArray(new String[prices.size()]));
    }

    /**
     * Same as the security-based version, but with a fixed precision and a security type for
     * percent formatting.
     */
    private static String getPriceStringFormatted(Context context, int stringId, List<Pair<OrderTrailingType, Double>> ordersData, int precision, EtnaSecurityType securityType) {
        List<String> prices = new ArrayList<>();
        for (Pair<OrderTrailingType, Double> orderData : ordersData) {
            prices.add(getPriceFormatted(context, orderData, precision, securityType));
        }
        return context.getString(stringId, prices.toArray(new String[prices.size()]));
    }

    /**
     * A percentage trailing type stores a fraction, which is multiplied by 100 for display, so
     * 0.05 is shown as 5 percent. Every other case, including a null type, is shown as dollars
     * with quantity 1. That quantity only passes the non-zero check, and bracketing is off, so a
     * negative amount shows as its magnitude.
     */
    public static String getPriceFormatted(Context context, Pair<OrderTrailingType, Double> orderData, Security security) {
        return orderData.first != null && OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(orderData.first) ? getPercentsFormatted(context, orderData.second * 100, security) : getDollarsFormatted(context, 1, orderData.second, security, false);
    }

    public static String getPriceFormatted(Context context, Pair<OrderTrailingType, Double> orderData, int precision, EtnaSecurityType securityType) {
        return orderData.first != null && OrderTrailingType.PERCENTAGE_ORDER_TRAILING.equals(orderData.first) ? getPercentsFormatted(context, 1, orderData.second * 100, securityType, false) : getDollarsFormatted(context, 1, orderData.second, precision, false);
    }

    /**
     * A bare price is wrapped in a pair with a null trailing type, which always takes the dollars
     * branch.
     */
    public static String getPriceFormatted(Context context, Double price, Security security) {
        return getPriceFormatted(context, new Pair<OrderTrailingType, Double>(null, price), security);
    }

    public static String getPriceFormatted(Context context, Double price, int precision, EtnaSecurityType securityType) {
        return getPriceFormatted(context, new Pair<OrderTrailingType, Double>(null, price), precision, securityType);
    }

    /**
     * The Long is epoch milliseconds, turned into a Date for the shared order-date formatter.
     */
    public static String getOrderDateFormatted(Context context, Long orderDate) {
        if (context == null || orderDate == null) {
            return getNullPrettyValue(context);
        }

        return DateUtil.getOrderDateFormatter().format(new Date(orderDate));
    }

    public static String getOrderTypeFormatted(Context context, OrderType orderType) {
        if (context == null || orderType == null) {
            return getNullPrettyValue(context);
        }

        return context.getString(orderType.getDisplayNameResourceId());
    }

    public static String getOrderStatusFormatted(Context context, OrderStatus orderStatus) {
        if (context == null || orderStatus == null) {
            return getNullPrettyValue(context);
        }

        return context.getString(orderStatus.getTextCode());
    }

    /**
     * An average price exists only once something has executed, so only Filled and PartiallyFilled
     * orders show it; every other status gets the placeholder.
     */
    public static String getAveragePriceFormatted(Context context, Order order, int precision) {
        if (context != null && order != null) {
            boolean isAvgPrice = OrderStatus.Filled.equals(order.getStatus()) || OrderStatus.PartiallyFilled.equals(order.getStatus());
            return isAvgPrice ? NumberFormatter.format(order.getAveragePrice(), precision) : getNullPrettyValue(context);
        }

        return getNullPrettyValue(context);
    }

    /**
     * Estimates a GP2T execution price from the quote: buy sides take ask minus the order price,
     * and sell sides take bid plus it. With ask 10.50 and price 0.20 the estimate is 10.30; with
     * bid 10.40 it is 10.60. A missing side, quote or ask leaves the estimate null, so the
     * template receives the placeholder; the order quantity only gates that output through the
     * non-zero check.
     */
    public static String getGP2TVerifyTradeEstimatedPriceStringFormatted(Context context, NewTrade order, Quote quote) {
        if (context == null || order == null) {
            return getNullPrettyValue(context);
        }
        double price = order.getPrice();
        Double estimatedOrderMarketValue = null;

        Side side = Side.getByCode(order.getSide());
        if (side != null && quote != null) {
            switch (side) {
                case Buy:
                case BuyToCover:
                    if (quote.getAsk() != null) {
                        estimatedOrderMarketValue = quote.getAsk() - price;
                    }
                    break;
                case Sell:
                case SellShort:
                    estimatedOrderMarketValue = quote.getBid() + price;
                    break;
            }
        }

        return context.getString(R.string.orderTypeInfoGP2TEstimatedPriceAndroid, getDollarsFormatted(context, order.getQuantity(), estimatedOrderMarketValue, quote, false));
    }

    /**
     * NewTrade stores its type, side and amount types as codes, so the type is an ordinal into
     * OrderType.values(). Each branch builds the price pairs its template expects, and types
     * without a case get the bare normal template.
     */
    public static String getVerifyTradePriceStringFormatted(Context context, NewTrade order, int precision, EtnaSecurityType securityType, boolean showLabel) {
        if (context == null || order == null) {
            return getNullPrettyValue(context);
        }

        OrderType type = OrderType.values()[order.getType()];
        List<Pair<OrderTrailingType, Double>> prices = null;
        switch (type) {
            case Limit:
                double price = order.getPrice();
                prices = Arrays.asList(new Pair<OrderTrailingType, Double>(null, order.getPrice()));
                String priceStr = getNormalPriceStringFormatted(context, type, prices, precision, securityType);
                // Dollar formatting drops the sign, so the label carries it: a price of 1.25 is
                // labeled debit, -0.40 credit, and 0 even.
                if (showLabel) {
                    priceStr = price > 0 ? getValuedLabelFormatted(context, priceStr, R.string.debitMobile)
                            : price < 0 ? getValuedLabelFormatted(context, priceStr, R.string.creditMobile)
                            : getValuedLabelFormatted(context, priceStr, R.string.evenMobile);
                }
                return priceStr;
            case Stop:
                prices = Arrays.asList(new Pair<>(null, order.getStopPrice()));
                return getNormalPriceStringFormatted(context, type, prices, precision, securityType);
            case StopLimit:
                prices = Arrays.asList(new Pair<>(null, order.getStopPrice()), new Pair<>(null, order.getPrice()));
                return getNormalPriceStringFormatted(context, type, prices, precision, securityType);
            case TrailingStop:
                // Trailing amount types arrive as numeric codes and are converted through their
                // string form into OrderTrailingType, which decides between dollars and percent.
                prices = Arrays.asList(new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(order.getTrailingStopAmountType())), order.getTrailingStopAmount()));
                return getNormalPriceStringFormatted(context, type, prices, precision, securityType);
            case TrailingStopLimit:
                prices = Arrays.asList(new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(order.getTrailingStopAmountType())), order.getTrailingStopAmount()),
                        new Pair<>(OrderTrailingType.getTrailingAmountTypeConverted(String.valueOf(order.getTrailingLimitAmountType())), order.getTrailingLimitAmount()));
                return getNormalPriceStringFormatted(context, type, prices, precision, securityType);
            case GP2T:
                int stringResourceId;
                double orderPrice = order.getPrice();
                Side side = Side.getByCode(order.getSide());
                // Sides in POSITIVE_SIDES use the buy template and all others, including an
                // unknown side, use the sell template.
                if (Side.POSITIVE_SIDES.contains(side)) {
                    stringResourceId = R.string.orderTypeInfoGP2TBuyAndroid;
                } else {
                    stringResourceId = R.string.orderTypeInfoGP2TSellAndroid;
                }
                return getPriceStringFormatted(context, stringResourceId, Collections.singletonList(new Pair<OrderTrailingType, Double>(null, orderPrice)), precision, securityType);
        }
        return context.getString(type.getNormalPriceStringId());
    }

    /**
     * The code is range-checked before indexing TimeInForce.values(), so an unknown or negative
     * code gives the placeholder instead of an index exception.
     */
    public static String getTimeInForceFormatted(Context context, NewTrade order) {
        if (context == null || order == null || order.getTimeInForce() < 0 || order.getTimeInForce() >= TimeInForce.values().length) {
            return getNullPrettyValue(context);
        }

        return context.getString(TimeInForce.values()[order.getTimeInForce()].getDisplayNameResourceId());
    }


    public static String getExtendedHoursFormatted(Context context, NewTrade order) {
        if (context == null || order == null || order.getExtendedHours() == null) {
            return getNullPrettyValue(context);
        }

        // AUTO is the fallback: a name that valueOf does not recognize throws, the exception is
        // ignored, and AUTO's label is shown.
        ExtendedHours hours = ExtendedHours.AUTO;
        try {
            hours = ExtendedHours.valueOf(order.getExtendedHours());
        } catch (Exception ignore) {
        }

        return context.getString(hours.getStringResourceId());
    }

    /**
     * The quantity formatter is chosen from the quantity itself, and the sign is removed before
     * the number goes into the contracts or stock template.
     */
    public static String getQuantityFormatted(Context context, NewTrade order) {
        if (context == null || order == null) {
            return getNullPrettyValue(context);
        }

        String quantity = getNumberFormatted(context, order.getQuantity(), NumberFormatter.getQuantityNumberFormatter(order.getQuantity()), FieldFormatUtil.NumberFormatDecorationType.REMOVE_SIGN);

        return context.getString(order.isOption() ? R.string.multiLegContacts : R.string.multiLegStockContacts, quantity);
    }

    /**
     * NewTrade counterpart of getOrderNameFormatted, with the same join of leg names and the same
     * bold ranges around the first complex delimiter.
     */
    public static SpannableString getNewTradeNameFormatted(Context context, NewTrade order) {
        SpannableString result;
        if (order != null) {
            if(order.getLegs().isEmpty()) {
                result = getNewTradeInfoNameFormatted(context, order);
            } else {
                String text;
                int startIndex = -1;
                int endIndex = -1;
                if (order.isComplex()) {
                    StringBuilder orderNameBuilder = new StringBuilder(getNewTradeName(context, order.getLegs().get(0)));
                    String delimiter = getNewTradeComplexDelimiter(context, order);
                    for (int i = 1; i < order.getLegs().size(); i++) {
                        orderNameBuilder.append(" ").append(delimiter).append(" ").append(getNewTradeName(context, order.getLegs().get(i)));
                    }
                    text = orderNameBuilder.toString();
                    startIndex = text.indexOf(delimiter);
                    endIndex = startIndex + delimiter.length();
                } else {
                    text = getNewTradeName(context, order);
                }
                result = new SpannableString(text);
                if (startIndex > -1) {
                    result.setSpan(new StyleSpan(Typeface.BOLD), 0, startIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new StyleSpan(Typeface.BOLD), endIndex, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    result.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            result = new SpannableString(getNullPrettyValue(context));
        }
        return result;
    }

    /**
     * Unlike getOrderName, any trade with legs gets the spread label even if it is not an option;
     * a single option gets the option label; everything else shows its full name.
     */
    public static String getNewTradeName(Context context, NewTrade order) {
        String result = getNullPrettyValue(context);
        if (order != null) {
            if ((order.isOption() || !order.getLegs().isEmpty())) {
                if (order.getLegs().isEmpty()) {
                    result = getValuedLabelFormatted(context, order.getShortName(), R.string.optionMobile);
                } else {
                    result = getValuedLabelFormatted(context, order.getShortName(), R.string.spreadOrderMobile);
                }
            } else {
                result = order.getFullName();
            }
        }

        return result;
    }

    /**
     * The delimiter comes from the description resource of the OrderType at the trade's type
     * ordinal.
     */
    private static String getNewTradeComplexDelimiter(Context context, NewTrade order) {
        String result = getNullPrettyValue(context);
        if (order != null && order.isComplex()) {
            result = context.getString(OrderType.values()[order.getType()].getOrderDescriptionResId());
        }
        return result;
    }

    /**
     * Bolds the first word of the full name: with "AAPL Apple", the first space is at 4, so [0,4)
     * is bold. When there is no space, or the name starts with one, the whole name is bold.
     */
    private static SpannableString getNewTradeInfoNameFormatted(Context context, NewTrade order) {
        if (order == null) {
            return new SpannableString(getNullPrettyValue(context));
        }
        SpannableString tradeInfoName = new SpannableString(order.getFullName());
        int endOfNameIndex;
        endOfNameIndex = order.getFullName().indexOf(" ");
        tradeInfoName.setSpan(new StyleSpan(Typeface.BOLD), 0, endOfNameIndex > 0 ? endOfNameIndex : order.getFullName().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tradeInfoName;
    }

    /**
     * Null and NaN both map to null so callers can treat them as missing; otherwise the absolute
     * value is returned, boxed.
     */
    public static Double mathABS(Double value) {
        if (value == null || value.isNaN()) {
            return null;
        } else {
            return Math.abs(value);
        }
    }

    /**
     * Precision comes from the quote the DataManager singleton currently holds for the security,
     * so the number of decimals follows that cache.
     */
    public static String getDollarsFormatted(Context context, Number quantity, Number value, Security security, boolean isBracketing) {
        Quote quote = DataManager.getInstance().getQuoteFor(security);
        return getDollarsFormatted(context, quantity, value, Quote.getPrecisionFor(quote), isBracketing);
    }

    public static String getDollarsFormatted(Context context, Number quantity, Number value, Quote quote, boolean isBracketing) {

        return getDollarsFormatted(context, quantity, value, Quote.getPrecisionFor(quote), isBracketing);
    }

    /**
     * The quantity only gates the output (null or zero gives the placeholder) and is never
     * multiplied in. The value is shown as its magnitude; a negative value with isBracketing goes
     * into the bracket template, while without it the sign is lost.
     */
    public static String getDollarsFormatted(Context context, Number quantity, Number value, int precision, boolean isBracketing) {
        if (value == null || quantity == null || quantity.doubleValue() == 0 || context == null) {
            return getNullPrettyValue(context);
        }

        Double absolutePrice = mathABS(value.doubleValue());
        String dollarsText = context.getString(R.string.dollars, NumberFormatter.format(absolutePrice, precision));
        return (value.doubleValue() < 0 && isBracketing) ? getValueInBracketsFormatted(context, dollarsText) : dollarsText;
    }

    public static String getPercentsFormatted(Context context, Double percents, Security security) {

        return getPercentsFormatted(context, 1, percents, security, false);
    }

    /**
     * The plus sign is added only when showSign is set and the percent is above zero; the
     * formatted number and the separate percents resource fill the gainPercents template.
     */
    public static String getPercentsFormatted(Context context, Number quantity, Double percents, EtnaSecurityType securityType, boolean showSign) {
        if (percents == null || quantity == null || quantity.doubleValue() == 0 || context == null) {
            return getNullPrettyValue(context);
        }

        return context.getString(R.string.gainPercents, context.getString(showSign && percents > 0 ? R.string.positiveSign : R.string.withoutSign, NumberFormatter.formatPercents(percents, securityType)), context.getString(R.string.percents));
    }

    public static String getPercentsFormatted(Context context, Number quantity, Double percents, Security security, boolean showSign) {

        return getPercentsFormatted(context, quantity, percents, getEtnaSecurityType(security), showSign);
    }

    public static String getPercentsFormatted(Context context, Number quantity, Double percents, BaseTradeInfo tradeInfo, boolean showSign) {

        return getPercentsFormatted(context, quantity, percents, getEtnaSecurityType(tradeInfo), showSign);
    }
    /**
     * Note that the plus sign on the percent is decided by the sign of value, not of percents, and
     * the value itself is printed with the plain formatter.
     */
    public static String getValueAndPercentsFormatted(Context context, Number quantity, Double value, int precision, Double percents, EtnaSecurityType securityType) {
        if (quantity == null || quantity.doubleValue() == 0 || value == null || percents == null || context == null) {
            return getNullPrettyValue(context);
        }
        return context.getString(R.string.gainPercentsDetails, NumberFormatter.format(value, precision), context.getString(value > 0 ? R.string.positiveSign : R.string.withoutSign, NumberFormatter.formatPercents(percents, securityType)), context.getString(R.string.percents));
    }

    public static String getValueAndPercentsFormatted(Context context, Number quantity, Double value, int precision, Double percents, Security security) {
        return getValueAndPercentsFormatted(context, quantity, value, precision, percents, getEtnaSecurityType(security));
    }

    public static String getValueAndPercentsFormatted(Context context, Number quantity, Double value, int precision, Double percents, BaseTradeInfo tradeInfo) {
        return getValueAndPercentsFormatted(context, quantity, value, precision, percents, getEtnaSecurityType(tradeInfo));
    }

    /**
     * Only WatchListSecurity carries a security type; any other security, or null, yields a null
     * type for the percent formatter.
     */
    private static EtnaSecurityType getEtnaSecurityType(Security security) {
        EtnaSecurityType securityType = null;
        if (security != null && security instanceof WatchListSecurity) {
            securityType = ((WatchListSecurity) security).getSecurityType();
        }
        return securityType;
    }

    private static EtnaSecurityType getEtnaSecurityType(BaseTradeInfo tradeInfo) {
        return tradeInfo != null ? tradeInfo.getEtnaSecurityType() : null;
    }

    /**
     * Maps the sign to rise, fall or neutral; null counts as neutral, the same as zero.
     */
    public static FieldBehavior getFieldBehaviorFormatted(Number number) {
        if (number != null) {
            if (number.doubleValue() > 0) {
                return FieldBehavior.RISE;
            } else if (number.doubleValue() < 0) {
                return FieldBehavior.FALL;
            } else {
                return FieldBehavior.NEUTRAL;
            }
        }
        return FieldBehavior.NEUTRAL;
    }

    /**
     * The mark is shown only when both bid and ask are present, with the quote's own precision.
     */
    public static String getMarkFormatted(Context context, Quote quote) {
        if (context == null || quote == null || quote.getBid() == null || quote.getAsk() == null) {
            return getNullPrettyValue(context);
        }
        return getLabeledNumberFormatted(context, R.string.markFieldMobile, quote.getMark(), quote.getPrecision());
    }

    /**
     * Bolds the first word of the name value, falling back to the whole string when there is no
     * space after the first character.
     */
    public static SpannableString getTradeInfoNameFormatted(Context context, BaseTradeInfo tradeInfo) {
        if (tradeInfo == null) {
            return new SpannableString(getNullPrettyValue(context));
        }
        SpannableString tradeInfoName = new SpannableString(tradeInfo.getNameValue());
        int endOfNameIndex;
        endOfNameIndex = tradeInfo.getNameValue().indexOf(" ");
        tradeInfoName.setSpan(new StyleSpan(Typeface.BOLD), 0, endOfNameIndex > 0 ? endOfNameIndex : tradeInfo.getNameValue().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tradeInfoName;
    }

    /**
     * For positions the first space becomes a newline, so symbol and description sit on two lines.
     * Replacing one character with another keeps the length, so the bold range computed beforehand
     * still covers the symbol.
     */
    public static SpannableString getTradeInfoNameFormattedForPositions(Context context, BaseTradeInfo tradeInfo) {
        if (tradeInfo == null) {
            return new SpannableString(getNullPrettyValue(context));
        }
        String value = tradeInfo.getNameValue();
        int endOfNameIndex;
        endOfNameIndex = value.indexOf(" ");

        if (endOfNameIndex > 0 && tradeInfo instanceof Position)
            value = value.replaceFirst(" ", "\n");

        SpannableString tradeInfoName = new SpannableString(value);

        tradeInfoName.setSpan(new StyleSpan(Typeface.BOLD), 0, endOfNameIndex > 0 ? endOfNameIndex : value.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tradeInfoName;
    }

    /**
     * Watch-list entries show their name and other securities their display symbol. Option
     * watch-list entries can be split onto two lines, and the one-for-one character swap keeps the
     * bold range valid.
     */
    public static SpannableString getSecurityNameFormatted(Context context, Security security, boolean formatOptionSymbol) {
        String result = null;
        if (security == null) {
            return new SpannableString(getNullPrettyValue(context));
        }

        boolean isWatchListSecurity = security instanceof WatchListSecurity;
        if(isWatchListSecurity){
            result = ((WatchListSecurity) security).getName();
        } else {
            result = security.getSymbolDisplay();
        }

        int endOfNameIndex;
        endOfNameIndex = result.indexOf(" ");

        if (formatOptionSymbol && endOfNameIndex > 0 && isWatchListSecurity && EtnaSecurityType.Option.equals(((WatchListSecurity) security).getSecurityType()))
            result = result.replaceFirst(" ", "\n");

        SpannableString securityName = new SpannableString(result);

        securityName.setSpan(new StyleSpan(Typeface.BOLD), 0, endOfNameIndex > 0 ? endOfNameIndex : result.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return securityName;
    }

    /**
     * The average price fills the avgPriceAdding template at the given precision; null gives the
     * placeholder.
     */
    public static String getAveragePriceFormatted(Context context, Double averagePrice, int precision) {
        if (context == null || averagePrice == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(R.string.avgPriceAdding, NumberFormatter.format(averagePrice, precision));
        }
    }

    /**
     * The side label resource depends on isOptions, so the same side can read differently for
     * option orders.
     */
    public static String getSideFormatted(Context context, Side side, boolean isOptions) {
        if (side == null || context == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(side.getLabelResourceCode(isOptions));
        }
    }

    /**
     * Types whose name resource is the placeholder id show their enum constant name instead, so an
     * unnamed type is still identifiable.
     */
    public static String getSecurityTypeFormatted(Context context, EtnaSecurityType type) {
        if (type == null || context == null) {
            return getNullPrettyValue(context);
        } else {
            return type.getNameResId() != R.string.nullPrettyValue ? context.getString(type.getNameResId()) : type.name();
        }
    }

    public static String getSignalStatusFormatted(Context context, SignalStatus status) {
        if (status == null || context == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(status.getDisplayNameResId());
        }
    }

    public static String getExpirationFormatted(Context context, Expiration expiration) {

        return getExpirationFormatted(context, expiration, false, false);
    }

    /**
     * The short format drops the detail and the long format adds it, by passing the negation of
     * shortFormat as detailed.
     */
    public static String getExpirationFormatted(Context context, Expiration expiration, boolean shortFormat) {

        return getExpirationFormatted(context, expiration, shortFormat, !shortFormat);
    }

    /**
     * A date of zero or less counts as missing. The date is formatted even with a null context;
     * the expiration type name is appended in brackets only when a context exists, detail is
     * requested and the type code is non-negative.
     */
    public static String getExpirationFormatted(Context context, Expiration expiration, boolean shortFormat, boolean detailed) {
        if (expiration == null || expiration.getDate() <= 0) {
            return getNullPrettyValue(context);
        }

        String result = (shortFormat ? DateUtil.getOptionExpirationShortFormatter() : DateUtil.getOptionExpirationLongFormatterEtna()).format(new Date(expiration.getDate())).trim();

        if (context != null && detailed && expiration.getType() >= 0) {
            result = getTwoValuesWithBracketsFormatted(context, result, context.getString(expiration.getTypeNameCode()));
        }

        return result;
    }

    public static String getOptionTypeFormatted(Context context, OptionType type) {
        if (context == null || type == null) {
            return getNullPrettyValue(context);
        }

        return context.getString(type.getNameResId());
    }

    public static String getAccountFormatted(Context context, Account account) {
        if (account == null) {
            return getNullPrettyValue(context);
        }

        return getLabeledStringFormatted(context, R.string.accountMobile, account.toString());
    }

    /**
     * Interval first, then period, both upper-cased and joined by the colon template.
     */
    public static String getTimeFrameFormatted(Context context, ChartTimeFrameContainer timeFrameContainer) {
        if (context == null || timeFrameContainer == null || timeFrameContainer.getChartPeriod() == null || timeFrameContainer.getChartInterval() == null) {
            return getNullPrettyValue(context);
        }

        String chartPeriod = context.getString(timeFrameContainer.getChartPeriod().getNameResId());
        String chartInterval = context.getString(timeFrameContainer.getChartInterval().getNameResId());

        return getTwoValuesColonSeparated(context, chartInterval.toUpperCase(), chartPeriod.toUpperCase());
    }

    /**
     * Volumes are always shortened with 0 decimals below 1000; for example 950 stays unscaled,
     * while 1,234,567 becomes about 1.23 in the mega template.
     */
    public static String getVolumeFormatted(Context context, Double value) {
        return getNumberFormatted(context, value, NumberFormatter.getNumberFormatter(0), FieldFormatUtil.NumberFormatDecorationType.DEFAULT, true);
    }

    public static String getLegStrikeFormatted(Context context, AdvancedLeg leg) {
        if (context == null || leg == null) {
            return getNullPrettyValue(context);
        }

        return getStrikeFormatted(leg.getStrike());
    }

    /**
     * Whole strikes print without decimals and others with 2: 150.0 gives 0 decimals, 152.5 gives
     * 2. Zero, negative and null strikes give the context-free placeholder.
     */
    public static String getStrikeFormatted(Double strike) {
        if (strike == null || strike <= 0) {
            return getNullPrettyValue(null);
        }
        int precision = Math.floor(strike) == strike ? 0 : 2;
        return NumberFormatter.format(strike, precision);
    }

    public static String getStrikeFormatted(Double strike, int precision) {
        if (strike == null || strike <= 0) {
            return getNullPrettyValue(null);
        }
        return NumberFormatter.format(strike, precision);
    }

    /**
     * Turns <highlight>…</highlight> markers in a resource string into colored spans. Each tag is
     * deleted from the builder as soon as it is found, so the recorded positions refer to the
     * final text. For "Tap <highlight>here</highlight> now", the opening tag at 4 is removed, the
     * closing tag is then found at 8, and [4,8) covers "here". The context must be non-null.
     */
    public static CharSequence getHtmlHighlightedStringFormatted(Context context, int stringId, int highlightColorId) {
        String text = context.getString(stringId);

        int highlightOpeningTagLength = "<highlight>".length();
        int highlightClosingTagLength = "</highlight>".length();

        StringBuilder textBuilder = new StringBuilder(text);

        int highlightOpeningTagPosition;
        int startPosition = 0;
        List<Pair<Integer, Integer>> highlightingPositions = new ArrayList<>();

        while ((highlightOpeningTagPosition = textBuilder.indexOf("<highlight>", startPosition)) != -1) {
            textBuilder.delete(highlightOpeningTagPosition, highlightOpeningTagPosition + highlightOpeningTagLength);
            // Searching resumes at the removed tag's position, because everything after it has
            // shifted left by the tag length.
            startPosition = highlightOpeningTagPosition;
            int highlightClosingTagPosition = textBuilder.indexOf("</highlight>", highlightOpeningTagPosition);

            // An opening tag without a closing tag is still removed, but the loop stops and no
            // span is added for it or for any later tags.
            if (highlightClosingTagPosition == -1) {
                break;
            } else {
                textBuilder.delete(highlightClosingTagPosition, highlightClosingTagPosition + highlightClosingTagLength);
            }

            highlightingPositions.add(new Pair<>(highlightOpeningTagPosition, highlightClosingTagPosition));
        }

        // Without any markers a plain String is returned and no color is resolved.
        if (highlightingPositions.isEmpty()) {
            return textBuilder.toString();
        }

        int highlightColor = StyleUtil.getColorById(context, highlightColorId);
        Spannable spannable = new SpannableString(textBuilder.toString());

        for (Pair<Integer, Integer> highlightingPosition : highlightingPositions) {
            spannable.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    highlightingPosition.first,
                    highlightingPosition.second,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Field name, operator name and argument are joined with spaces; the argument uses the
     * precision of the trigger's quote.
     */
    public static String getAlertTriggerFormatted(Context context, PriceAlert.Trigger trigger) {
        if (context == null || trigger == null || trigger.getField() == null || trigger.getOperator() == null || trigger.getArgument() == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(trigger.getField().getNameResourceId()) + " "
                    + context.getString(trigger.getOperator().getNameResourceId()) + " "
                    + getNumberFormatted(context, trigger.getArgument(), Quote.getPrecisionFor(trigger.getQuote()));
        }
    }

    public static String getAlertCreateDateFormatted(Context context, Long date) {
        if (context == null || date == null) {
            return getNullPrettyValue(context);
        }

        return DateUtil.getAlertCreateDateFormatter().format(new Date(date));
    }

    /**
     * Open, high, low and close use the caller's precision; volume goes through the shortened
     * volume format, and a null volume shows as the placeholder in its slot.
     */
    public static String getCandleOHLCVFormatted(Context context, StockPoint stockPoint, Double volume, int precision) {
        if (context == null || stockPoint == null) {
            return getNullPrettyValue(context);
        } else {
            return context.getString(
                    R.string.ohlcvMobile,
                    getNumberFormatted(context, stockPoint.getOpen(), precision),
                    getNumberFormatted(context, stockPoint.getHigh(), precision),
                    getNumberFormatted(context, stockPoint.getLow(), precision),
                    getNumberFormatted(context, stockPoint.getClose(), precision),
                    getVolumeFormatted(context, volume));
        }
    }

    /**
     * Copies the current configuration, sets the locale to English and creates a context from it,
     * so resources resolve to English text whatever the device language. Below API 17 that call is
     * unavailable, and the original context is returned unchanged.
     */
    public static Context getEnContext(Context context) {
        Context enContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale("en"));
            enContext = context.createConfigurationContext(config);
        } else {
            enContext = context;
        }
        return enContext;
    }

    /**
     * Builds a plain-text order summary in English. Orders without legs start with side and
     * unsigned quantity (2 decimals) before the name. toString() drops the bold spans from the
     * name, and the price uses the order type's short template. The account must be non-null,
     * because its id is read directly.
     */
    public static String getDetailsFormattedForSlack(Context context, Account account, Order order, Long testOrderId) {

        Context enContext = getEnContext(context);

        StringBuilder infoBuilder = new StringBuilder();
        if(order != null && (order.getLegs() == null || order.getLegs().isEmpty())){
            infoBuilder.append(getSideFormatted(enContext, order.getSide(), order.isOption())).append(" ").
                    append(getNumberFormatted(enContext, order.getQuantity(), NumberFormatter.getNumberFormatter(2), NumberFormatDecorationType.REMOVE_SIGN)).append(" ");
        }
        infoBuilder.append(getOrderNameFormatted(enContext, order).toString());
        String price = getOrderShortPriceStringFormatted(enContext, order);

        return String.format(template, account.getId(), testOrderId, infoBuilder.toString(), price);
    }

    /**
     * NewTrade variant: the side is the raw enum constant name (or "unknown") and the quantity is
     * its raw String.valueOf form, not localized. Multi-leg trades show only the name. The price
     * uses 5 decimals, no security type and no debit/credit label.
     */
    public static String getDetailsFormattedForSlack(Context context, Account account, Long testOrderId, TradeData tradeData) {

        Context enContext = getEnContext(context);

        NewTrade newTrade = tradeData.getOrder();

        StringBuilder infoBuilder = new StringBuilder();
        if(newTrade.getLegs() == null || newTrade.getLegs().isEmpty()) {
            Side side = Side.getByCode(newTrade.getSide());
            infoBuilder.append(side != null ? side.name() : "unknown").append(" ").
                    append(String.valueOf(newTrade.getQuantity())).append(" ").
                    append(getNewTradeNameFormatted(enContext, newTrade).toString());
        } else {
            String name = getNewTradeName(enContext, newTrade);
            infoBuilder.append(name);
        }
        String price = getVerifyTradePriceStringFormatted(enContext, newTrade, 5, null, false);

        return String.format(template, account.getId(), testOrderId, infoBuilder.toString(), price);
    }

    /**
     * Numeric sizes are shortened like volumes before the string overload adds any exchanges; null
     * gives the placeholder.
     */
    public static SpannableString getQuoteSizeFormatted(Context context, ApplicationConfigurator applicationConfigurator, Double value, String exchanges) {
        SpannableString result;
        if(value != null) {
            result = getQuoteSizeFormatted(context, applicationConfigurator, getVolumeFormatted(context, value), exchanges);
        } else {
            result = new SpannableString(getNullPrettyValue(context));
        }
        return result;
    }

    /**
     * Exchanges are appended in brackets only when the configurator enables them and the list is
     * non-empty; otherwise the size is returned as is.
     */
    public static SpannableString getQuoteSizeFormatted(Context context, ApplicationConfigurator applicationConfigurator, String value, String exchanges) {
        SpannableString result;
        if(context == null || value == null){
            result = new SpannableString(getNullPrettyValue(context));
        } else {
            if(!applicationConfigurator.isEnableQuoteExchanges() || exchanges == null || exchanges.isEmpty()) {
                result = new SpannableString(value);
            } else {
                String text = context.getString(R.string.twoValuesWithBrackets, value, exchanges);
                result = new SpannableString(text);
                // In this branch the context is cast to BaseToolbarActivity to resolve the theme's
                // secondary text color, so callers must pass such an activity.
                int textColor = ((BaseToolbarActivity)context).getColorById(android.R.attr.textColorSecondary);

                // The span starts one character before "(" to include the separator and ends after
                // ")". A null family and size 0 leave the font and size unchanged, and the
                // two-state color list uses the same color in both states, so only the color
                // changes.
                result.setSpan(
                        new TextAppearanceSpan(null, Typeface.NORMAL, 0,
                                new ColorStateList(new int[][]{{0, 0}, {0, 0}}, new int[] {textColor, textColor}),
                                null), text.indexOf("(") - 1, text.indexOf(")") + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Fills the user-agent template with fixed build identifiers plus the OS release, SDK level,
     * upper-cased brand, model and current locale; with no context a bare "android" string is
     * returned.
     */
    public static String getUserAgentFormatted(Context context) {
        if (context != null) {
            return context.getString(
                    R.string.userAgentInfo,
                    "flavorBroker",
                    "3.23.25",
                    62,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT,
                    Build.BRAND.toUpperCase(),
                    Build.MODEL,
                    context.getResources().getConfiguration().locale.toString()
            );
        }
        return "android";
    }

    /**
     * Link format is the web-view intent-filter string, a colon, then the path taken from a
     * resource; the other overload takes the path directly.
     */
    public static String buildLink(Context context, int idRes) {
        return context.getResources().getString(R.string.web_view_intent_filter) + ":" + context.getResources().getString(idRes);
    }

    public static String buildLink(Context context, String path) {
        return context.getResources().getString(R.string.web_view_intent_filter) + ":" + path;
    }

    /**
     * Sign handling used by getNumberFormatted: DEFAULT prints the number as the formatter renders
     * it; REMOVE_SIGN prints the magnitude only; the two OVERRIDE constants print the magnitude
     * with a fixed plus or minus; SHOW_POSITIVE_SIGN adds a plus only above zero; INVERT_SIGN
     * shows the opposite sign.
     */
    public enum NumberFormatDecorationType {
        DEFAULT, REMOVE_SIGN, OVERRIDE_WITH_POSITIVE_SIGN,
        OVERRIDE_WITH_NEGATIVE_SIGN, SHOW_POSITIVE_SIGN, INVERT_SIGN
    }
}
