/*
 * Holds the app's feature flags and display settings as typed fields with built-in defaults, and
 * overwrites them from key/value lists whose keys are the exact field names. init applies the list
 * bundled in the string resources first and then the list kept by AccountInfoStoreManager, so
 * stored values win over bundled ones; updateValues can be called again later with a server
 * response. Structured settings are kept as JSON strings and parsed into objects only when their
 * getter is first called, after which the parsed object is cached, so any update to those strings
 * must land before the first read.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.AccountFieldSettings;
import com.daltatro.etnamobile.android.entities.AppSettings;
import com.daltatro.etnamobile.android.entities.AwayAmountSettings;
import com.daltatro.etnamobile.android.entities.EnvironmentButtonSettings;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.OrderCommentFieldSettings;
import com.daltatro.etnamobile.android.entities.OrderTypeSettings;
import com.daltatro.etnamobile.android.entities.SignUpLinkSettings;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.List;

public class ApplicationConfigurator {

    /**
     * Values stored in tradeButtonAppearanceType, pinCodeMode, quoteScreenBannerType,
     * overflowMenuType and securitySubscriptionType.
     */
    public static final int BUTTON_APPEARANCE_TYPE_IMAGE = 0;
    public static final int BUTTON_APPEARANCE_TYPE_TEXT = 1;
    public static final int PIN_CODE_LENGTH_PROVIDED = 0;
    public static final int PIN_CODE_LENGTH_UNDEFINED = 1;
    public static final int QUOTE_BANNER_HIDDEN = 0;
    public static final int QUOTE_BANNER_PAPER = 1;
    public static final int QUOTE_BANNER_LIVE = 2;
    public static final int QUOTE_BANNER_DESCRIPTION = 3;
    public static final int OVERFLOW_MENU_TYPE_DEFAULT = 0;
    public static final int OVERFLOW_MENU_TYPE_ACTION = 1;
    public static final int SUBSCRIPTION_TYPE_ID = 0;
    public static final int SUBSCRIPTION_TYPE_NAME = 1;

    /**
     * Defaults below hold until a settings list with the same key is applied; keys are matched
     * case-sensitively against field names, so PinEnabled must be sent with its capital P.
     */
    private int defaultOrdersPageSize = 15;
    private boolean enableFundingButtons = false;
    private boolean enableRateApp = false;
    private boolean enableWootric = false;
    private boolean PinEnabled = false;
    private boolean enableOrderRouting = true;
    private boolean enableLoginFooter = false;
    /**
     * Read back through getDefaultQuoteFlashingDelay, which scales it by 1000 into an int.
     */
    private double defaultQuoteFlashingDelay = 0.5;
    private boolean enableDisclaimer = false;
    /**
     * Holds one of the BUTTON_APPEARANCE_TYPE constants; updateValues writes whatever integer it
     * is given without any range check, and the same holds for the other mode fields.
     */
    private int tradeButtonAppearanceType = BUTTON_APPEARANCE_TYPE_IMAGE;
    private int pinCodeMode = PIN_CODE_LENGTH_PROVIDED;
    private boolean enableFlexExpirations = true;
    private int compatibleAndroidVersionCode = 0;

    private boolean enableSellShortSide = true;

    private boolean enableSellShortSideOption = true;

    private boolean enableTraderUpdateToolAndroid = false;

    private int maxLegsCount = 4;

    private boolean enableDynamicExchanges = false;

    private boolean enablePowerByBanner = true;

    private boolean enableVerificationSection = true;

    private boolean enableNotificationSection = true;

    private boolean enableAONSettings = true;

    private boolean enableSpreadSettings = true;

    private boolean enableEnvironmentSwitcher = false;

    private boolean enableQuoteExchanges = false;

    private boolean enableReplaceQuoteLastWithMark = false;

    private int securitySubscriptionType = SUBSCRIPTION_TYPE_ID;

    private int quoteScreenBannerType = QUOTE_BANNER_HIDDEN;

    private int overflowMenuType = OVERFLOW_MENU_TYPE_DEFAULT;

    private boolean enableAccountTerms = true;

    /**
     * JSON objects whose screens array lists tab names in display order; parsed by
     * SecurityDetailsTabsConfig and MainTabsConfig on first use.
     */
    private String securityDetailsScreens = "{\"screens\":[\"Chart\",\"News\",\"Options\",\"MarketDepth\"]}";
    private String mainScreens = "{\"screens\":[\"Quotes\",\"Positions\",\"Orders\",\"Alerts\",\"Account\"]}";

    private String linkAccountTerms = "https://wiki.trading-platform.example/display/DOCS/Account+Info+Terms";

    /**
     * Lists the security types the extended-hours choice applies to, a byMarketStatus flag, and
     * for each time-in-force name the codes offered; parsed into ExtendedHoursSettings.
     */
    private String extendedHoursSettings = "{\"SecurityTypes\":[\"CommonStock\",\"Spread\",\"Option\"],\"byMarketStatus\":false,\"Day\":[\"AUTO\",\"REG\",\"PRE\",\"POST\",\"PREREG\",\"REGPOST\",\"PREPOST\",\"ALL\"],\"GoodTillCancel\":[\"AUTO\",\"REG\",\"PRE\",\"POST\",\"PREREG\",\"REGPOST\",\"PREPOST\",\"ALL\"],\"GoodTillDate\":[\"AUTO\",\"REG\",\"PRE\",\"POST\",\"PREREG\",\"REGPOST\",\"PREPOST\",\"ALL\"]}";

    /**
     * Parsed into TimeInForceSettings and OrderTypeSettings respectively by their getters.
     */
    private String timeInForceSettings = "{\"timeInForce\":[\"Day\",\"GoodTillCancel\"]}";
    private String orderTypeSettings = "{\"orderTypes\":[\"Market\",\"Limit\",\"Stop\",\"StopLimit\",\"TrailingStop\",\"TrailingStopLimit\"]}";

    /**
     * Read by getAwayAmountSettings: a min and max bound plus the list of selectable values, given
     * as strings.
     */
    private String gp2tOrderSettings = "{\"min\":0.01, \"max\":0.05,\"values\":[\"0.01\",\"0.02\",\"0.03\",\"0.04\",\"0.05\"]}";

    private boolean displayPositionOnChartByDefault = true;
    private boolean enablePositionButtonOnChart = true;
    private boolean enableDayChartPolling = true;

    /**
     * Empty by default; the matching getters fall back to a new EnvironmentButtonSettings when
     * parsing yields null.
     */
    private String signUpButtonSettings = "";
    private String tryDemoButtonSettings = "";
    private String recoverButtonSettings = "";

    /**
     * Its keys map by name onto the three Integer fields of LogFileConfig.
     */
    private String logFileConfig = "{\"maxFileSize\":500000,\"minFileSize\":100000,\"numberFiveSecondsInterval\":12}";

    /**
     * Parsed into OrderCommentFieldSettings: per-ticket switches, a 250-character limit and a
     * filter pattern.
     */
    private String orderCommentFieldSettings = "{\"allowOnTradeTicket\":true, \"allowOnOptionTicket\":true, \"maxLength\": 250, \"filterRegex\": \"([0-9A-Za-z .]+)\"}";

    /**
     * Empty by default; getCustomSignUpLinkSettings and its two siblings return whatever JsonUtils
     * yields for these strings, with no fallback object.
     */
    private String customSignUpLinkSettings = "";

    private String customSignInLinkSettings = "";

    private String customRecoverLinkSettings = "";

    private String customOpenAccountLink = "";

    private int quoteRefreshRateTargetSdk = 300;

    private int quoteRefreshRateMinSdk = 1500;

    private String accountFieldsSettings = " {\"fields\":[],\"BuyingPower\":[\"optionBuyingPower\",\"dayTradingBuyingPower\"]}";

    private boolean enableMark = true;

    /**
     * Parsed forms of the JSON string fields, filled on the first getter call and reused
     * afterwards; updateValues never writes them, because its String branch requires the field's
     * current value to be a String.
     */
    private AccountFieldSettings accountFieldSettingsObj;
    private AwayAmountSettings awayAmountSettingsObj;
    private LogFileConfig logFileConfigObj;
    private OrderCommentFieldSettings orderCommentFieldSettingsObj;
    private ExtendedHoursSettings extendedHoursSettingsObj;
    private TimeInForceSettings timeInForceSettingsObj;
    private OrderTypeSettings orderTypeSettingsObj;
    private EnvironmentButtonSettings signUpButtonSettingsObj;
    private EnvironmentButtonSettings tryDemoButtonSettingsObj;
    private EnvironmentButtonSettings recoverButtonSettingsObj;
    private SecurityDetailsTabsConfig securityDetailsTabsConfig;
    private MainTabsConfig mainTabsConfig;
    private SignUpLinkSettings customSignUpLinkSettingsObj;
    private SignUpLinkSettings customSignInLinkSettingsObj;
    private SignUpLinkSettings customRecoverLinkSettingsObj;

    /**
     * Each updateValues call only touches the keys it lists, so a key absent from the stored list
     * keeps the resource value, or the field initializer if neither list sets it.
     */
    public void init(Context context) {
        final String settingsStr = context.getString(R.string.initialAppSettings);
        final AppSettings initialAppSettings = JsonUtils.readObject(settingsStr, new TypeToken<AppSettings>(){});
        updateValues(initialAppSettings.Settings);
        final AppSettings storedAppSettings = AccountInfoStoreManager.getAppSettings();
        updateValues(storedAppSettings.Settings);
    }

    /**
     * Looks each key up as a declared field of this class and converts the text by the field's
     * type. Example: key enableRateApp with value "1" or "TRUE" sets true and any other text sets
     * false; key maxLegsCount with "6" sets 6, while "6.5" throws NumberFormatException. A missing
     * field or a bad number is logged, that entry is skipped and the loop goes on with the next
     * one.
     */
    public void updateValues(List<AppSettings.KVContainer> listToApply) {
        for (AppSettings.KVContainer kv : listToApply) {
            try {
                // settings keys map directly onto field names of this class
                final Field field = this.getClass().getDeclaredField(kv.Key);
                Logger.printToLog("found field: " + field.getName() + " of type: " + field.getType().getName() + ", setting value: " + kv.Value);
                // Compares type names because primitive fields report boolean, int and double as
                // their type names.
                if (field.getType().getName().equals("boolean")) {
                    field.setBoolean(ApplicationConfigurator.this, "1".equals(kv.Value) || Boolean.parseBoolean(kv.Value));
                } else if (field.getType().getName().equals("int")) {
                    field.setInt(ApplicationConfigurator.this, Integer.valueOf(kv.Value));
                } else if (field.getType().getName().equals("double")) {
                    field.setDouble(ApplicationConfigurator.this, Double.valueOf(kv.Value));
                } else if (field.get(ApplicationConfigurator.this) instanceof String) {
                    field.set(ApplicationConfigurator.this, kv.Value);
                }
            } catch (Exception ex) {
                Logger.printToLog(ex);
            }
        }
        // Logs only the two fields that toString prints.
        Logger.printToLog(toString());
    }

    /**
     * Takes the Settings list from the response's result and applies it the same way as the list
     * overload.
     */
    public void updateValues(AppSettingsResponse response) {
        updateValues(response.getResult().Settings);
    }

    public int getDefaultOrdersPageSize() {
        return defaultOrdersPageSize;
    }

    public boolean isEnableFundingButtons() {
        return enableFundingButtons;
    }

    public boolean isEnableRateApp() {
        return enableRateApp;
    }

    public boolean isEnableWootric() {
        return enableWootric;
    }

    public boolean isPinEnabled() {
        return PinEnabled;
    }

    /**
     * Multiplies by 1000 and truncates to int: the default 0.5 gives 500, and 0.0015 would give 1.
     */
    public int getDefaultQuoteFlashingDelay() {
        return ((int)(defaultQuoteFlashingDelay * 1e3));
    }

    public boolean isEnableDisclaimer() {
        return enableDisclaimer;
    }

    public boolean isEnableOrderRouting() {
        return enableOrderRouting;
    }

    public boolean isEnableLoginFooter() {
        return enableLoginFooter;
    }

    public int getTradeButtonAppearanceType() {
        return tradeButtonAppearanceType;
    }

    public int getPinCodeMode() {
        return pinCodeMode;
    }

    public boolean isEnableFlexExpirations() {
        return enableFlexExpirations;
    }

    public int getCompatibleAndroidVersionCode() {
        return compatibleAndroidVersionCode;
    }

    public boolean isEnableSellShortSide() {
        return enableSellShortSide;
    }

    public boolean isEnableSellShortSideOption() {
        return enableSellShortSideOption;
    }

    public boolean isEnableTraderUpdateToolAndroid() {
        return enableTraderUpdateToolAndroid;
    }

    public int getMaxLegsCount() {
        return maxLegsCount;
    }

    public boolean isEnableDynamicExchanges() {
        return enableDynamicExchanges;
    }

    public boolean isEnablePowerByBanner() {
        return enablePowerByBanner;
    }

    public boolean isEnableVerificationSection() {
        return enableVerificationSection;
    }

    public boolean isEnableNotificationSection() {
        return enableNotificationSection;
    }

    public boolean isEnableAONSettings() {
        return enableAONSettings;
    }

    public boolean isEnableSpreadSettings() {
        return enableSpreadSettings;
    }

    public boolean isEnableEnvironmentSwitcher() {
        return enableEnvironmentSwitcher;
    }

    public boolean isEnableQuoteExchanges() {
        return enableQuoteExchanges;
    }

    public boolean isEnableReplaceQuoteLastWithMark() {
        return enableReplaceQuoteLastWithMark;
    }

    public int getSecuritySubscriptionType() {
        return securitySubscriptionType;
    }

    public int getQuoteScreenBannerType() {
        return quoteScreenBannerType;
    }

    public int getOverflowMenuType() {
        return overflowMenuType;
    }

    public boolean isEnableAccountTerms() {
        return enableAccountTerms;
    }

    public String getLinkAccountTerms() {
        return linkAccountTerms;
    }

    /**
     * Parsed on the first call and cached; a later updateValues change to extendedHoursSettings is
     * not seen once this object exists, and the other lazy getters behave the same way.
     */
    public ExtendedHoursSettings getExtendedHoursSettings() {
        if (extendedHoursSettingsObj == null) {
            extendedHoursSettingsObj = JsonUtils.readObject(extendedHoursSettings, ExtendedHoursSettings.class);
        }
        return extendedHoursSettingsObj;
    }

    public TimeInForceSettings getTimeInForceSettings() {
        if (timeInForceSettingsObj == null) {
            timeInForceSettingsObj = JsonUtils.readObject(timeInForceSettings, TimeInForceSettings.class);
        }
        return timeInForceSettingsObj;
    }

    public boolean isDisplayPositionOnChartByDefault() {
        return displayPositionOnChartByDefault;
    }

    /**
     * Built from securityDetailsScreens once and reused on every later call.
     */
    public SecurityDetailsTabsConfig getSecurityDetailsTabsConfig() {
        if (securityDetailsTabsConfig == null) {
            securityDetailsTabsConfig = new SecurityDetailsTabsConfig(securityDetailsScreens);
        }
        return securityDetailsTabsConfig;
    }

    @Override
    public String toString() {
        return "ApplicationConfigurator{" +
                "enableEnvironmentSwitcher=" + enableEnvironmentSwitcher +
                ", quoteScreenBannerType=" + quoteScreenBannerType +
                '}';
    }

    public boolean isEnablePositionButtonOnChart() {
        return enablePositionButtonOnChart;
    }

    public boolean isEnableDayChartPolling() {
        return enableDayChartPolling;
    }

    /**
     * If the string parses to null the cache stays null, so each call retries the parse and hands
     * back a fresh default object.
     */
    public EnvironmentButtonSettings getSignUpButtonSettings() {
        if (signUpButtonSettingsObj == null) {
            signUpButtonSettingsObj = JsonUtils.readObject(signUpButtonSettings, EnvironmentButtonSettings.class);
        }
        return signUpButtonSettingsObj == null ? new EnvironmentButtonSettings() : signUpButtonSettingsObj;
    }

    public EnvironmentButtonSettings getTryDemoButtonSettings() {
        if (tryDemoButtonSettingsObj == null) {
            tryDemoButtonSettingsObj = JsonUtils.readObject(tryDemoButtonSettings, EnvironmentButtonSettings.class);
        }
        return tryDemoButtonSettingsObj == null ? new EnvironmentButtonSettings() : tryDemoButtonSettingsObj;
    }

    public EnvironmentButtonSettings getRecoverButtonSettings() {
        if (recoverButtonSettingsObj == null) {
            recoverButtonSettingsObj = JsonUtils.readObject(recoverButtonSettings, EnvironmentButtonSettings.class);
        }
        return recoverButtonSettingsObj == null ? new EnvironmentButtonSettings() : recoverButtonSettingsObj;
    }

    public LogFileConfig getLogFileConfig() {
        if (logFileConfigObj == null) {
            logFileConfigObj = JsonUtils.readObject(logFileConfig, LogFileConfig.class);
        }
        return logFileConfigObj;
    }

    public OrderTypeSettings getOrderTypeSettings() {
        if (orderTypeSettingsObj == null) {
            orderTypeSettingsObj = JsonUtils.readObject(orderTypeSettings, OrderTypeSettings.class);
        }
        return orderTypeSettingsObj;
    }

    /**
     * Reads gp2tOrderSettings, the field whose name differs from this getter's.
     */
    public AwayAmountSettings getAwayAmountSettings() {
        if (awayAmountSettingsObj == null) {
            awayAmountSettingsObj = JsonUtils.readObject(gp2tOrderSettings, AwayAmountSettings.class);
        }
        return awayAmountSettingsObj;
    }

    public OrderCommentFieldSettings getOrderCommentFieldSettings() {
        if (orderCommentFieldSettingsObj == null) {
            orderCommentFieldSettingsObj = JsonUtils.readObject(orderCommentFieldSettings, OrderCommentFieldSettings.class);
        }
        return orderCommentFieldSettingsObj;
    }

    /**
     * Returned without a fallback, unlike the button-settings getters, so callers get whatever the
     * parse produced.
     */
    public SignUpLinkSettings getCustomSignUpLinkSettings() {
        if (customSignUpLinkSettingsObj == null) {
            customSignUpLinkSettingsObj = JsonUtils.readObject(customSignUpLinkSettings, SignUpLinkSettings.class);
        }
        return customSignUpLinkSettingsObj;
    }

    public SignUpLinkSettings getCustomSignInLinkSettings() {
        if (customSignInLinkSettingsObj == null) {
            customSignInLinkSettingsObj = JsonUtils.readObject(customSignInLinkSettings, SignUpLinkSettings.class);
        }
        return customSignInLinkSettingsObj;
    }

    public SignUpLinkSettings getCustomRecoverLinkSettings() {
        if (customRecoverLinkSettingsObj == null) {
            customRecoverLinkSettingsObj = JsonUtils.readObject(customRecoverLinkSettings, SignUpLinkSettings.class);
        }
        return customRecoverLinkSettingsObj;
    }

    /**
     * MainTabsConfig parses mainScreens in its constructor, so the tab list is fixed from the
     * first call onward.
     */
    public MainTabsConfig getMainTabsConfig() {
        if (mainTabsConfig == null) {
            mainTabsConfig = new MainTabsConfig(mainScreens);
        }
        return mainTabsConfig;
    }

    public int getQuoteRefreshRateTargetSdk() {
        return quoteRefreshRateTargetSdk;
    }

    public int getQuoteRefreshRateMinSdk() {
        return quoteRefreshRateMinSdk;
    }

    public AccountFieldSettings getAccountFieldsSettings() {
        if (accountFieldSettingsObj == null) {
            accountFieldSettingsObj = JsonUtils.readObject(accountFieldsSettings, AccountFieldSettings.class);
        }
        return accountFieldSettingsObj;
    }

    public String getCustomOpenAccountLink() {
        return customOpenAccountLink;
    }

    public boolean isEnableMark () {
        return enableMark;
    }
}
