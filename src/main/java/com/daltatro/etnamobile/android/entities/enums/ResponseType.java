/*
 * Enumerates response and event kinds, grouped by area. Some constants carry a log message prefix
 * and a toBeAnnounced flag. Constants without arguments keep an empty message and false. Only
 * PLACE_TRADE, REPLACE_TRADE and CANCEL_ORDER are built with toBeAnnounced true.
 */
package com.daltatro.etnamobile.android.entities.enums;

public enum ResponseType {
    // system
    APP_MAXIMIZED,
    APP_MINIMIZED,
    INTERNET_CONNECTED,
    INTERNET_DISCONNECTED,
    SESSION_REFRESH,
    CHANGE_ENVIRONMENT,

    // security
    INIT,
    GET_APP_SETTINGS,
    LOGIN("LOGIN_"),
    LOGIN_CUSTOM("LOGIN_CUSTOM_"),
    RECOVERY("RECOVERY_"),
    REGISTRATION("REGISTRATION_"),
    DEMO_REGISTRATION("DEMO_REGISTRATION_"),
    LOGOUT("LOGOUT_"),
    ACCEPT_AGREEMENT("ACCEPT_AGREEMENT_"),
    CHANGE_PASSWORD("CHANGE_PASSWORD_"),
    SET_PASSWORD("SET_PASSWORD_"),
    SESSION_UPDATE,

    // PIN
    ENTER_PIN("ENTER_PIN_"),
    CREATE_PIN("CREATE_PIN_"),

    // watchlist
    GET_WATCHLISTS,
    ADD_WATCHLIST("WATCHLIST_CREATED_"),
    DELETE_WATCHLIST("WATCHLIST DELETED_"),
    RENAME_WATCHLIST("WATCHLIST_RENAMED_"),
    WATCHLIST_UPDATE,
    GET_CURRENT_WATCHLIST,
    INVALIDATE_DAY_CHART,

    // securities
    SEARCH_WATCHLIST_SYMBOL,
    ADD_SYMBOL_TO_WATCHLIST("SYMBOL_ADDED_TO_WATCHLIST_"),
    DELETE_SYMBOL_FROM_WATCHLIST("SYMBOL_DELETED_FROM_WATCHLIST_"),
    WATCHLIST_CONTENT_UPDATE,

    // exchanges
    GET_EXCHANGES,
    GET_EXCHANGES_BY_SYMBOL,
    EXCHANGE_STATUS_UPDATE,
    CURRENT_EXCHANGE_STATE_CHANGED,
    CURRENT_EXCHANGE_STATE,

    // news
    GET_NEWS,

    // quote
    UPDATE_PREVIEW,
    QUOTE_UPDATE,
    QUOTE_STREAMED,

    // positions
    GET_POSITIONS,
    POSITION_UPDATE,

    // orders
    GET_ORDERS_PAGE,
    ORDER_UPDATE,
    ORDER_TAB_UPDATE_INTERNAL,

    // accounts
    GET_BALANCE("GET_BALANCE".toLowerCase()),
    ACCOUNT_UPDATE("ACCOUNT_UPDATE".toLowerCase()),
    GET_ACCOUNTS("GET_ACCOUNTS".toLowerCase()),

    // user
    GET_USER_INFO("GET_USER_INFO"),
    UPDATE_USER_INFO("UPDATE_USER_INFO".toLowerCase()),

    // trade
    VERIFY_TRADE("VERIFY_TRADE_"),
    /**
     * The extra true makes isToBeAnnounced return true; this and the next two constants are the
     * only ones built with it.
     */
    PLACE_TRADE("ORDER_PLACED_", true),
    REPLACE_TRADE("ORDER_REPLACED_", true),
    CANCEL_ORDER("ORDER_CANCELED_", true),

    // chart
    VIEW_CHART,
    CANDLE,
    CANDLE_ADDED,

    // socket
    SOCKET_OPENED,
    SOCKET_CLOSED,

    // session
    SESSION_OPENED,
    SESSION_CLOSED,

    // options
    GET_EXPIRATIONS,
    GET_OPTIONS,

    // user settings
    GET_USER_SETTINGS,
    /**
     * ActivityState is a separate argument-free constant sharing this line with SET_USER_SETTINGS,
     * so it has an empty message and false flag.
     */
    ActivityState, SET_USER_SETTINGS("SETTINGS_CHANGED_"),
    USER_SETTINGS_UPDATE_INTERNAL,

    //security info
    GET_SECURITY_BY_ID,

    //feedback
    FEEDBACK("FEEDBACK_SUBMITTED"),

    // strategy
    GET_STRATEGIES,
    STRATEGY_UPDATE,
    GET_SIGNALS_PAGE,
    SIGNAL_UPDATE,
    STRATEGY_PL,
    STOP_STRATEGY,

    // market depth
    MARKET_DEPTH_UPDATE,
    MARKET_DEPTH_RECOVERY,
    MARKET_DEPTH_ADD,
    MARKET_DEPTH_REPLACE,
    MARKET_DEPTH_TRADE,

    // price alerts
    GET_PRICE_ALERTS,
    CREATE_PRICE_ALERT("CREATE_PRICE_ALERT_"),
    GET_PRICE_ALERT_BY_ID,
    MODIFY_PRICE_ALERT("MODIFY_PRICE_ALERT_"),
    ALERT_UPDATE,
    PRICE_ALERTS_TAB_UPDATE_INTERNAL,

    //position master table
    POSITION_MASTER_TABLE_SCROLL_SYNC_INTERNAL,
    POSITION_TABLE_MODEL_SYNC_INTERNAL,

    // notifications
    GET_NOTIFICATION_SUBSCRIPTIONS,
    UPDATE_NOTIFICATION_SUBSCRIPTION,
    GET_NOTIFICATION_SUBSCRIPTIONS_BY_CHANNEL,
    POST_OS_PLAYER_ID,
    DELETE_OS_PLAYER_ID,
    PUSH_NOTIFICATION,

    // audit
    AUDIT;

    /**
     * Field initializers run before each constructor body, so the empty message and false flag
     * remain for constants whose constructor does not assign them.
     */
    private String logMessage = "";
    private boolean toBeAnnounced = false;

    ResponseType() {
    }

    ResponseType(String logMessage) {
        this.logMessage = logMessage;
    }

    ResponseType(String logMessage, boolean toBeAnnounced) {
        this.logMessage = logMessage;
        this.toBeAnnounced = toBeAnnounced;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public boolean isToBeAnnounced() {
        return toBeAnnounced;
    }
}
