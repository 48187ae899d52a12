/*
 * Shows a security's quote header (name, description, expandable detail fields and quick actions)
 * above a fragment chosen by the launching intent, with a footer banner below. onCreate resolves
 * the security from one of three intent extras, builds the fragments, then asks for the current
 * watch list, the position and the quote. Answers arrive in onMessageOk, which stores them in
 * currentWatchList, position and quote and reruns setupQuoteActions or setupSubContainer. Those
 * methods rebuild every action flag and view from the stored fields, so either can run any number
 * of times. Configuration changes pick a layout State from orientation and device type.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.FieldAdapter;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.EnvironmentBannerFragmentCompact;
import com.daltatro.etnamobile.android.fragment.QuoteFlashCompactFragment;
import com.daltatro.etnamobile.android.fragment.QuoteFlashFragmentEx;
import com.daltatro.etnamobile.android.fragment.QuotesBannerFragment;
import com.daltatro.etnamobile.android.fragment.TradingBannerFragment;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTicketFragmentEx;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.StyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuoteDetailsActivity extends SessionActivity implements AppBarLayout.OnOffsetChangedListener {
    protected ScreenViewHolder vh;
    protected State state;

    protected Security security;
    protected BaseTradeInfo mBaseTradeInfo;
    protected Position position;
    protected Quote quote;

    protected WatchList currentWatchList;
    protected boolean actionsAllowed;
    protected boolean symbolPresent;
    protected boolean canGoToDetails;

    protected boolean canAddToWatchList;
    protected boolean canRemoveFromWatchList;

    protected boolean currentWatchListModificationAllowed;

    protected boolean canGoToPosition;
    protected boolean canCreatePriceAlert;

    protected Fragment fragment;

    protected boolean enableQuoteSection;
    protected boolean priceAlertsEnabled;

    private ArrayAdapter<Field> mQuoteFieldArrayAdapter;

    /**
     * Set when a watch list button click sends a request, and cleared when the matching add or
     * delete response shows its toast, so changes made elsewhere refresh the buttons silently.
     */
    private boolean waitingForWatchListUpdate = false;


    public QuoteDetailsActivity() {
        super(R.layout.quote_details_activity_layout_5,
                Arrays.asList(
                        ResponseType.QUOTE_UPDATE,
                        ResponseType.ADD_SYMBOL_TO_WATCHLIST,
                        ResponseType.DELETE_SYMBOL_FROM_WATCHLIST,

                        ResponseType.GET_POSITIONS,
                        ResponseType.POSITION_UPDATE,

                        ResponseType.GET_WATCHLISTS,
                        ResponseType.GET_CURRENT_WATCHLIST));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenViewHolder looks up its views in field initializers, so it has to be built before
        // setupQuoteSection and the offset listener use vh.
        vh = new ScreenViewHolder();

        Intent intent = getIntent();

        // Extras are checked in order: selectedSecurity, then orderPositionDetails, then
        // initTrade. Only the first two set a title, and only the second sets mBaseTradeInfo,
        // which setupQuoteActions later reads.
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
            setTitle(getString(R.string.quotesMobile));
        } else if (intent.hasExtra("orderPositionDetails")) {
            mBaseTradeInfo = (BaseTradeInfo) intent.getSerializableExtra("orderPositionDetails");
            security = mBaseTradeInfo.getSecurity();
            setTitle(getString(mBaseTradeInfo instanceof Position ? R.string.positionMobile : R.string.orderMobile));
        } else if (intent.hasExtra("initTrade")) {
            security = ((Trade) intent.getSerializableExtra("initTrade")).getParentSecurity();
        }

        // Reached when none of the three extras is present or the chosen one carries no security.
        if (security == null) {
            Logger.printToLog(new Exception("security is null!"));
            finish();
        }

        // Defaults to true, so the quote header is shown unless the caller turns it off.
        enableQuoteSection = intent.getBooleanExtra("quoteDetailsVisible", true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Without this extra, fragment stays null. That makes isTradeSection false and leaves
        // canCreatePriceAlert false except in SecurityDetailsActivity.
        if (intent.hasExtra("fragmentClassData")) {
            Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra("fragmentClassData");

            fragment = Fragment.instantiate(this, fragmentClass.getName());
            transaction.replace(R.id.fragmentContainer, fragment, fragment.getTag());
        }

        boolean environmentSwitcherEnabled = DataManager.getInstance().getApplicationConfigurator().isEnableEnvironmentSwitcher();

        boolean isTradeSection = fragment instanceof TradeFragment || fragment instanceof OptionTicketFragmentEx;

        Class<?> footerClass;

        // Trade fragments get the environment banner when the switcher is enabled and the trading
        // banner otherwise. Every other case, including no hosted fragment, gets the quotes
        // banner.
        if (environmentSwitcherEnabled && isTradeSection) {
            footerClass = EnvironmentBannerFragmentCompact.class;
        } else if (isTradeSection) {
            footerClass = TradingBannerFragment.class;
        } else {
            footerClass = QuotesBannerFragment.class;
        }

        Fragment footerBanner = Fragment.instantiate(this, footerClass.getName());
        transaction.replace(R.id.contentFooter, footerBanner, footerBanner.getTag());

        // The full and compact quote views are both added. onOffsetChanged switches between them
        // as the app bar collapses.
        if (enableQuoteSection) {
            Fragment quoteFlashFragment = Fragment.instantiate(this, QuoteFlashFragmentEx.class.getName());
            Fragment quoteFlashFragmentCompact = Fragment.instantiate(this, QuoteFlashCompactFragment.class.getName());
            transaction.replace(R.id.lastBidAsk_section, quoteFlashFragment, quoteFlashFragment.getTag());
            transaction.replace(R.id.lastBidAsk_section_compact, quoteFlashFragmentCompact, quoteFlashFragmentCompact.getTag());
        }

        transaction.commit();
        setupQuoteSection();
        vh.appbarLayout.addOnOffsetChangedListener(this);

        // The answers come back through onMessageOk, where they fill currentWatchList and position
        // and refresh the action buttons.
        DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(this);
        DataManager.getInstance().getmPositionData().requestPositionFor(security);

    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupState(newConfig);
    }

    /**
     * Portrait always maps to PORTRAIT. Landscape maps to LANDSCAPE_SMALL on tablets and to
     * LANDSCAPE_BIG otherwise. Within this class it is called only from onConfigurationChanged, so
     * state is unset until the first configuration change.
     */
    protected void setupState(Configuration newConfig) {
        State newState = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? State.PORTRAIT
                                                                                      : (Constant.IS_TABLET
                                                                                             ? State.LANDSCAPE_SMALL
                                                                                             : State.LANDSCAPE_BIG));
        this.state = newState;

        processState(newState);
    }

    /**
     * LANDSCAPE_BIG hides the toolbar and footer and collapses the main quote section. Both other
     * states show all three.
     */
    protected void processState(State state) {
        getToolbar().setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
        StyleUtil.showHideView(vh.contentFooter, state != State.LANDSCAPE_BIG);
        StyleUtil.showCollapseView(vh.quote_main_section, state != State.LANDSCAPE_BIG);
    }

    /**
     * When the quote section is disabled, it hides the app bar and actions and returns early. In
     * that case no adapter is created, setupSubContainer does nothing, and no quote is requested.
     */
    private void setupQuoteSection() {
        StyleUtil.showCollapseView(vh.appbarLayout, enableQuoteSection);
        StyleUtil.showCollapseView(vh.quote_actions_section, enableQuoteSection);
        if (!enableQuoteSection)
            return;

        ((TextView) findViewById(R.id.securityName)).setText(FieldFormatUtil.getSecurityNameFormatted(this, security, false));

        TextView securityDescription = ((TextView) findViewById(R.id.securityDescription));
        securityDescription.setText(security != null ? security.getDescription() : "");
        // The description is shown only when it is non-empty, and a null security counts as empty.
        securityDescription.setVisibility(!TextUtils.isEmpty(security != null ? security.getDescription() : "")
                                          ? View.VISIBLE
                                          : View.GONE);

        // Starts with no fields; setupSubContainer fills it each time a quote for this security
        // arrives.
        mQuoteFieldArrayAdapter = new FieldAdapter(this, R.layout.detailed_quote_field_row, new ArrayList<Field>());
        ((GridView) findViewById(R.id.additionalFieldsGrid)).setAdapter(mQuoteFieldArrayAdapter);

        setupSubContainer();
        setupQuoteActions();

        // The expanded or collapsed choice is read from stored user defaults, so it carries over
        // from earlier visits.
        boolean quoteDetailsExpanded = AccountInfoStoreManager.getUserDefaultsEx().isQuoteDetailsExpanded();
        vh.quote_detailed_info_section.setVisibility(quoteDetailsExpanded ? View.VISIBLE : View.GONE);

        vh.quote_main_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on current visibility: a hidden section expands and the arrow
                // turns to 180 degrees. Each toggle is saved right away so the next screen opens
                // the same way.
                boolean expand = vh.quote_detailed_info_section.getVisibility() == View.GONE;
                StyleUtil.expandCollapseView(vh.quote_detailed_info_section, expand);
                vh.arrow.animate()
                        .rotation(expand ? 180 : 0).
                        setDuration(getResources().getInteger(R.integer.animationDuration))
                        .start();
                AccountInfoStoreManager.getUserDefaultsEx().setQuoteDetailsExpanded(expand);
                AccountInfoStoreManager.saveUserDefaults(QuoteDetailsActivity.this, AccountInfoStoreManager.getUserDefaultsEx());
            }
        });

        // The quote is requested only after the adapter is attached, so the QUOTE_UPDATE answer
        // has somewhere to put its fields.
        DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
    }

    /**
     * Called once during setup, when quote is normally still null, and again for each QUOTE_UPDATE
     * that matches the security. Both null checks keep it a no-op when the quote section is
     * disabled or no quote has arrived.
     */
    private void setupSubContainer() {
        if (quote != null && mQuoteFieldArrayAdapter != null) {
            updateAdapter(mQuoteFieldArrayAdapter, quote.getDetailedFields(this, configurator));
            vh.quoteDate.setText(quote.getDateLocal());
        }
    }

    protected void setupQuoteActions() {
        // All flags are recomputed from scratch on every call. Only WatchListSecurity instances
        // allow watch list, details and (outside SecurityDetailsActivity) price alert actions.
        actionsAllowed = security != null && security instanceof WatchListSecurity;

        // Example: the watch list contains the security and allows changes, so
        // canRemoveFromWatchList is true and canAddToWatchList is false. The button then shows the
        // remove icon and stays enabled. With no watch list loaded yet, both flags are false and
        // the button is disabled.
        symbolPresent = currentWatchList != null && security != null && currentWatchList.getSecurityList().contains(security);
        currentWatchListModificationAllowed = currentWatchList != null && !currentWatchList.isModificationDisallowed() && actionsAllowed;

        canRemoveFromWatchList = currentWatchListModificationAllowed && symbolPresent;
        canAddToWatchList = currentWatchListModificationAllowed && !symbolPresent;

        // False when this screen was opened for a Position, so the position action only appears
        // for quotes, orders and trades that have an available position.
        canGoToPosition = position != null && position.isActionAvailable() && (!(mBaseTradeInfo != null) || !(mBaseTradeInfo instanceof Position));
        canGoToDetails = actionsAllowed && !(this instanceof SecurityDetailsActivity);

        // SecurityDetailsActivity may always create alerts. Other screens need a watch-list
        // security and a hosted fragment that is not already the alert form.
        canCreatePriceAlert = (actionsAllowed && fragment != null && !(fragment instanceof CreatePriceAlertFragment)) || this instanceof SecurityDetailsActivity;

        priceAlertsEnabled = DataManager.getInstance().getApplicationConfigurator().getMainTabsConfig().isEnablePriceAlerts();

        vh.quoteActionAddToWatchList.setImageResource(
                symbolPresent
                ? R.drawable.action_remove_from_watch_list
                : R.drawable.action_add_to_watch_list);
        vh.quoteActionAddToWatchList.setEnabled(canAddToWatchList || canRemoveFromWatchList);

        // The enabled and disabled position views are swapped by visibility. The disabled one is
        // always kept non-clickable.
        vh.quoteActionGoToPositionDetailsDisabled.setEnabled(false);
        if (canGoToPosition) {
            vh.quoteActionGoToPositionDetails.setVisibility(View.VISIBLE);
            vh.quoteActionGoToPositionDetailsDisabled.setVisibility(View.GONE);
            // The quantity text is refreshed only while the position action is available.
            vh.positionQty.setText(FieldFormatUtil.getShortenQuantityFormatted(this, position, quote));
        } else {
            vh.quoteActionGoToPositionDetails.setVisibility(View.GONE);
            vh.quoteActionGoToPositionDetailsDisabled.setVisibility(View.VISIBLE);
        }

        vh.quoteActionGoToSecurityDetails.setEnabled(canGoToDetails);
        vh.priceAlertSection.setVisibility(priceAlertsEnabled ? View.VISIBLE : View.GONE);
        vh.quoteActionCreatePriceAlert.setEnabled(canCreatePriceAlert);

        // Listeners are reattached on every call, and the click reads symbolPresent at click time.
        // The button stays disabled until the add or delete response reruns this method.
        vh.quoteActionAddToWatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!symbolPresent)
                    DataManager.getInstance().addSecurityToWatchlist(currentWatchList, security);
                else
                    DataManager.getInstance().removeSecurityFromWatchlist(currentWatchList, security);
                vh.quoteActionAddToWatchList.setEnabled(false);
                waitingForWatchListUpdate = true;
            }
        });

        // Opens the position's details in TabsSwipeActivity and closes this screen.
        vh.quoteActionGoToPositionDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuoteDetailsActivity.this, TabsSwipeActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).
                        putExtra("fragmentClassData", DetailsFragment.class).
                        putExtra("orderPositionDetails", position);
                startActivity(intent);
                finish();
            }
        });

        // Reopens TabsSwipeActivity for this security with no fragment class extra, then closes
        // this screen.
        vh.quoteActionGoToSecurityDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuoteDetailsActivity.this, TabsSwipeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("selectedSecurity", security);
                startActivity(intent);
                finish();
            }
        });

        vh.quoteActionCreatePriceAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAlertFor(security);
            }
        });
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The bar counts as fully collapsed when the offset equals the negative scroll range. For
        // example, a range of 300 and an offset of -300 show the compact quote in the toolbar,
        // while -120 hides it.
        boolean isCollapsed = appBarLayout.getTotalScrollRange() == -verticalOffset;
        StyleUtil.showHideView(vh.lastBidAsk_toolbar_section, isCollapsed);
    }

    @Override
    public void onMessageOk(Response response) {
        WatchList watchList;
        boolean isAdd;
        // The parent handles the response first, then this screen applies its own updates.
        super.onMessageOk(response);
        switch (response.getResponseType()) {

            // A non-empty watch list set triggers a fresh request for the current watch list,
            // whose answer is handled below.
            case GET_WATCHLISTS: {
                List<WatchList> watchLists = (List<WatchList>) response.getResult();
                if (!watchLists.isEmpty())
                    DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(this);

                break;
            }
            case GET_CURRENT_WATCHLIST: {
                currentWatchList = (WatchList) response.getResult();
                setupQuoteActions();
                break;
            }
            // A non-empty positions list triggers a fresh request for this security's position,
            // whose answer arrives as POSITION_UPDATE.
            case GET_POSITIONS: {
                List<Position> positions = (List<Position>) response.getResult();
                if (security != null && !positions.isEmpty())
                    DataManager.getInstance().getmPositionData().requestPositionFor(security);

                break;
            }
            case POSITION_UPDATE: {
                Position updatedPosition = (Position) response.getResult();
                // Updates for other securities are ignored, using Security.equals for the match.
                if (security != null && updatedPosition.getSecurity().equals(security)) {
                    position = (Position) response.getResult();
                    setupQuoteActions();
                }
                break;
            }
            case QUOTE_UPDATE: {
                Quote updatedQuote = (Quote) response.getResult();
                if (security != null && updatedQuote.getSecurity().equals(security)) {
                    quote = updatedQuote;
                    // Replaces the stored security with the quote's instance, so later comparisons
                    // and actions use it.
                    security = quote.getSecurity();
                    setupSubContainer();
                }
                break;
            }
            // Applies only when the returned list has the same id as the current watch list. The
            // toast shows only if this screen sent the request, and isAdd picks its wording.
            case ADD_SYMBOL_TO_WATCHLIST:
                isAdd = true;
                hideAlert();
                watchList = ((WatchListResponse) response).getResult();
                if (currentWatchList != null && watchList.getId() == currentWatchList.getId()) {
                    currentWatchList = watchList;
                    setupQuoteActions();
                    if (waitingForWatchListUpdate) {
                        AlertBuilder.showWatchListUpdatedToast(this, watchList, isAdd);
                        waitingForWatchListUpdate = false;
                    }
                }
                break;
            // Mirrors the add case, with isAdd false to select the removal wording of the toast.
            case DELETE_SYMBOL_FROM_WATCHLIST:
                isAdd = false;
                hideAlert();
                watchList = ((WatchListResponse) response).getResult();
                if (currentWatchList != null && watchList.getId() == currentWatchList.getId()) {
                    currentWatchList = watchList;
                    setupQuoteActions();
                    if (waitingForWatchListUpdate) {
                        AlertBuilder.showWatchListUpdatedToast(this, watchList, isAdd);
                        waitingForWatchListUpdate = false;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The hosted fragment is told about the back press after the activity has handled it.
        if (fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those in onCreate and the navigation listeners, also forwards
        // onBackPressed to a BaseFragment.
        if (fragment != null && fragment instanceof BaseFragment)
            ((BaseFragment) fragment).onBackPressed();
    }

    /**
     * Resolves all header views once, when it is constructed. quote_actions_section and
     * quoteActionContainer refer to the same view, and the action buttons are searched inside it.
     */
    protected class ScreenViewHolder {
        protected AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.appbar);

        protected View quote_main_section = QuoteDetailsActivity.this.findViewById(R.id.quote_main_section);
        protected View quote_name_description_section = QuoteDetailsActivity.this.findViewById(R.id.quote_name_description_section);


        protected View lastBidAsk_section = QuoteDetailsActivity.this.findViewById(R.id.lastBidAsk_section);
        protected View lastBidAsk_toolbar_section = QuoteDetailsActivity.this.findViewById(R.id.lastBidAsk_section_compact);

        protected View quote_detailed_info_section = QuoteDetailsActivity.this.findViewById(R.id.quote_detailed_info_section);


        protected View quote_actions_section = QuoteDetailsActivity.this.findViewById(R.id.quote_actions_section);
        protected View quoteActionContainer = findViewById(R.id.quote_actions_section);

        protected ImageButton quoteActionAddToWatchList = (ImageButton) quoteActionContainer.findViewById(R.id.quoteActionAddToWatchList);
        protected View quoteActionGoToPositionDetails = quoteActionContainer.findViewById(R.id.quoteActionGoToPositionDetails);
        protected View quoteActionGoToPositionDetailsDisabled = quoteActionContainer.findViewById(R.id.quoteActionGoToPositionDetailsDisabled);
        protected View quoteActionGoToSecurityDetails = quoteActionContainer.findViewById(R.id.quoteActionGoToSecurityDetails);

        protected View priceAlertSection = quoteActionContainer.findViewById(R.id.priceAlertSection);
        protected View quoteActionCreatePriceAlert = quoteActionContainer.findViewById(R.id.quoteActionCreatePriceAlert);

        protected TextView positionQty = (TextView) quoteActionContainer.findViewById(R.id.positionQty);

        protected View fragmentContainer = QuoteDetailsActivity.this.findViewById(R.id.fragmentContainer);

        protected ImageView arrow = ((ImageView) findViewById(R.id.showDetails));

        protected View contentFooter = QuoteDetailsActivity.this.findViewById(R.id.contentFooter);

        protected TextView quoteDate = (TextView) QuoteDetailsActivity.this.findViewById(R.id.quoteDate);
    }

    /**
     * PORTRAIT and LANDSCAPE_SMALL keep the full chrome, while LANDSCAPE_BIG hides the toolbar,
     * footer and main quote section.
     */
    protected enum State {
        PORTRAIT, LANDSCAPE_SMALL, LANDSCAPE_BIG
    }
}
