/*
 * Builds java.text DateFormat objects for orders, news, charts, quotes, option expirations and
 * alerts from shared pattern pieces, all in Locale.US, and converts between epoch milliseconds and
 * the /Date(...)/ text form. Each getter returns a new SimpleDateFormat, which is not thread-safe,
 * so every caller gets its own instance. Option-expiration and quote formats are fixed to UTC; the
 * others use the device's default time zone.
 */
package com.daltatro.etnamobile.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * A single y formats the full year rather than two digits.
     */
    private static final String FORMAT_YEAR = "y";
    private static final String FORMAT_MONTH = "MMM";
    private static final String FORMAT_DAY = "dd";
    private static final String FORMAT_MONTH_DAY = "MM/dd";
    private static final String FORMAT_MONTH_DAY_EX = "MMM dd";
    private static final String FORMAT_TIME = "HH:mm";
    /**
     * Resolves to HH:mm MM/dd/y.
     */
    private static final String NEWS_DATE_FORMAT = FORMAT_TIME + " " + FORMAT_MONTH_DAY + "/" + FORMAT_YEAR;
    /**
     * Resolves to MM/dd/y HH:mm:ss; the quote pattern differs only in using yyyy.
     */
    private static final String ORDER_DATE_FORMAT = FORMAT_MONTH_DAY + "/" + FORMAT_YEAR + " " + FORMAT_TIME + ":ss";
    private static final String QUOTE_DATE_FORMAT = FORMAT_MONTH_DAY + "/yyyy " + FORMAT_TIME + ":ss";
    private static final String OPTION_EXPIRATION_FORMAT_ETNA = FORMAT_MONTH + " yyyy";
    private static final String OPTION_EXPIRATION_FORMAT_ETNA_EX = FORMAT_MONTH + " " + FORMAT_DAY + " yyyy";
    /**
     * Ends with a space, so formatted output also ends with a space.
     */
    private static final String OPTION_EXPIRATION_FORMAT_SOGO = FORMAT_DAY + " " + FORMAT_MONTH + " yyyy ";
    private static final String ALERT_EXPIRATION_FORMAT = FORMAT_DAY + " " + FORMAT_MONTH + " yyyy";
    private static final String ALERT_CREATE_DATE_FORMAT = FORMAT_MONTH_DAY + "/" + FORMAT_YEAR + " " + FORMAT_TIME;

    public static DateFormat getOrderDateFormatter() {
        return new SimpleDateFormat(ORDER_DATE_FORMAT, Locale.US);
    }

    public static DateFormat getNewsDateFormatter() {
        return new SimpleDateFormat(NEWS_DATE_FORMAT, Locale.US);
    }

    @Deprecated
    public static DateFormat getChartDateFormatter(boolean isDate, boolean isYear, boolean isTime) {
        StringBuilder format = new StringBuilder();
        if (isDate) format.append(FORMAT_MONTH_DAY);
        if (isYear) {
            if (isDate) format.append("/");
            format.append(FORMAT_YEAR);
        }
        if (isTime) {
            if (isDate || isYear) format.append(" ");
            format.append(FORMAT_TIME);
        }
        return new SimpleDateFormat(format.toString(), Locale.US);
    }

    /**
     * Date takes priority over month: isDate gives MMM dd, otherwise isMonth gives MMM. The year
     * follows "/" when a date is shown and a space otherwise, so (true,false,true,true) gives MMM
     * dd/y HH:mm, while year alone gives " y" with a leading space.
     */
    public static DateFormat getChartDateFormatterEx(boolean isDate, boolean isMonth, boolean isYear, boolean isTime) {
        StringBuilder format = new StringBuilder();
        if (isDate) format.append(FORMAT_MONTH_DAY_EX);
        else if (isMonth) {
            format.append(FORMAT_MONTH);
        }
        if (isYear) {
            format.append(isDate ? "/" : " ").append(FORMAT_YEAR);
        }
        if (isTime) {
            if (isDate || isMonth || isYear) format.append(" ");
            format.append(FORMAT_TIME);
        }
        return new SimpleDateFormat(format.toString(), Locale.US);
    }

    public static DateFormat getOptionExpirationShortFormatter() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(OPTION_EXPIRATION_FORMAT_ETNA, Locale.US);
        // UTC keeps an expiration's calendar day the same whatever the device time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static DateFormat getOptionExpirationLongFormatterEtna() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(OPTION_EXPIRATION_FORMAT_ETNA_EX, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static DateFormat getOptionExpirationLongFormatterSogo() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(OPTION_EXPIRATION_FORMAT_SOGO, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static DateFormat getQuoteDateFormatter() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(QUOTE_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static DateFormat getAlertExpirationDateFormatter() {
        return new SimpleDateFormat(ALERT_EXPIRATION_FORMAT, Locale.US);
    }

    public static DateFormat getAlertCreateDateFormatter() {
        return new SimpleDateFormat(ALERT_CREATE_DATE_FORMAT, Locale.US);
    }

    /**
     * Text containing Date is read as 13 millisecond digits at indices 6 to 18, as in
     * /Date(1500000000000+0000)/. A plain number of up to 10 characters is taken as seconds, so
     * "1500000000" becomes 1500000000000; longer numbers are taken as milliseconds. Null returns 0
     * without logging, while unparsable or too-short text is logged and returns 0.
     */
    public static Long processDate(String rawDate) {
        try {
            if (rawDate != null) {
                if (rawDate.contains("Date")) return Long.parseLong(rawDate.substring(6, 19));
                else
                    return Long.parseLong(rawDate) * (rawDate.length() > 10 ? 1 : 1000);
            }
        } catch (Exception e) {
            Logger.printToLog("Error on parsing date:" + rawDate);
            Logger.printToLog(e);
        }
        return 0L;
    }

    /**
     * The inverse of processDate's Date branch: 1500000000000 gives /Date(1500000000000+0000)/,
     * and null stays null.
     */
    public static String formatDate(Long date) {
        if (date == null) return null;
        return String.format(Locale.US, "/Date(%d+0000)/", date);
    }

}
