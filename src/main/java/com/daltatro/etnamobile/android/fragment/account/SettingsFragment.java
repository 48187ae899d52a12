/*
 * Shows and edits the account's user settings as a list, in one of two modes read from the host
 * activity's intent: the general screen or the SMS and e-mail notification screen. Settings come
 * from AccountInfoStoreManager when the activity is created and are replaced whenever a
 * settings-update or exchanges response arrives. Each arrival rebuilds the whole adapter through
 * setupSettings. Rows edit the working ExtendedUserSettings, while a second instance keeps the
 * baseline used to detect theme and quote-flash changes. Edits are sent to the settings data
 * source on back press and before any other screen starts, and a boolean intent extra records
 * whether such a change happened.
 */
package com.daltatro.etnamobile.android.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.WebInfoActivity;
import com.daltatro.etnamobile.android.adapters.SettingsAdapter;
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
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class SettingsFragment extends BaseDataFragment {

	/**
	 * Chooses which list setupSettings builds; the value travels between screens as a serializable
	 * intent extra, and titleStringRes becomes the activity title.
	 */
	private enum SettingsMode {
	GENERAL (R.string.settingsTitleMobile),
	OTHER_NOTIFICATIONS (R.string.otherNotificationsMobile);

		int titleStringRes;

		SettingsMode(int titleStringRes) {
			this.titleStringRes = titleStringRes;
		}
	}

    /**
     * Receives setting objects plus Integer string ids and one String placed between them, which
     * stand as the section headings and footer marked by the section comments in
     * viewGeneralSettings.
     */
    private ArrayAdapter<Object> arrayAdapter;

	private SettingsMode settingsMode;
	private ApplicationConfigurator configurator;
	private ExtendedUserSettings userSettings;
	/**
	 * Baseline that persistSettings compares the edited settings against; it is reset together
	 * with userSettings whenever a settings update arrives.
	 */
	private ExtendedUserSettings unmodifiedUserSettings;
	/**
	 * Exchange names handed to ExchangeSetting; refilled in place when GET_EXCHANGES answers.
	 */
	private List<String> exchanges;
	
	/**
	 * The two response types given to the base class are the ones onMessageOk switches on.
	 */
	public SettingsFragment() {
		super(Arrays.asList(ResponseType.USER_SETTINGS_UPDATE_INTERNAL,
                            ResponseType.GET_EXCHANGES));
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing extra means the general screen, so a plain launch and one whose extra was
		// removed in onBackPressed both start in GENERAL.
		if(getActivity().getIntent().hasExtra("SETTINGS_FRAGMENT_MODE")) {
			settingsMode = (SettingsMode) getActivity().getIntent().getSerializableExtra("SETTINGS_FRAGMENT_MODE");
		} else {
			settingsMode = SettingsMode.GENERAL;
		}

		getActivity().setTitle(settingsMode.titleStringRes);

		FlurryAgent.logEvent("Settings screen was opened");

		configurator = DataManager.getInstance().getApplicationConfigurator();

		// Created before setupSettings so the exchange row gets a list, which stays empty until
		// GET_EXCHANGES answers.
		exchanges = new ArrayList<>();
		arrayAdapter = new SettingsAdapter(getActivity(), new ArrayList<>());
		initList(R.id.dataList, arrayAdapter);

		unmodifiedUserSettings = AccountInfoStoreManager.getUserSettings();
		userSettings = new ExtendedUserSettings(unmodifiedUserSettings); //copy to avoid unwanted changes to the underlying account settings

		// Draws from local data at once; the responses requested in onRequestDataAsync redraw the
		// list later.
		setupSettings();
	}

	@Override
	public void onBackPressed() {
		// Base handling runs first, then the edits are saved and, in GENERAL mode, the activity
		// result is set.
		super.onBackPressed();

		processDoneEditing();

		//the next settings screen falls back to the default settings mode
		getActivity().getIntent().removeExtra("SETTINGS_FRAGMENT_MODE");
	}

	@Override
	public void onMessageOk(Response response) {
		super.onMessageOk(response);

		switch (response.getResponseType()) {
			case USER_SETTINGS_UPDATE_INTERNAL:
				// The response object becomes the new baseline and a fresh ExtendedUserSettings
				// built from it becomes the edited one, so rows rebuilt here no longer point at
				// the old edited object and any unsaved changes in it are dropped.
				unmodifiedUserSettings = (ExtendedUserSettings) response.getResult();
				userSettings = new ExtendedUserSettings(unmodifiedUserSettings);
				setupSettings();

				hideAlert();
				break;
            case GET_EXCHANGES:
                // Clearing before addAll keeps repeated responses from duplicating entries, and
                // the same list instance is kept for the rows that were given it.
                exchanges.clear();
                exchanges.addAll((List<String>)response.getResult());
                setupSettings();
                break;
		}
	}

	@Override
	protected void onLoading() {
		super.onLoading();

		showProgressDialog();
	}

	@Override
	protected void onRequestDataAsync() {
        // Both requests start together, so their answers can arrive in either order; each one
        // redraws the full list in onMessageOk.
        DataManager.getInstance().getmSettingsData().requestUserSettings();
        DataManager.getInstance().getmExchangeData().requestExchanges();
	}

	@Override
	protected void onSubscribeToQuotesAsync() {

	}

	@Override
	protected void onUnsubscribeFromQuotesAsync() {

	}

    /**
     * Rebuilds the entire list from userSettings and the current mode. The isAdded check skips
     * responses that arrive while the fragment is not attached, when getView and resources can't
     * be used. Clearing first means each call replaces the rows rather than appending to them;
     * with no settings, only the empty label shows and the list stays empty.
     */
    private void setupSettings() { //does the new setting items presentation as necessary
		if(isAdded()) {
			// Depends only on the configurator, so it is set even when no settings exist.
			getView().findViewById(R.id.poweredByLabel).setVisibility(configurator.isEnablePowerByBanner() ? View.VISIBLE : View.GONE);

			getView().findViewById(R.id.emptySettingsLabel).setVisibility(userSettings != null ? View.GONE : View.VISIBLE);

			arrayAdapter.clear();

			if(userSettings != null) {
				switch(settingsMode) {
					case GENERAL:
						viewGeneralSettings();
						break;
					case OTHER_NOTIFICATIONS:
						viewOtherNotifications();
						break;
				}
			}
			arrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the general list in a fixed order: order defaults, quantities, strike ranges, then
	 * the optional quick-trading and push-notification sections, the other section, and the about
	 * links. The configurator flags decide which optional rows appear, so the number of rows
	 * varies with configuration.
	 */
	private void viewGeneralSettings() {

		arrayAdapter.addAll(
				R.string.orderSectionMobile,
				new OrderTypeSetting(userSettings, configurator, R.string.orderTypeMobile, R.string.defaultOrderTypePrompt),

				new TimeInForceSetting(userSettings, configurator, R.string.durationFieldMobile, R.string.defaultDurationPrompt),

                new ExchangeSetting(userSettings, R.string.exchangeFieldMobile, R.string.defaultExchangePrompt, exchanges)
        );

		if (configurator.isEnableAONSettings()) {
			arrayAdapter.add(new AONSetting(userSettings, R.string.allOrNoneMobile));
		}

		// Each quantity row takes its upper bound from the current userSettings, so a new settings
		// response can change the limits.
		arrayAdapter.addAll(
				//quantity section
				R.string.quantitySectionMobile,
				new StocksQuantitySetting(userSettings, R.string.stocksMobile, R.string.defaultStocksQuantityPrompt, userSettings.getMaxStocksQuantity()),

				new OptionsQuantitySetting(userSettings, R.string.optionsMobile, R.string.defaultOptionsQuantityPrompt, userSettings.getMaxOptionsQuantity()));

			if (configurator.isEnableSpreadSettings()) {
				arrayAdapter.add(new SpreadsQuantitySetting(userSettings, R.string.optionSpreadsMobile, R.string.defaultSpreadsQuantityPrompt, userSettings.getMaxSpreadsQuantity()));
			}

		arrayAdapter.addAll(
				//strike range
				R.string.strikeRangeMobile,
				new StrikeRangeNearMoneySetting(userSettings, R.string.nearTheMoneyRangeMobile, R.string.defaultNearTheMoneyRangePrompt, 4),

				new StrikeRangeMoreSetting(userSettings, R.string.moreRangeMobile, R.string.defaultMoreRangePrompt, 5, 8));

		if(configurator.isEnableVerificationSection()) {
			arrayAdapter.addAll(
					//quick trading section
					R.string.quickTradingMobile,
					new SkipVerifyOrdersSetting(userSettings, R.string.doNotVerifyOrdersMobile),
					new SkipVerifyOrdersCancellationsSetting(userSettings, R.string.doNotVerifyOrdersCancellationsMobile),
					new SkipVerifyClosingPositionSetting(userSettings, R.string.doNotVerifyClosingPositionMobile)
			);
		}

		if(configurator.isEnableNotificationSection()) {
			arrayAdapter.addAll(
					//notifications section
					R.string.notificationsMobile,
					new PushNotificationSetting(userSettings, R.string.OrderOnReview, NotificationEventType.OrderOnReview),
					new PushNotificationSetting(userSettings, R.string.PriceAlert, NotificationEventType.PriceAlert),
					new PushNotificationSetting(userSettings, R.string.OrderExecution, NotificationEventType.OrderExecution),
					new PushNotificationSetting(userSettings, R.string.OrderForReview, NotificationEventType.OrderForReview),
					new PushNotificationSetting(userSettings, R.string.OrderPlacement, NotificationEventType.OrderPlacement),
					new PushNotificationSetting(userSettings, R.string.OrderReplacement, NotificationEventType.OrderReplacement),

					//other notifications
					new TextSetting(R.string.otherNotificationsMobile, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), DetailsActivity.class)
									.putExtra("fragmentClassData", SettingsFragment.class)
									.putExtra("SETTINGS_FRAGMENT_MODE", SettingsMode.OTHER_NOTIFICATIONS);

							startActivity(intent);
						}
					})
			);
		}

		arrayAdapter.add( //other section
				R.string.otherMobile);

		//themes supported since API 21
		if(Build.VERSION.SDK_INT >= 21)
			arrayAdapter.add(new ThemeSetting(userSettings, R.string.themeMobile, R.string.selectThemeHeader));

		arrayAdapter.addAll(
				//quote flashing and log-in type
				new QuoteFlashSetting(userSettings, R.string.quoteFlashingModeMobile, R.string.quoteFlashingModeMobile),
				new LoginTypeSetting(userSettings, R.string.loginModeMobile, R.string.selectLoginType),
				getString(configurator.isPinEnabled() ? R.string.loginModePinFooterMobile : R.string.loginModeFooterMobile),
				//bottom section
				R.string.aboutSectionMobile,

				//open detailed HTML info
				new TextSetting(R.string.privacyPolicyMobile, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The page to show is named by the Info extra; the disclaimer row below
						// uses the same pattern.
						Intent intent = new Intent(getActivity(), WebInfoActivity.class);
						intent.putExtra("Info", "PrivacyPolicy.html");
						startActivity(intent);
					}
				})
				);

		// When enabled, the disclaimer row always follows the privacy policy row and precedes the
		// version row.
		if(configurator.isEnableDisclaimer()) {
			arrayAdapter.add(new TextSetting(R.string.disclaimerMobile, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                    intent.putExtra("Info", "Disclaimer.html");
                    startActivity(intent);
                }
            }));
        }

        arrayAdapter.add(new VersionSetting(R.string.versionMobile, "3.23.25"));
	}

	/**
	 * Builds the SMS and e-mail lists. The six label ids are shared by both channels, and only the
	 * e-mail section adds the two account-request events, giving 6 SMS rows and 8 e-mail rows.
	 */
	private void viewOtherNotifications() {
		Integer orderOnReviewId = R.string.OrderOnReview;
		Integer priceAlertId = R.string.PriceAlert;
		Integer orderExecutionId = R.string.OrderExecution;
		Integer orderForReviewId = R.string.OrderForReview;
		Integer orderPlacementId = R.string.OrderPlacement;
		Integer orderReplacementId = R.string.OrderReplacement;

		arrayAdapter.addAll(
				//SMS section
				R.string.smsNotificationsMobile,
				new SmsNotificationSetting(userSettings, orderOnReviewId, NotificationEventType.OrderOnReview),
				new SmsNotificationSetting(userSettings, priceAlertId, NotificationEventType.PriceAlert),
				new SmsNotificationSetting(userSettings, orderExecutionId, NotificationEventType.OrderExecution),
				new SmsNotificationSetting(userSettings, orderForReviewId, NotificationEventType.OrderForReview),
				new SmsNotificationSetting(userSettings, orderPlacementId, NotificationEventType.OrderPlacement),
				new SmsNotificationSetting(userSettings, orderReplacementId, NotificationEventType.OrderReplacement),

				//E-mail section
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
	}

	/**
	 * Only GENERAL sets an activity result; the notifications screen just saves.
	 */
	private void processDoneEditing() {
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
		persistSettings();

		// Returns RESULT_OK when the flag that persistSettings has just written is true, and
		// RESULT_CANCELED otherwise.
		getActivity().setResult(isQuoteModeOrThemeChanged() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
	}

	/**
	 * Writes the change flag, then sends the edited settings to the settings data source together
	 * with the stored user defaults. The flag is sticky: the value already in the intent is ORed
	 * in, so once any save sees a change it stays true. Example: switch the theme, open the
	 * privacy page (that save writes true), switch the theme back, then press back; the second
	 * save finds no difference but still writes true, and the result is RESULT_OK.
	 */
	private void persistSettings() {
		// Nothing was loaded, so nothing is compared or saved and the flag is left as it was.
		if (userSettings == null) {
			return;
		}
		final boolean themeChanged = !unmodifiedUserSettings.getTheme().equals(userSettings.getTheme());
		final boolean quoteFlashChanged = !unmodifiedUserSettings.getQuoteFlashMode().equals(userSettings.getQuoteFlashMode());
		getActivity().getIntent().putExtra("SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL", isQuoteModeOrThemeChanged() || themeChanged || quoteFlashChanged);

		DataManager.getInstance().getmSettingsData().updateUserSettings(getContext(), userSettings, AccountInfoStoreManager.getUserDefaultsEx());
	}

	/**
	 * Reads the flag from the host activity's intent, so every save made through that intent
	 * shares it; false when it was never written.
	 */
	private boolean isQuoteModeOrThemeChanged() {
		return getActivity().getIntent().getBooleanExtra("SETTINGS_QUOTE_FLASH_MODE_OR_THEME_CHANGED_BOOL", false);
	}

	/**
	 * Every launch from this fragment goes through here, so edits are saved before leaving. When
	 * the flag is set, the host activity is recreated before the new screen is started; the launch
	 * itself still proceeds.
	 */
	@Override
	public void startActivity(Intent intent) {
		//always persist any pending changes before invoking other screens
		persistSettings();

		if(isQuoteModeOrThemeChanged()) {
			getActivity().recreate();
		}

		super.startActivity(intent);
	}
}
