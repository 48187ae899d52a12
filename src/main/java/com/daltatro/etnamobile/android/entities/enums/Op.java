/*
 * Enumerates user operations on watchlists, securities, item details, orders, option legs,
 * accounts and environments. The constants carry no fields, so the group comments are the only
 * structure.
 */
package com.daltatro.etnamobile.android.entities.enums;

public enum Op {
    // Watchlist
    WATCHLIST_SELECT,
    WATCHLIST_DELETE,
    WATCHLIST_RENAME,

    // Security
    SECURITY_DETAILS,
    SECURITY_TRADE,
    SECURITY_CREATE_ALERT,
    SECURITY_ADD_TO_WATCHLIST,
    SECURITY_REMOVE_FROM_WATCHLIST,
    SECURITY_SEARCH_NEXT,

    // Item details
    POSITION_DETAILS,
    ORDER_DETAILS,
    ALERT_DETAILS,
    NEWS_DETAILS,

    // Order details
    ORDER_CANCEL,
    ORDER_SIMILAR,
    ORDER_OPPOSITE,

    // Legs and options
    LEG_REMOVED,
    LEG_EDITED,
    LEG_EDITED_EXPIRATION,
    OPTION_SELECT,
    OPTION_DESELECT,

    // Account and environment
    ACCOUNT_SELECT,
    /**
     * The trailing comma after the last constant is legal Java, so new constants can be appended
     * without touching this line.
     */
    ENVIRONMENT_SELECT,
}
