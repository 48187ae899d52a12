/*
 * Keeps credentials, the active trading environment, and the app, user and column settings in one
 * private SharedPreferences file, with static caches of the loaded values. loadEnvironments must
 * run first: it loads app settings and user defaults, then calls setActiveEnvironment, which needs
 * those defaults and fills the environment's address, routing, key and user settings. Many keys
 * carry the active environment name or the user name as a prefix, so each environment or user
 * keeps its own values. Every write uses commit(), which writes synchronously.
 */
package com.daltatro.etnamobile.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.UserDefaultsEx;
import com.daltatro.etnamobile.android.entities.AppSettings;
import com.daltatro.etnamobile.android.entities.enums.LoginType;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.SessionDataManager;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountInfoStoreManager {

    /**
     * Used only as a suffix after the environment name; for environment "X" the stored key is
     * "XTRADER_username".
     */
    private static final String USERNAME_CODE = "TRADER_username";
    private static final String PASSWORD_CODE = "TRADER_password";
    private static String getUSERNAME_CODE(String activeEnvironment) {
        return activeEnvironment+USERNAME_CODE;
    }
    private static String getPASSWORD_CODE(String activeEnvironment) {
        return activeEnvironment+PASSWORD_CODE;
    }


    /**
     * Null until loadEnvironments runs, so the demo accessors need that call first.
     */
    private static RegistrationData sDemoData;
    /**
     * The demo keys have no environment prefix, so all environments share one demo login.
     */
    private static final String DEMO_USERNAME_CODE = "DEMO_" + USERNAME_CODE;
    private static final String DEMO_PASSWORD_CODE = "DEMO_" + PASSWORD_CODE;

    /**
     * Used as a suffix after a user name (see getACTIVE_ACCOUNT_ID and getACTIVE_WATCHLIST_ID).
     */
    private static final String ACTIVE_ACCOUNT_ID = "TRADER_account_id";
    private static final String ACTIVE_WATCHLIST_ID = "TRADER_watchlist_id";

    /**
     * Holds the name of the last environment that saved credentials; loadEnvironment reads it back
     * on the next start.
     */
    private static final String ENVIRONMENT_CODE = "TRADER_ENVIRONMENT";
    private static final String TRADER_PREFERENCES = "TRADER_PREFERENCES";

    /**
     * Set only by setActiveEnvironment. While it is null, the key getters below concatenate the
     * text "null" as the prefix.
     */
    private static String activeEnvironment;
    private static int activeEnvironmentColorResId;
    private static String serverAddress;
    private static String xApiRouting;
    private static String xApiKey;

    /**
     * Maps environment name to its login; a null value means no saved login for that environment.
     */
    private static Map<String, RegistrationData> registrationDataMap = new HashMap<>();

    private static final String QUOTE_COLUMNS_SETTINGS = "TRADER_QUOTE_COLUMNS_SETTINGS";
    private static final String POSITION_COLUMNS_SETTINGS = "TRADER_POSITION_COLUMNS_SETTINGS";
    private static final String SESSION_DATA = "TRADER_SESSION_DATA";
    private static final String APPLICATION_SETTINGS = "TRADER_APPLICATION_SETTINGS";

    private static final String USER_SETTINGS = "TRADER_USER_SETTINGS";
    private static final String USER_DEFAULTS = "TRADER_USER_DEFAULTS";

    private static final String OS_PLAYER_ID_DATA = "TRADER_OS_PLAYER_ID_DATA";

    public static String getQUOTE_COLUMNS_SETTINGS() {
        return activeEnvironment +QUOTE_COLUMNS_SETTINGS;

    }

    public static String getPOSITION_COLUMNS_SETTINGS() {
        return activeEnvironment +POSITION_COLUMNS_SETTINGS;
    }

    public static String getUSER_SETTINGS_KEY() {
        return activeEnvironment +USER_SETTINGS;
    }

    private static ExtendedUserSettings userSettings;

    private static AppSettings appSettings;

    private static UserDefaultsEx userDefaultsEx;

    /**
     * Every read and write in this class goes through this one private file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences( TRADER_PREFERENCES,Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * The order matters: userDefaultsEx must be loaded before setActiveEnvironment, because that
     * method passes it to loadUserSettings. With no saved environment, the first entry of the
     * array is used.
     */
    public static void loadEnvironments(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String [] environments = context.getResources().getStringArray(R.array.environments);

        appSettings =loadAppSettings(context,R.string.initialAppSettings);

        userDefaultsEx = loadUserDefaults(context);

        setActiveEnvironment(context, loadEnvironment(context, environments[0]));

        // Missing demo keys give empty strings, so sDemoData is always non-null after this method.
        String DEMO_USERNAME = prefs.getString(DEMO_USERNAME_CODE, "");
        String DEMO_PASSWORD = prefs.getString(DEMO_PASSWORD_CODE, "");

        sDemoData = new RegistrationData(context,DEMO_USERNAME,DEMO_PASSWORD);
    }

    /**
     * The default addresses, routings and keys arrays are matched to the environments array by
     * index. A null or unknown name falls back to index 0; for example, a stale saved name gives
     * indexOf -1, which becomes 0.
     */
    public static void setActiveEnvironment(Context context, String activeEnvironment) {
        List<String> environments = Arrays.asList(context.getResources().getStringArray(R.array.environments));
        String [] defaultAddresses = context.getResources().getStringArray(R.array.defaultAddresses);
        String [] x_api_routings = context.getResources().getStringArray(R.array.x_api_routing_s);
        String [] x_api_keys = context.getResources().getStringArray(R.array.x_api_key_s);

        int index = 0;
        if(activeEnvironment!=null)
            index = environments.indexOf(activeEnvironment);

        if(index<0)
            index = 0;

        AccountInfoStoreManager.activeEnvironment = environments.get(index);
        // Index 0 gets the live-trading colour attribute, and every other index gets the
        // paper-trading one.
        activeEnvironmentColorResId = index==0?R.attr.colorLiveTrading:R.attr.colorPaperTrading;

        AccountInfoStoreManager.serverAddress = defaultAddresses[index];
        AccountInfoStoreManager.xApiRouting = x_api_routings[index];
        AccountInfoStoreManager.xApiKey = x_api_keys[index];


        // This must follow the assignment of activeEnvironment above, because the user-settings
        // key is prefixed with it.
        AccountInfoStoreManager.userSettings =loadUserSettings(context,userDefaultsEx);

        // Only auto-login loads this environment's saved credentials into the map. Otherwise the
        // entry is set to null, so isAccountInfoStored reports false.
        if(AccountInfoStoreManager.userSettings.getLoginType().equals(LoginType.AUTO)) {
            SharedPreferences prefs = getSharedPreferences(context);
            String USERNAME = prefs.getString(getUSERNAME_CODE(AccountInfoStoreManager.activeEnvironment), "");
            String PASSWORD = prefs.getString(getPASSWORD_CODE(AccountInfoStoreManager.activeEnvironment), "");
            registrationDataMap.put(AccountInfoStoreManager.activeEnvironment,new RegistrationData(context, USERNAME, PASSWORD));
        }else {
            registrationDataMap.put(AccountInfoStoreManager.activeEnvironment, null);
        }
    }

    private static String loadEnvironment(Context context, String environment) {
        return getSharedPreferences(context).getString(ENVIRONMENT_CODE, environment);
    }

    /**
     * Reads the environment's settings JSON, or the bundled initial settings when none are saved.
     * If parsing returns null, it retries once after migrateFormat, then lets userDefaultsEx
     * update its defaults from the result.
     */
    private static ExtendedUserSettings loadUserSettings(Context context, UserDefaultsEx userDefaultsEx) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);

        String initialUserSettings = context.getString(R.string.initialUserSettings);
        String uS = sharedPrefs.getString(getUSER_SETTINGS_KEY(), initialUserSettings);
        ExtendedUserSettings aUserSettings;

        if((aUserSettings = JsonUtils.readObject(uS,ExtendedUserSettings.class))==null){
            aUserSettings = JsonUtils.readObject(ExtendedUserSettings.migrateFormat(uS),ExtendedUserSettings.class);
            Logger.printToLog("SKIP","migrateFormat success? "+(aUserSettings!=null));
        }

        userDefaultsEx.updateDefaultUserSettings(context,aUserSettings);
        return aUserSettings;

    }

    /**
     * Updates the defaults, the cached settings and the stored JSON under the current
     * environment's key.
     */
    public static void saveUserSettings(Context context, ExtendedUserSettings userSettings, UserDefaultsEx userDefaultsEx) {
        userDefaultsEx.updateDefaultUserSettings(context,userSettings);
        AccountInfoStoreManager.userSettings =userSettings;
        SharedPreferences.Editor editor = getEditor(context);

        editor.putString(getUSER_SETTINGS_KEY(), JsonUtils.writeValue(AccountInfoStoreManager.userSettings));

        editor.commit();
    }


    /**
     * True when an entry exists and at least one of user id or password is non-empty; for example,
     * user "a" with password "" counts as stored.
     */
    public static boolean isAccountInfoStored(String environment) {
        RegistrationData rd = getRegistrationData(environment);
        return rd!=null && !(rd.getUserId().isEmpty() && rd.getPassword().isEmpty());
    }


    public static RegistrationData getRegistrationData(String environment) {
        return registrationDataMap.get(environment);
    }

    public static boolean isDemoAccountInfoStored() {
        return !(sDemoData.getUserId().isEmpty() && sDemoData.getPassword().isEmpty());
    }

    public static RegistrationData getDemoRegistrationData() {
        return sDemoData;
    }

    /**
     * Credentials go into the active environment's slot. Recording that environment name makes the
     * next loadEnvironments start on it.
     */
    public static void saveAccountInfo(Context context, RegistrationData registrationData) {
        registrationDataMap.put(activeEnvironment,registrationData);
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(ENVIRONMENT_CODE, activeEnvironment);
            editor.putString(getUSERNAME_CODE(activeEnvironment), registrationData.getUserId());
            editor.putString(getPASSWORD_CODE(activeEnvironment), registrationData.getPassword());
            editor.commit();
    }

    /**
     * The key is the user name plus a suffix, for example "joeTRADER_account_id". Without stored
     * credentials the user name is empty, so the bare suffix becomes the key.
     */
    public static void saveActiveAccountId(Context context, Integer activeAccountId) {
        String USERNAME = "";
        if (isAccountInfoStored(activeEnvironment))
            USERNAME = getRegistrationData(activeEnvironment).getUserId();
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(getACTIVE_ACCOUNT_ID(USERNAME), activeAccountId);
        editor.commit();
    }

    private static String getACTIVE_ACCOUNT_ID(String USERNAME) {
        return USERNAME+ACTIVE_ACCOUNT_ID;
    }

    private static String getACTIVE_WATCHLIST_ID(String USERNAME) {
        return USERNAME+ACTIVE_WATCHLIST_ID;
    }

    /**
     * Unlike the save method, the caller supplies the user name here; aValue is returned when
     * nothing is saved under that key.
     */
    public static Integer loadActiveAccountId(Context context, int aValue, String USERNAME) {
        SharedPreferences prefs = getSharedPreferences(context);
        Integer activeAccountId = prefs.getInt(getACTIVE_ACCOUNT_ID(USERNAME), aValue);
        return activeAccountId;
    }

    /**
     * Resolves the user name in the same way as saveActiveAccountId, so load and save use the same
     * key for the current login.
     */
    public static void saveCurrentWatchList(Context context, Long currentWatchListId) {
        SharedPreferences.Editor editor = getEditor(context);

        String USERNAME = "";
        if (isAccountInfoStored(activeEnvironment))
            USERNAME = getRegistrationData(activeEnvironment).getUserId();

        editor.putLong(getACTIVE_WATCHLIST_ID(USERNAME), currentWatchListId);
        editor.commit();

    }


    public static Long loadCurrentWatchList(Context context, long aValue) {
        String USERNAME = "";
        if (isAccountInfoStored(activeEnvironment))
            USERNAME = getRegistrationData(activeEnvironment).getUserId();
        SharedPreferences prefs = getSharedPreferences(context);
        Long currentWatchListId = prefs.getLong(getACTIVE_WATCHLIST_ID(USERNAME), aValue);
        return currentWatchListId;
    }

    /**
     * Mutates the existing sDemoData instead of replacing it, so any caller holding
     * getDemoRegistrationData's object sees the new values.
     */
    public static void saveDemoAccountInfo(Context context, RegistrationData registrationData) {
        sDemoData.setUserId(registrationData.getUserId());
        sDemoData.setPassword(registrationData.getPassword());
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(DEMO_USERNAME_CODE, sDemoData.getUserId());
        editor.putString(DEMO_PASSWORD_CODE, sDemoData.getPassword());
        editor.commit();
    }

    /**
     * Does nothing when the environment has no entry. Otherwise it removes the credentials and the
     * user's watch-list id; the active account id and the saved environment name stay.
     */
    public static void clearAccountInfo(Context context, String  environment) {
        RegistrationData registrationData = getRegistrationData(environment);
        if(registrationData == null)
            return;
        String userName = registrationData.getUserId();
        // Storing null makes getRegistrationData and isAccountInfoStored treat the environment as
        // having no login.
        registrationDataMap.put(environment,null);

        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(getUSERNAME_CODE(environment));
        editor.remove(getPASSWORD_CODE(environment));
        editor.remove(getACTIVE_WATCHLIST_ID(userName));
        editor.commit();
    }

    public static String getActiveEnvironment() {
        return activeEnvironment;
    }

    public static String getServerAddress() {
        return serverAddress;
    }
    public static String getxApiRouting() {
        return xApiRouting;
    }
    public static String getxApiKey() {
        return xApiKey;
    }

    public static ExtendedUserSettings getUserSettings() {
        return userSettings;
    }

    public static int getActiveEnvironmentColorResId() {
        return activeEnvironmentColorResId;
    }


    public static AppSettings getAppSettings() {
        return appSettings;
    }

    public static UserDefaultsEx getUserDefaultsEx() {
        return userDefaultsEx;
    }

    /**
     * The caller picks the key, such as getQUOTE_COLUMNS_SETTINGS or getPOSITION_COLUMNS_SETTINGS,
     * which are environment-prefixed.
     */
    public static void saveSortedTFHColumns(Context context, String key, List<BaseTFHModel.ColumnSetting> columnSettings) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, JsonUtils.writeValue(columnSettings));
        editor.commit();
    }


    /**
     * Reads the saved column list, or the default list from the given string resource.
     */
    public static List<BaseTFHModel.ColumnSetting> getSortedTFHColumns(Context context, String key, int defaultValue) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        String initialColumnSettings = context.getString(defaultValue);
        String cS = sharedPrefs.getString(key, initialColumnSettings);
        List<BaseTFHModel.ColumnSetting> aQuoteColumnSettings = JsonUtils.readObject(cS, new TypeToken<List<BaseTFHModel.ColumnSetting>>() {
        });

        // Reconciliation is skipped only when the stored text exactly equals the default text,
        // which includes the case where nothing was saved.
        int difference = cS.equals(initialColumnSettings) ? 0 : 1;



        if (difference > 0) {
            List<BaseTFHModel.ColumnSetting> defaultColumns = JsonUtils.readObject(initialColumnSettings, new TypeToken<List<BaseTFHModel.ColumnSetting>>() {
            });
            // Drop stored columns missing from the defaults, then append default columns not stored yet
            List<BaseTFHModel.ColumnSetting> difColumns = new ArrayList<>();
            // Matching uses ColumnSetting equality. For example, stored [B, A, X] with defaults
            // [A, B, C] gives difColumns [X], so stored becomes [B, A]; the defaults are reduced
            // to [C], and the result is [B, A, C], keeping the user's order for the surviving
            // columns.
            difColumns.addAll(aQuoteColumnSettings);
            difColumns.removeAll(defaultColumns);
            aQuoteColumnSettings.removeAll(difColumns);
            defaultColumns.removeAll(aQuoteColumnSettings);
            aQuoteColumnSettings.addAll(defaultColumns);

        }

        return aQuoteColumnSettings;
    }




    public static void removeSessionData(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SESSION_DATA);
        editor.commit();
    }

    /**
     * Passing null deletes the entry, so loadSessionData later returns a fresh Session.
     */
    public static void saveSessionData(Context context, SessionDataManager.Session sessionData) {
        SharedPreferences.Editor editor = getEditor(context);
        if(sessionData!=null)
        editor.putString(SESSION_DATA,
                JsonUtils.writeValue(sessionData)
        );
        else
            editor.remove(SESSION_DATA);

        editor.commit();
    }

    /**
     * A missing or empty entry gives a new Session instead of null.
     */
    public static SessionDataManager.Session loadSessionData(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        String cS = sharedPrefs.getString(SESSION_DATA, "");
        if(cS.isEmpty())
            return new SessionDataManager.Session();

        return JsonUtils.readObject(cS, new TypeToken<SessionDataManager.Session>() {
        });
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(APPLICATION_SETTINGS, JsonUtils.writeValue(appSettings));
        editor.commit();
    }

    /**
     * Falls back to the bundled initial settings when none are saved.
     */
    private static AppSettings loadAppSettings(Context context, int initialAppSettingsId) {
        SharedPreferences prefs = getSharedPreferences(context);
        String initialAppSettings = context.getString(initialAppSettingsId);

        String aS = prefs.getString(APPLICATION_SETTINGS, initialAppSettings);

        return JsonUtils.readObject(aS, new TypeToken<AppSettings>() {
        });
    }

    public static void saveUserDefaults(Context context, UserDefaultsEx userDefaultsEx) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(USER_DEFAULTS, JsonUtils.writeValue(userDefaultsEx));
        editor.commit();
    }

    /**
     * A missing entry gives a new UserDefaultsEx instead of null.
     */
    public static UserDefaultsEx loadUserDefaults(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        String aS = prefs.getString(USER_DEFAULTS, "");
        if(aS.isEmpty())
            return new UserDefaultsEx();

        return JsonUtils.readObject(aS, new TypeToken<UserDefaultsEx>() {
        });
    }

    public static void saveOsPlayerId(Context context, String osPlayerId) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(OS_PLAYER_ID_DATA, osPlayerId);
        editor.commit();
    }

    /**
     * Returns an empty string when no id has been saved.
     */
    public static String loadOsPlayerId(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(OS_PLAYER_ID_DATA, "");
    }
}
