/*
 * Collects the string keys and int codes shared between screens; the names describe them as Intent
 * extra keys and activity request codes. All are compile-time constants, so code that reads a
 * value must be recompiled when that value changes.
 */
package com.daltatro.etnamobile.android.utils;

public class IntentCodes {

    /**
     * Keys placed in the same extras must differ; the values mix camelCase and upper-case styles,
     * so refer to them by constant instead of retyping the text.
     */
    public static final String REQUEST_MESSAGE_DATA = "messageRequestData";
    public static final String RESPONSE_MESSAGE_DATA = "messageResponseData";
    public static final String REST_URL_DATA = "restUrlData";
    public static final String FRAGMENT_CLASS = "fragmentClassData";
    /**
     * The int codes here are 1, 2, 4, 5, 333 and 444, all distinct; keep a new code distinct
     * wherever results are told apart by code.
     */
    public static final int OPEN_SETTINGS_REQUEST_CODE = 2;
    public static final String NEW_PASSWORD_DATA = "NEW_PASSWORD_DATA";
    public static final String PERFORM_AUTO_SIGN_IN = "performAutoSignIn";
    public static final String EXPIRED_PASSWORD_DATA = "EXPIRED_PASSWORD_DATA";
    public static final String AUTH_RESPONSE_DATA="authResponse";
    public static final String SELECTED_ENVIRONMENT = "selectedEnvironment";

    public static final String NEWS_DATA = "newsData";
    public static final String SETTINGS_FRAGMENT_MODE = "SETTINGS_FRAGMENT_MODE";
    public static final int SELECT_WATCHLIST_REQUEST_CODE = 1;
    public static final String SELECTED_WATCHLIST_ID = "selectedWatchlistId";
    public static final int EDIT_POSITIONS_SCREEN = 5;
    public static final int EDIT_QUOTES_SCREEN = 4;
    public static final String SELECTED_SECURITY = "selectedSecurity";
	public static final String TAB_INDEX_HOLDER = "tab";
	public static final String SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL = "SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL";
    public static final String OPTION_TICKET_REPLACE_MODE = "optionTicket_Mode_Data";
    public static final String INIT_TRADE = "initTrade";
    public static final String ORDER_ACTION = "orderAction";
    public static final String ORDER_POSITION_DETAILS = "orderPositionDetails";
    public static final String OPTION_TICKET_SIMILAR_MODE = "OPTION_TICKET_SIMILAR_MODE";
	public static final String THEME_CHANGED_FLAG="themeChangedFlag";
	public static final String QUOTE_DETAILS_VISIBLE="quoteDetailsVisible";

    //alerts
	public static final String PRICE_ALERT_DATA="PRICE_ALERT_DATA";
	//strategy
	public static final String STRATEGY_ID="STRATEGY_ID";

    /**
     * The password request codes sit well apart from the small screen codes 1 to 5.
     */
    public static final int CHANGE_PASSWORD_ACTIVITY_REQUEST_CODE = 333;
    public static final int SET_PASSWORD_ACTIVITY_REQUEST_CODE = 444;

    public static final String PICTURES_PATH = "picturesPath";
    public static final String  CHOSEN_PICTURE="chosenPicture";

    public static final String INFO = "Info";

    public static final String TFH_MODEL_DATA = "TFH_MODEL_DATA";
	public static final String TFH_MODEL_DATA_UPDATED = "TFH_MODEL_DATA_UPDATED";
}
