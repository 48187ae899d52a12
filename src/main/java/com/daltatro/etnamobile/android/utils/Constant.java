/*
 * Holds app-wide constants: the broadcast action and log tag, activity request codes, price,
 * percent and quantity precisions and limits, chart and UI timing values, account section ids, and
 * watch-list chart settings taken from ChartPeriod and ChartInterval. All fields are static and
 * all but IS_TABLET are final.
 */
package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

public class Constant {

    public static final String BROADCAST_ACTION = "com.daltatro.etnamobile.android.BROADCAST";
    public static final String APP_LOG_IDENTIFIER = "TRADER";
    public static final Long LOGO_PROGRESS_DELAY = 3000L;
    /**
     * The two request codes differ (111 and 222), so a result callback can tell the activities
     * apart.
     */
    public static final int REGISTRATION_ACTIVITY_REQUEST_CODE = 111;
    public static final int CHOOSE_PICTURE_ACTIVITY_REQUEST_CODE = 222;
    public static final int DEFAULT_PRICE_PRECISION = 2;
    public static final int SMALL_PRICE_PRECISION = 4;     // For prices < 1.00
    public static final int FOREX_PRICE_PRECISION = 5;     // For FOREX security
    public static final int DEFAULT_PERCENTS_PRECISION = 2;
    public static final int STOCK_PERCENTS_PRECISION = 2;
    public static final int FOREX_PERCENTS_PRECISION = 3;
    public static final int QUANTITY_NUMBER_PRECISION = 0;
    public static final int STOCK_QUANTITY_DEFAULT = 100;
    public static final int FOREX_QUANTITY_DEFAULT = 1;
    /**
     * Quantity caps differ by instrument: stocks up to 10000000, options up to 99.
     */
    public static final int STOCK_QUANTITY_MAX = 10000000;
    public static final int OPTION_QUANTITY_MAX = 99;
    public static final int SPREAD_QUANTITY_DEFAULT = 1;
    public static final int OPTION_QUANTITY_DEFAULT = 1;
    public static final int STRIKE_RANGE_ALL = 0;

    public static final int SHOWCASE_DELAY = 1000;
    public static final Double MIN_LENGTH_VIEW_VALUE_OF_CHART = 15.0;
    public static final long TIME_WITHOUT_TOUCH_FOR_CHART = 5000;
    /**
     * The upper price bound; it has 7 integer and 5 fractional digits, matching MAX_INTEGER_PART
     * and MAX_FRACTIONAL_PART below.
     */
    public static final double MAX_PRICE = 9999999.99999;
    public static final int MAX_INTEGER_PART = 7;         // For stock price 9999999.99999, integer part is 7 symbols: "9999999"
    public static final int MAX_FRACTIONAL_PART = 5;      // For stock price 9999999.99999, fixed fractional part is 5 symbols: "99999"
    public static final int ITEMS_PER_PAGE_FOR_ORDERS = 15;
    public static final String KEYS_DELIMITER = ";";
    /**
     * A regex-escaped pipe for String.split; a bare "|" would match the empty string and split
     * between every character.
     */
    public static final String CHART_DATA_SYMBOL_DELIMITER = "\\|";
    public static final String CHART_DATA_PERIOD_DELIMITER = ":";
    public static final int NUMBER_OF_SEARCH_RESULTS = 20;
    public static final int MIN_CHARS_NUMBER_FOR_SEARCH = 1;
    public static final int LAUNCHES_BEFORE_RATE_DIALOGUE = 10;
    public static final int DAYS_BEFORE_RATE_DIALOGUE = 5;
    public static final Long CHECK_STATE_INTERVAL = 5000L;
    /**
     * 60 * 1000 evaluates to 60000.
     */
    public static final int REQUEST_TIMEOUT_INTERVAL = 60 * 1000;

    /**
     * Section ids run from 0 to 6 without gaps, one per account section.
     */
    public static final int USERNAME_AND_ACCOUNT_SECTION_ID = 0;
    public static final int CASH_SECTION_ID = 1;
    public static final int NET_LIQ_SECTION_ID = 2;
    public static final int TOTAL_ACCOUNT_SECTION_ID = 3;
    public static final int BUYING_POWER_SECTION_ID = 4;
    public static final int PL_SECTION_ID = 5;
    public static final int OTHER_SECTION_ID = 6;

    public static final int MAX_NUMBER_OF_LEGS_IN_TICKET = 4;

    public static final int SMALL_STOCK_PRICE = 1;
    public static final int CHANGE_QUOTES_BACKGROUND_DELAY = 500;
    /**
     * Not final, so it can be changed at runtime; it starts as false.
     */
    public static boolean IS_TABLET = false;
    /**
     * The platform line separator, read once when the class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");


    /**
     * Computed when the class initializes by calling enum methods, so these are not compile-time
     * constants and are not inlined into other classes.
     */
    public static final int WL_CHART_PERIOD = ChartPeriod.FIVE_MINUTES.getPeriodValue();
    public static final int WL_CHART_PERIOD_FX_FUTURE = ChartPeriod.FIFTEEN_MINUTES.getPeriodValue();
    public static final int WL_CHART_INTERVAL = ChartInterval.OneDay.getCode();
    public static final int WL_CHART_INTERVAL_CUSTOM = ChartInterval.CUSTOM;
}
