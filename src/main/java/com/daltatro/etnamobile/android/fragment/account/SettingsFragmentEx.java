/*
 * Shows the user's account settings as one scrolling list and saves the edits when the user leaves
 * or opens another screen. A mode taken from the activity intent picks either the general list or
 * the SMS and email notification list. Settings and exchange names arrive asynchronously through
 * onMessageOk, and each arrival rebuilds the whole list through setupSettings. Edits go to
 * userSettings, while unmodifiedUserSettings keeps the loaded values so persistSettings can detect
 * theme or quote-flash changes. That result is passed on through a boolean intent extra, which
 * drives the activity result and activity recreation.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.WebInfoActivity;
import com.daltatro.etnamobile.android.adapters.LayoutAdapter;
import com.daltatro.etnamobile.android.adapters.SettingsLayoutAdapter;
import com.daltatro.etnamobile.android.entities.enums.NotificationEventType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.AONSetting;
import com.daltatro.etnamobile.android.entities.settings.EmailNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.ExchangeSetting;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.LoginTypeSetting;
import com.daltatro.etnamobile.android.entities.settings.OptionsQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.OrderTypeSetting;
import com.daltatro.etnamobile.android.entities.settings.PushNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.QuoteFlashSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyClosingPositionSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersCancellationsSetting;
import com.daltatro.etnamobile.android.entities.settings.SkipVerifyOrdersSetting;
import com.daltatro.etnamobile.android.entities.settings.SmsNotificationSetting;
import com.daltatro.etnamobile.android.entities.settings.SpreadsQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.StocksQuantitySetting;
import com.daltatro.etnamobile.android.entities.settings.StrikeRangeMoreSetting;
import com.daltatro.etnamobile.android.entities.settings.StrikeRangeNearMoneySetting;
import com.daltatro.etnamobile.android.entities.settings.TextSetting;
import com.daltatro.etnamobile.android.entities.settings.ThemeSetting;
import com.daltatro.etnamobile.android.entities.settings.TimeInForceSetting;
import com.daltatro.etnamobile.android.entities.settings.VersionSetting;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsFragmentEx extends BaseDataFragment {

  /**
   * Receives a fresh list on every setupSettings call, so rows never accumulate across responses.
   */
  private LayoutAdapter<Object> adapter;

  private ApplicationConfigurator configurator;

  /**
   * Always the same list instance, filled in place by GET_EXCHANGES; ExchangeSetting rows are
   * given this reference.
   */
  private List<String> exchanges;

  /**
   * Decides which list is built and what happens on exit; set once in onActivityCreated.
   */
  private SettingsFragmentEx.SettingsMode settingsMode;

  /**
   * Kept as loaded so persistSettings can compare theme and quote flash against userSettings; null
   * until settings are available.
   */
  private ExtendedUserSettings unmodifiedUserSettings;

  private ExtendedUserSettings userSettings;

  //region Constructor

  public SettingsFragmentEx() {
    // Registers the two response types that onMessageOk handles with the base class.
    super((Arrays.asList(ResponseType.USER_SETTINGS_UPDATE_INTERNAL,
        ResponseType.GET_EXCHANGES)));
  }

  //endregion

  //region Base Fragment overridden

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.settings_layout_ex, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without the extra the screen opens in GENERAL mode; the OTHER_NOTIFICATIONS row sets the
    // extra when it opens this fragment again.
    if (getActivity().getIntent().hasExtra("SETTINGS_FRAGMENT_MODE")) {
      this.settingsMode = (SettingsFragmentEx.SettingsMode) getActivity()
          .getIntent()
          .getSerializableExtra("SETTINGS_FRAGMENT_MODE");
    } else {
      this.settingsMode = SettingsMode.GENERAL;
    }
    // Each mode carries its own title resource, so the title always matches the list shown.
    getActivity().setTitle(settingsMode.titleStringRes);

    FlurryAgent.logEvent("Settings screen was opened");

    configurator = DataManager.getInstance().getApplicationConfigurator();

    this.exchanges = new ArrayList<>();
    this.adapter = new SettingsLayoutAdapter(getActivity());
    initRecyclerView(R.id.dataList, this.adapter);

    this.unmodifiedUserSettings = AccountInfoStoreManager.getUserSettings();
    // The setting rows edit this object, leaving unmodifiedUserSettings untouched for change
    // detection.
    this.userSettings = new ExtendedUserSettings(this.unmodifiedUserSettings);

    // Runs once with whatever settings are stored locally; server responses later rebuild the
    // list.
    setupSettings();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Saves before the activity finishes, so edits on either screen are never lost on back
    // navigation.
    processDoneEditing();
    // Removing the mode means any later onActivityCreated reading this same intent falls back to
    // GENERAL.
    getActivity().getIntent().removeExtra("SETTINGS_FRAGMENT_MODE");
  }

  @Override
  public void onMessageOk(Response response) {
    super.onMessageOk(response);
    switch (response.getResponseType()) {
      case USER_SETTINGS_UPDATE_INTERNAL:
        // A server update replaces both snapshots, so later change checks compare against the
        // freshly saved values.
        this.unmodifiedUserSettings = (ExtendedUserSettings) response.getResult();
        this.userSettings = new ExtendedUserSettings(this.unmodifiedUserSettings);
        setupSettings();
        break;
      case GET_EXCHANGES: {
        // Clearing in place rather than reassigning keeps the list object held by existing
        // ExchangeSetting rows current.
        this.exchanges.clear();
        // Unchecked cast; the GET_EXCHANGES result is expected to be a list of exchange names.
        this.exchanges.addAll((List<String>) response.getResult());
        setupSettings();
        break;
      }
    }
  }

  @Override
  protected void onRequestDataAsync() {
    // Both requests answer through onMessageOk, and each answer rebuilds the list independently,
    // so their order does not matter.
    DataManager.getInstance().getmSettingsData().requestUserSettings();
    DataManager.getInstance().getmExchangeData().requestExchanges();
  }

  private void setupSettings() {
    // Responses can arrive after the fragment is detached; this guard avoids touching a view that
    // is gone.
    if (isAdded()) {
      getView().findViewById(R.id.poweredByLabel)
          .setVisibility(configurator.isEnablePowerByBanner() ? View.VISIBLE : View.GONE);
      // The empty label is shown only while settings are still null, in which case the list stays
      // cleared.
      getView().findViewById(R.id.emptySettingsLabel)
          .setVisibility(this.userSettings == null ? View.VISIBLE : View.GONE);

      adapter.clearAndNotify();
      if (this.userSettings != null) {
        List<Object> settings = null;
        // The enum has exactly two values, both covered, so settings is never null when passed to
        // update.
        switch (settingsMode) {
          case GENERAL:
            settings = getGeneralSettings();
            break;
          case OTHER_NOTIFICATIONS:
            settings = getOtherNotifications();
            break;
        }
        adapter.update(settings);
      }
    }
  }

  /*=========================================================
   | Different group of settings
   \========================================================*/
  private List<Object> getGeneralSettings()
  {
    // Mixed list in display order: Integer entries are string resource ids used as section
    // headers, the one String is ready-made footer text, and the rest are setting rows, so
    // SettingsLayoutAdapter must handle each of these types.
    List<Object> settings = new ArrayList<Object>();

    // Order Section
    Collections.addAll(
            settings,
            R.string.orderSectionMobile,
            new OrderTypeSetting(userSettings, this.configurator, R.string.orderTypeMobile, R.string.defaultOrderTypePrompt),
            new TimeInForceSetting(userSettings, this.configurator, R.string.durationFieldMobile, R.string.defaultDurationPrompt),
            new ExchangeSetting(userSettings, R.string.exchangeFieldMobile, R.string.defaultExchangePrompt, this.exchanges)
    );
    // Optional rows and sections are driven by configurator flags, so which sections appear
    // differs between configurations.
    if (configurator.isEnableAONSettings())
      settings.add(new AONSetting(userSettings, R.string.allOrNoneMobile));

    // Quantity Section
    Collections.addAll(
            settings,
            R.string.quantitySectionMobile,
            new StocksQuantitySetting(userSettings, R.string.stocksMobile, R.string.defaultStocksQuantityPrompt, userSettings.getMaxStocksQuantity()),
            new OptionsQuantitySetting(userSettings, R.string.optionsMobile, R.string.defaultOptionsQuantityPrompt, userSettings.getMaxOptionsQuantity())
    );
    if (configurator.isEnableSpreadSettings())
      settings.add(new SpreadsQuantitySetting(userSettings, R.string.optionSpreadsMobile, R.string.defaultSpreadsQuantityPrompt, userSettings.getMaxSpreadsQuantity()));

    // Strike Range Section
    Collections.addAll(
            settings,
            R.string.strikeRangeMobile,
            new StrikeRangeNearMoneySetting(userSettings, R.string.nearTheMoneyRangeMobile, R.string.defaultNearTheMoneyRangePrompt, 4),
            new StrikeRangeMoreSetting(userSettings, R.string.moreRangeMobile, R.string.defaultMoreRangePrompt, 5, 8)
    );

    // Verification Section
    if (configurator.isEnableVerificationSection())
    {
      Collections.addAll(
              settings,
              R.string.quickTradingMobile,
              new SkipVerifyOrdersSetting(userSettings, R.string.doNotVerifyOrdersMobile),
              new SkipVerifyOrdersCancellationsSetting(userSettings, R.string.doNotVerifyOrdersCancellationsMobile),
              new SkipVerifyClosingPositionSetting(userSettings, R.string.doNotVerifyClosingPositionMobile)
      );
    }

    // Push Notifications Section
    if (configurator.isEnableNotificationSection())
    {
      Collections.addAll(
              settings,
              R.string.notificationsMobile,
              new PushNotificationSetting(userSettings, R.string.OrderOnReview, NotificationEventType.OrderOnReview),
              new PushNotificationSetting(userSettings, R.string.PriceAlert, NotificationEventType.PriceAlert),
              new PushNotificationSetting(userSettings, R.string.OrderExecution, NotificationEventType.OrderExecution),
              new PushNotificationSetting(userSettings, R.string.OrderForReview, NotificationEventType.OrderForReview),
              new PushNotificationSetting(userSettings, R.string.OrderPlacement, NotificationEventType.OrderPlacement),
              new PushNotificationSetting(userSettings, R.string.OrderReplacement, NotificationEventType.OrderReplacement),
              new TextSetting(R.string.otherNotificationsMobile, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                  // Opens this same fragment in a new DetailsActivity in
                                  // OTHER_NOTIFICATIONS mode; the call goes through the overridden
                                  // startActivity, which saves current edits first.
                                  Intent intent = new Intent(getActivity(), DetailsActivity.class)
                                          .putExtra("fragmentClassData", SettingsFragmentEx.class)
                                          .putExtra("SETTINGS_FRAGMENT_MODE", SettingsMode.OTHER_NOTIFICATIONS);
                                  startActivity(intent);
                                }
                              }
              )
      );
    }

    //region Various Settings
    Collections.addAll(
            settings,
            R.string.otherMobile,
            new ThemeSetting(userSettings, R.string.themeMobile, R.string.selectThemeHeader),
            new QuoteFlashSetting(userSettings, R.string.quoteFlashingModeMobile, R.string.quoteFlashingModeMobile),
            new LoginTypeSetting(userSettings, R.string.loginModeMobile, R.string.selectLoginType),

            this.getString(configurator.isPinEnabled() ?  R.string.loginModePinFooterMobile : R.string.loginModeFooterMobile),

            R.string.aboutSectionMobile,
            new TextSetting(R.string.privacyPolicyMobile, new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // The Info extra names the HTML page that WebInfoActivity shows; the same pattern
                // is used for the disclaimer below.
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("Info", "PrivacyPolicy.html");
                startActivity(intent);
              }
            })
    );
    //endregion

    if (configurator.isEnableDisclaimer()) {
      settings.add(new TextSetting(R.string.disclaimerMobile, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), WebInfoActivity.class);
          intent.putExtra("Info", "Disclaimer.html");
          startActivity(intent);
        }
      }));
    }

    // Always the last row, whatever sections are enabled.
    settings.add(new VersionSetting(R.string.versionMobile, "3.23.25"));
    return settings;
  }

  private List<Object> getOtherNotifications()
  {
    ArrayList<Object> settings = new ArrayList<Object>();

    // Each id is boxed once and reused for the SMS and email rows of the same event.
    Integer orderOnReviewId = R.string.OrderOnReview;
    Integer priceAlertId = R.string.PriceAlert;
    Integer orderExecutionId = R.string.OrderExecution;
    Integer orderForReviewId = R.string.OrderForReview;
    Integer orderPlacementId = R.string.OrderPlacement;
    Integer orderReplacementId = R.string.OrderReplacement;

    // Six SMS rows and eight email rows: only email has the two account-request events.
    Collections.addAll(
      settings,
      R.string.smsNotificationsMobile,
      new SmsNotificationSetting(userSettings, orderOnReviewId, NotificationEventType.OrderOnReview),
      new SmsNotificationSetting(userSettings, priceAlertId, NotificationEventType.PriceAlert),
      new SmsNotificationSetting(userSettings, orderExecutionId, NotificationEventType.OrderExecution),
      new SmsNotificationSetting(userSettings, orderForReviewId, NotificationEventType.OrderForReview),
      new SmsNotificationSetting(userSettings, orderPlacementId, NotificationEventType.OrderPlacement),
      new SmsNotificationSetting(userSettings, orderReplacementId, NotificationEventType.OrderReplacement),

      R.string.emailsNotificationsMobile,
      new EmailNotificationSetting(userSettings, orderOnReviewId, NotificationEventType.OrderOnReview),
      new EmailNotificationSetting(userSettings, priceAlertId, NotificationEventType.PriceAlert),
      new EmailNotificationSetting(userSettings, orderExecutionId, NotificationEventType.OrderExecution),
      new EmailNotificationSetting(userSettings, orderForReviewId, NotificationEventType.OrderForReview),
      new EmailNotificationSetting(userSettings, orderPlacementId, NotificationEventType.OrderPlacement),
      new EmailNotificationSetting(userSettings, orderReplacementId, NotificationEventType.OrderReplacement),
      new EmailNotificationSetting(userSettings, R.string.RejectedAccountRequest, NotificationEventType.RejectedAccountRequest),
      new EmailNotificationSetting(userSettings, R.string.ApprovedAccountRequestByClearing, NotificationEventType.ApprovedAccountRequestByClearing)
    );

    return settings;
  }

  private void processDoneEditing() {

    // Only GENERAL reports an activity result; the notification screen just saves.
    switch (settingsMode) {
      case GENERAL:
        processDoneGeneral();
        break;

      case OTHER_NOTIFICATIONS:
        persistSettings();
        break;
    }
  }

  private void processDoneGeneral() {
    // Must run before the result is chosen, because persistSettings writes the flag that
    // isQuoteModeOrThemeChanged reads.
    persistSettings();

    getActivity().setResult(isQuoteModeOrThemeChanged() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
  }

  private void persistSettings()
  {
    // Nothing is saved while settings have not loaded, and the intent flag is left unchanged.
    if (userSettings == null) return;

    boolean isThemeChanged       = !this.unmodifiedUserSettings.getTheme().equals(this.userSettings.getTheme());
    boolean isQuoteFlashChanged  = !this.unmodifiedUserSettings.getQuoteFlashMode().equals(this.userSettings.getQuoteFlashMode());

    getActivity().getIntent()
        .putExtra("SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL", isQuoteModeOrThemeChanged() || isThemeChanged || isQuoteFlashChanged);
    // userSettings is handed to updateUserSettings; a USER_SETTINGS_UPDATE_INTERNAL response then
    // replaces both snapshots through onMessageOk.
    DataManager.getInstance().getmSettingsData().updateUserSettings(getContext(), userSettings, AccountInfoStoreManager.getUserDefaultsEx());
  }

  private boolean isQuoteModeOrThemeChanged() {
    // Stored on the activity intent instead of a field, so the value outlives a recreate of the
    // activity.
    return getActivity().getIntent().getBooleanExtra("SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL", false);
  }

  @Override
  public void startActivity(Intent intent) {
    // Every navigation started from this fragment saves edits first, so the next screen sees
    // current settings.
    persistSettings();

    if (isQuoteModeOrThemeChanged()) {
      // Recreating before the launch rebuilds this activity so a changed theme or flash mode is
      // applied on return.
      getActivity().recreate();
    }
    super.startActivity(intent);
  }

  @Override
  protected void onSubscribeToQuotesAsync() {
  }

  @Override
  protected void onUnsubscribeFromQuotesAsync() {
  }

  /**
   * Passed as a Serializable intent extra, which Java enums support, and read back by cast in
   * onActivityCreated.
   */
  private enum SettingsMode {
    GENERAL(R.string.settingsTitleMobile),
    OTHER_NOTIFICATIONS(R.string.otherNotificationsMobile);

    int titleStringRes;

    SettingsMode(int titleStringRes) {
      this.titleStringRes = titleStringRes;
    }
  }

  //endregion
}
