package com.daltatro.etnamobile.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.FieldAdapter;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapterCompact;
import com.daltatro.etnamobile.android.adapters.VerifyQuoteAdapter;
import com.daltatro.etnamobile.android.adapters.VerifyTradeLegsAdapter;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.VerifyOrderError;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.fragment.EnvironmentBannerFragment;
import com.daltatro.etnamobile.android.fragment.TradingBannerFragment;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.onesignal.OSNotification;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Static factories for dialogs, toasts and a snackbar. The dialog methods only build and return
 * the dialog, and the caller must call show(). The toast and snackbar methods show at once.
 */
public class AlertBuilder {

    /**
     * Creates and returns AlertDialog
     *
     * @param context      - Activity reference
     * @param titleId      - String id for title popup
     * @param messageResId - String id for popup message
     * @return - created AlertDialog
     */
    public static AlertDialog createSimpleAlert(final Context context, final int titleId, final int messageResId) {
        // Both ids are turned into strings here. Every overload below ends in the five-argument
        // version, which builds the dialog.
        return AlertBuilder.createSimpleAlert(context, context.getString(titleId), context.getString(messageResId));
    }

    /**
     * Creates and returns AlertDialog
     *
     * @param context The primary AlertDialog activity
     * @param titleId Id of string resource for AlertDialog Title
     * @param message The text of the popup
     * @return new AlertDialog
     */
    public static AlertDialog createSimpleAlert(final Context context, final int titleId, final String message) {
        return AlertBuilder.createSimpleAlert(context, context.getString(titleId), message);
    }

    /**
     * Creates and returns AlertDialog
     *
     * @param context The primary AlertDialog activity
     * @param title   The title of the popup
     * @param message The text of the popup
     * @return new AlertDialog
     */
    public static AlertDialog createSimpleAlert(final Context context, final String title, final String message) {
        // The button caption is the OK resource string.
        return AlertBuilder.createSimpleAlert(context, title, message, context.getString(R.string.okMobile));
    }

    /**
     * Creates and returns AlertDialog
     *
     * @param context    The primary AlertDialog activity
     * @param title      The title of the popup
     * @param message    The text of the popup
     * @param btnCaption Positive button entitle
     * @return new AlertDialog
     */
    public static AlertDialog createSimpleAlert(final Context context, final String title, final String message, final String btnCaption) {
        // The default listener does nothing but close the dialog.
        return AlertBuilder.createSimpleAlert(context, title, message, btnCaption, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Creates and returns AlertDialog
     *
     * @param context    The primary AlertDialog activity
     * @param title      The title of the popup
     * @param message    The text of the popup
     * @param btnCaption positive button caption
     * @param onClick    OnClickListener callback
     * @return new AlertDialog
     */
    public static AlertDialog createSimpleAlert(final Context context, final String title, final String message, final String btnCaption, DialogInterface.OnClickListener onClick) {
        // The dialog is not cancelable, so back and outside taps do nothing. The positive button
        // is the only way to close it unless the caller dismisses it.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnCaption, onClick);

        return alertDialogBuilder.create();
    }

    /**
     * Creates and returns AlertDialog with 2 buttons.
     * Applies given listener to the positive button.
     *
     * @param context       The primary AlertDialog activity
     * @param title         The title of the popup. Id of string resource for AlertDialog Title
     * @param message       The text of the popup. Id of string resource which will be showed in alert.
     * @param positiveResId First button caption text. Id of string resource for the positive button.
     * @param negativeResId Second button caption text. Id of string resource for the negative button.
     * @param onClick       OnClickListener callback
     * @return new AlertDialog
     */
    public static AlertDialog createAlertWithButtons(final Context context, final int title, final int message, final int positiveResId, final int negativeResId, final DialogInterface.OnClickListener onClick) {
        // Title and message ids are turned into strings here. The button ids are resolved in the
        // String overload.
        return AlertBuilder.createAlertWithButtons(context, context.getString(title), context.getString(message), positiveResId, negativeResId, onClick);
    }

    /**
     * Creates and returns AlertDialog with 2 buttons
     *
     * @param context       The primary AlertDialog activity
     * @param title         The title of the popup
     * @param message       The text of the popup
     * @param positiveResId First button caption. Id of string resource for the positive button.
     * @param negativeResId Second button caption. Id of string resource for the negative button.
     * @param onClick       OnClickListener callback
     * @return new AlertDialog
     */
    public static AlertDialog createAlertWithButtons(final Context context, final String title, final String message, final int positiveResId,
                                                     final int negativeResId, final DialogInterface.OnClickListener onClick) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Only the positive button runs the caller's listener. The negative button just dismisses,
        // so callers cannot tell a "no" from any other close.
        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(positiveResId), onClick)
                .setNegativeButton(context.getString(negativeResId), new DialogInterface.OnClickListener() {
                    /*
                     *  @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    @Override
                    public void onClick(@NotNull final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

        return alertDialogBuilder.create();
    }

    /**
     * Creates and returns AlertDialog with 3 buttons
     *
     * @param context          The primary AlertDialog activity
     * @param title            Id of string resource for AlertDialog Title
     * @param message          The text of the popup that will be shown
     * @param positiveResId    Positive button caption. Id of string resource for the positive button
     * @param negativeResId    Negative button caption. Id of string resource for the negative button
     * @param neutralResId     Neutral button caption. Id of string resource for the neutral button.
     * @param positiveListener OnClickListener callback for action in case of Positive button
     * @param negativeListener OnClickListener callback for action in case of Negative button
     * @param neutralListener  OnClickListener callback for action in case of Neutral button
     * @return new AlertDialog
     */
    public static AlertDialog createAlertWith3Buttons(final Context context,
                                                      final int title,
                                                      final int message,
                                                      final int positiveResId,
                                                      final int negativeResId,
                                                      final int neutralResId,
                                                      DialogInterface.OnClickListener positiveListener,
                                                      DialogInterface.OnClickListener negativeListener,
                                                      DialogInterface.OnClickListener neutralListener) {
        // Title and message are turned into strings here. The three button ids pass through
        // unchanged.
        return AlertBuilder.createAlertWith3Buttons(context,
                context.getString(title),
                context.getString(message),
                positiveResId,
                negativeResId,
                neutralResId,
                positiveListener,
                negativeListener,
                neutralListener);
    }

    /**
     * Creates and returns AlertDialog with 3 buttons
     *
     * @param context          The primary AlertDialog activity
     * @param title            The title of the popup
     * @param message          The text of the popup that will be shown
     * @param positiveResId    Positive button caption. Id of string resource for the positive button
     * @param negativeResId    Negative button caption. Id of string resource for the negative button
     * @param neutralResId     Neutral button caption. Id of string resource for the neutral button
     * @param positiveListener OnClickListener callback for action in case of Positive button
     * @param negativeListener OnClickListener callback for action in case of Negative button
     * @param neutralListener  OnClickListener callback for action in case of Neutral button
     * @return new AlertDialog
     */
    public static AlertDialog createAlertWith3Buttons(final Context context,
                                                      final String title,
                                                      final String message,
                                                      final int positiveResId,
                                                      final int negativeResId,
                                                      final int neutralResId,
                                                      DialogInterface.OnClickListener positiveListener,
                                                      DialogInterface.OnClickListener negativeListener,
                                                      DialogInterface.OnClickListener neutralListener) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so the user must pick one of the three buttons. The builder resolves the
        // button captions from the ids.
        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveResId, positiveListener)
                .setNeutralButton(neutralResId, neutralListener)
                .setNegativeButton(negativeResId, negativeListener);

        return alertDialogBuilder.create();
    }

    /**
     * Creates and returns progressAlertDialog with progress image and message
     *
     * @param context The primary AlertDialog activity
     * @param message The text of the popup that will be shown
     * @return new AlertDialog
     */
    public static AlertDialog createProgressDialog(final Context context, final String message) {
        // Inflated without a parent. The text row is filled before the builder takes the view.
        final View progressDialogView = View.inflate(context, R.layout.progress_dialog_layout, null);
        ((TextView) progressDialogView.findViewById(R.id.progressBarText)).setText(message);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(progressDialogView);
        // There are no buttons and it cannot be cancelled, so this dialog stays up until the code
        // dismisses it.
        alertDialogBuilder.setCancelable(false);

        return alertDialogBuilder.create();
    }

    /**
     * Creates AlertDialog with view
     *
     * @param context    The primary AlertDialog activity
     * @param title      The title of the popup
     * @param viewToShow popup content
     * @return AlertDialog with custom view:
     */
    public static AlertDialog createAlertFromView(final Context context, final String title, final View viewToShow) {
        // The builder's default leaves this one cancelable. The single Cancel button only
        // dismisses, so any action must come from the view itself.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(title)
                .setView(viewToShow)
                .setNegativeButton(R.string.cancelMobile, new DialogInterface.OnClickListener() {
                    /*
                     *  @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    public void onClick(@NotNull final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * Creates an Alert Dialog with a view AlertDialog with view
     *
     * @param context        The primary AlertDialog activity
     * @param titleId        Id of string resource for AlertDialog's Title
     * @param negativeButton Name of the negative button that will be shown
     * @param view           popup's view object
     * @return AlertDialog with custom view:
     */
    public static AlertDialog createAlertFromView(final Context context, final int titleId, final int negativeButton, View view) {
        // Same as the String overload, but the title and the negative caption are resource ids.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(titleId)
                .setView(view)
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    /*
                     *  @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    public void onClick(@NotNull final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        return alertDialogBuilder.create();
    }


    /**
     * Creates AlertDialog with view without buttons
     *
     * @param context    The primary AlertDialog activity
     * @param title      The title of the popup
     * @param viewToShow popup content
     * @return AlertDialog with custom view:
     */
    public static AlertDialog createAlertFromViewWithoutButtons(final Context context, final String title, final View viewToShow) {
        // There are no buttons, and back or an outside tap closes it because the builder default
        // is cancelable.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(title)
                .setView(viewToShow);
        return alertDialogBuilder.create();
    }

    /**
     * Creates AlertDialog without message and positive button
     *
     * @param titleId Id of string resource for AlertDialog's Title
     */
    public static AlertDialog createAlertWithoutMessage(Context context, int titleId) {

        // Title only, with no message, buttons or view. It stays cancelable by default.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(titleId);

        return alertDialogBuilder.create();
    }

    /**
     * Creates and returns cancel order popup. "Do you really want to cancel all open order" AlertDialog.
     *
     * @param baseActivity the base Activity
     * @param ordersList   the List of Orders
     * @return The popup Alert Dialog
     */
    public static AlertDialog createCancelOrderPopupEx(final BaseToolbarActivity baseActivity, List<Order> ordersList) {
        // Builds the account line and then a list of the orders, inside the shared verify layout.
        final View verifyOrderView = baseActivity.getLayoutInflater().inflate(R.layout.verify_order_layout, null);
        final LinearLayout verifyContainer = verifyOrderView.findViewById(R.id.container);

        final String account = FieldFormatUtil.getAccountFormatted(baseActivity,
                DataManager.getInstance().getmSessionData().getActiveAccount());
        TextView accountTextView = new TextView(baseActivity);
        accountTextView.setText(account);
        accountTextView.setTextColor(baseActivity.getColorById(android.R.attr.colorAccent));
        verifyContainer.addView(accountTextView);

        final RecyclerView recyclerView = new RecyclerView(baseActivity);
        // An empty list counts as not single and still gets the singular title below, because that
        // title needs more than one order.
        boolean singleOrder = ordersList.size() == 1;
        OrdersLayoutAdapterCompact adapterCompact =
                new OrdersLayoutAdapterCompact(baseActivity, ordersList, singleOrder);
        recyclerView.setAdapter(adapterCompact);
        // Vertical list. After this, change animations are turned off, which relies on the default
        // animator being a SimpleItemAnimator. Updating an order row then does not cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        verifyContainer.addView(recyclerView);

        // More than one order gets the cancel-all title. The only button is No, and it only
        // dismisses.
        return AlertBuilder.createAlertFromView(baseActivity,
                ordersList.size() > 1 ? R.string.cancelAllOrdersMobile : R.string.cancelOrderMobile,
                R.string.noMobile,
                verifyOrderView);
    }

    /**
     * Creates and returns verify order AlertDialog
     *
     * @param parentActivity       Activity reference
     * @param configurator         ApplicationConfigurator reference
     * @param data                 TradeData reference
     * @param verifyOrderInfo      VerifyOrderInfo reference
     * @param isExtendedFormat     is extended format
     * @param requestedDisplayType the requested display Type
     * @param enumSecurityType     The security Type
     * @return AlertDialog for verify order
     */
    public static AlertDialog createVerifyOrderPopup(final Activity parentActivity,
                                                     final ApplicationConfigurator configurator,
                                                     final TradeData data,
                                                     final VerifyOrderInfo verifyOrderInfo,
                                                     boolean isExtendedFormat,
                                                     int requestedDisplayType,
                                                     EtnaSecurityType enumSecurityType) {

        // Children are stacked in the order they are added: legs, quotes when present, the field
        // rows, the status block, then the footer when a banner has text.
        final View verifyOrderView = parentActivity.getLayoutInflater().inflate(R.layout.verify_order_layout, null);
        final LinearLayout verifyContainer = verifyOrderView.findViewById(R.id.container);

        final View viewQuotes = parentActivity.getLayoutInflater().inflate(R.layout.verify_quotes_layout, null);
        final LinearLayout quotesLayout = viewQuotes.findViewById(R.id.verifyQuotesContainer);

        final View viewStatus = parentActivity.getLayoutInflater().inflate(R.layout.verify_status_info_layout, null);

        // add margins between layouts
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This dimension is the top and bottom margin of the quotes and status blocks. The leg
        // list and field rows get no margin.
        int padding = (int) parentActivity.getResources().getDimension(R.dimen.padding);
        layoutParams.setMargins(0, padding, 0, padding);
        List<NewTrade> orderList = new ArrayList<>();

        // This writes onto the caller's order. With at least one leg, the order takes isOption and
        // the short name from the first leg. With no legs it keeps its own values.
        if (!data.getOrder().getLegs().isEmpty()) {
            data.getOrder().setIsOption(data.getOrder().getLegs().get(0).isOption());
            data.getOrder().setShortName(data.getOrder().getLegs().get(0).getShortName());
        }
        // A one-item list holding the order itself. The quote adapter below shares it.
        orderList.add(data.getOrder());
        final RecyclerView legsRecycleView = new RecyclerView(parentActivity);
        final VerifyTradeLegsAdapter legsAdapter = new VerifyTradeLegsAdapter(parentActivity, orderList);
        legsRecycleView.setAdapter(legsAdapter);
        legsRecycleView.setLayoutManager(new LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false));

        verifyContainer.addView(legsRecycleView);
        ArrayList<NewTrade> legs = new ArrayList<>();
        legs.addAll(data.getOrder().getLegs());
        // The quotes block is added only when the quote list is non-null and non-empty.
        if (verifyOrderInfo.getQuotes() != null && !verifyOrderInfo.getQuotes().isEmpty()) {
            addViews(quotesLayout, new VerifyQuoteAdapter(parentActivity, configurator,verifyOrderInfo.getQuotes(), orderList));
            // It is appended at the current end, right after the leg list.
            verifyContainer.addView(quotesLayout, verifyContainer.getChildCount(), layoutParams);
            new VerifyQuoteAdapter.QuoteInfoRowViewHolder(viewQuotes).makeBold();

            // The timestamp comes from the first quote. Removing and re-adding the view moves it
            // after the quote rows that addViews appended.
            TextView timestampText = quotesLayout.findViewById(R.id.timestamp);
            timestampText.setText(verifyOrderInfo.getQuotes().get(0).getDateLocalSnapQuote());
            quotesLayout.removeView(timestampText);
            quotesLayout.addView(timestampText);
        }

        Side orderSide = Side.getByCode(data.getOrder().getSide());
        // Sides in POSITIVE_SIDES get the "cost" labels. All other sides get the "proceeds"
        // labels.
        final boolean isPositive = Side.POSITIVE_SIDES.contains(orderSide);
        double cost = verifyOrderInfo.getCost();
        // Net is cost plus commission. For example, a cost of 1000.00 with a commission of 4.95
        // gives 1004.95.
        double netCost = cost + verifyOrderInfo.getCommission();

        List<Field> verifyList = new ArrayList<>();

        final String account = DataManager.getInstance().getmSessionData().getActiveAccount().toString();

        verifyList.add(new Field(account, R.string.accountMobile));

        final String lastPxWithQuantityAndPrice =
                FieldFormatUtil.getVerifyTradePriceStringFormatted(parentActivity, data.getOrder(), requestedDisplayType, enumSecurityType, isExtendedFormat);
        verifyList.add(new Field(lastPxWithQuantityAndPrice, R.string.priceFieldMobile));

        int orderTypeInt = data.getOrder().getType();
        // an out-of-range order type adds no estimated price field
        if (orderTypeInt >= 0 && orderTypeInt < OrderType.values().length) {
            // This maps the integer by ordinal, so the order of the OrderType constants must match
            // the codes the order carries.
            OrderType orderType = OrderType.values()[orderTypeInt];
            if (orderType == OrderType.GP2T) {
                // With no quotes, the formatter receives a null quote.
                Quote quote = null;
                if (verifyOrderInfo.getQuotes() != null && !verifyOrderInfo.getQuotes().isEmpty()) {
                    quote = verifyOrderInfo.getQuotes().get(0);
                }
                String estimatedPrice = FieldFormatUtil.getGP2TVerifyTradeEstimatedPriceStringFormatted(parentActivity, data.getOrder(), quote);
                verifyList.add(new Field(estimatedPrice, R.string.estimatedPriceMobile));
            }
        }

        // Rows appear in the order they are added to verifyList.
        verifyList.add(new Field(FieldFormatUtil.getTimeInForceFormatted(parentActivity, data.getOrder()), R.string.durationFieldMobile));
        verifyList.add(new Field(FieldFormatUtil.getExtendedHoursFormatted(parentActivity, data.getOrder()), R.string.extendedHoursFieldMobile));

        verifyList.add(new Field(data.getOrder().getExchange(), R.string.exchangeFieldMobile));

        verifyList.add(new Field(FieldFormatUtil.getPriceFormatted(parentActivity, cost, requestedDisplayType, enumSecurityType),
                isPositive ? R.string.estimatedCostMobile : R.string.estimatedProceedsMobile));

        // Each commission entry gets its own row, placed between the estimated cost and the net
        // amount. CommissionId goes in the same slot as the string resource ids used for the other
        // rows.
        if (verifyOrderInfo.getCommissionInfo() != null) {
            for (VerifyOrderInfo.CommissionInfoData commissionInfo : verifyOrderInfo.getCommissionInfo()) {

                verifyList.add(new Field(FieldFormatUtil.getPriceFormatted(parentActivity, commissionInfo.CommissionValue, requestedDisplayType, enumSecurityType),
                        commissionInfo.CommissionId));
            }
        }

        // get the net amount
        verifyList.add(new Field(FieldFormatUtil.getPriceFormatted(parentActivity, netCost, requestedDisplayType, enumSecurityType),
                isPositive ? R.string.estimatedNetCostMobile : R.string.estimatedNetProceedsMobile));

        final FieldAdapter fieldAdapter = new FieldAdapter(parentActivity, R.layout.verify_price_field_row, verifyList, true);

        // Field rows are appended after the legs and any quotes, with no margin.
        addViews(verifyContainer, fieldAdapter);
        // The status block goes below the fields, with the shared margins.
        verifyContainer.addView(viewStatus, verifyContainer.getChildCount(), layoutParams);

        // A description that is not a known error is shown word for word. A known error is shown
        // as its localized text, with the description args filled into the format.
        final VerifyOrderError verifyError = VerifyOrderError.getError(verifyOrderInfo.getErrorDescription());
        final boolean isErrorUnknown = verifyError.equals(VerifyOrderError.Unknown);
        String statusString = null;
        // A successful check always shows the ready status. Any description it carries appears as
        // a visible warning rather than as the status.
        if (verifyOrderInfo.isResult()) {
            statusString = parentActivity.getString(R.string.orderReadyToPlaceMobile);
            if (!TextUtils.isEmpty(verifyOrderInfo.getErrorDescription())) {
                final TextView warningTextView = viewStatus.findViewById(R.id.warnings);
                warningTextView.setText(isErrorUnknown ? verifyOrderInfo.getErrorDescription() :
                        parentActivity.getString(verifyError.getTextCode(),
                                verifyOrderInfo.getErrorDescriptionArgs()
                                        .toArray(new String[verifyOrderInfo.getErrorDescriptionArgs().size()])));

                warningTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure the status line holds the error text itself. A known error needs a
            // non-null args list here.
            statusString = isErrorUnknown ? verifyOrderInfo.getErrorDescription() :
                    parentActivity.getString(verifyError.getTextCode(),
                            verifyOrderInfo.getErrorDescriptionArgs()
                                    .toArray(new String[verifyOrderInfo.getErrorDescriptionArgs().size()]));
        }

        final TextView statusTextView = viewStatus.findViewById(R.id.PlaceOrderStatus);
        statusTextView.setText(statusString);
        // parentActivity must be a BaseToolbarActivity, or this cast throws.
        final BaseToolbarActivity baseActivity = (BaseToolbarActivity) parentActivity;
        // The status color depends only on the result flag, not on whether a warning is shown.
        statusTextView.setTextColor(baseActivity.getColorByStatus(verifyOrderInfo.isResult()));

        final View footerLayout = parentActivity.getLayoutInflater().inflate(R.layout.quotes_footer, null);
        final TextView bannerTextView = footerLayout.findViewById(R.id.delayField);
        // The environment switcher takes precedence, and the banner type is not read when it is
        // on.
        if (configurator.isEnableEnvironmentSwitcher()) {
            EnvironmentBannerFragment.setBannerView(baseActivity, bannerTextView);
        } else {
            // the description banner is not shown here
            if (configurator.getQuoteScreenBannerType() != ApplicationConfigurator.QUOTE_BANNER_DESCRIPTION) {
                TradingBannerFragment.setBannerView(baseActivity, bannerTextView);
            } else {
                // Empty text makes the length check below leave out the footer.
                bannerTextView.setText("");
            }
        }

        // The footer is appended last, and only when some banner text ended up in the view.
        if (bannerTextView.getText().length() > 0) {
            verifyContainer.addView(footerLayout, verifyContainer.getChildCount());
        }

        // The result is the generic view dialog, with only a dismissing Cancel button.
        return AlertBuilder.createAlertFromView(parentActivity, parentActivity.getString(R.string.verifyTitleMobile), verifyOrderView);
    }

    /**
     * Add adapter items to LinearLayout
     *
     * @param parentLayout Parent container
     * @param adapter      BaseAdapter reference
     */
    private static void addViews(final LinearLayout parentLayout, final BaseAdapter adapter) {
        // Every item is built fresh, with no convertView, and appended after the existing
        // children. All rows are created at once, with no recycling.
        for (int i = 0; i < adapter.getCount(); i++) {
            parentLayout.addView(adapter.getView(i, null, parentLayout), parentLayout.getChildCount());
        }
    }

    public static void showPushNotificationToast(BaseToolbarActivity baseActivity, OSNotification notification) {
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.order_status_toast,
                (ViewGroup) baseActivity.findViewById(R.id.toast_layout_root));
        // The security name row is hidden. The payload's title and body fill the two text rows.
        layout.findViewById(R.id.orderSecurityName).setVisibility(View.GONE);
        TextView text = layout.findViewById(R.id.text);
        TextView orderData = layout.findViewById(R.id.orderQtySideTypePrice);
        text.setText(notification.payload.title);
        orderData.setText(notification.payload.body);

        Toast toast = new Toast(baseActivity.getApplicationContext());
        // The toast is a full-width banner at the top, with no offset, shown for the long
        // duration.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void showWatchListUpdatedToast(BaseToolbarActivity baseToolbarActivity, WatchList watchList, boolean isAdded) {
        LayoutInflater inflater = baseToolbarActivity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.order_status_toast,
                (ViewGroup) baseToolbarActivity.findViewById(R.id.toast_layout_root));

        ((TextView) layout.findViewById(R.id.text)).setText(baseToolbarActivity.getString(isAdded ?
                R.string.securityAddedMobile : R.string.securityDeletedMobile));

        ImageView orderStatusImageView = layout.findViewById(R.id.statusImage);
        layout.findViewById(R.id.orderSecurityName).setVisibility(View.GONE);
        TextView orderData = layout.findViewById(R.id.orderQtySideTypePrice);
        // Without a watch list the detail line is hidden, leaving only the added or deleted text.
        if (watchList != null) {
            orderData.setText(baseToolbarActivity.getString(R.string.watchlistWasUpdatedMobile, watchList.getName()));
        } else {
            orderData.setVisibility(View.GONE);
        }

        // The icon follows isAdded, matching the text set above.
        orderStatusImageView.setImageResource(isAdded ? R.drawable.alert_positive : R.drawable.alert_negative);

        Toast toast = new Toast(baseToolbarActivity.getApplicationContext());

        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public static void showPriceAlertToast(BaseToolbarActivity baseToolbarActivity, int alertTextId, Security security, PriceAlert.Trigger trigger, Quote quote) {

        // Nothing is shown unless both objects exist and the trigger's security id equals the
        // security's id. The trigger's security id must be non-null.
        if (security == null || trigger == null || !trigger.getSecurityId().equals(security.getId())) {
            return;
        }

        // The security and the quote are stored on the caller's trigger and remain there after
        // this returns.
        trigger.setSecurity(security);

        LayoutInflater inflater = baseToolbarActivity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.order_status_toast,
                (ViewGroup) baseToolbarActivity.findViewById(R.id.toast_layout_root));

        ((TextView) layout.findViewById(R.id.text)).setText(alertTextId);

        ImageView orderStatusImageView = layout.findViewById(R.id.statusImage);
        layout.findViewById(R.id.orderSecurityName).setVisibility(View.GONE);
        TextView orderData = layout.findViewById(R.id.orderQtySideTypePrice);

        // The formatter receives only the trigger, so the quote has to be set on it first.
        trigger.setQuote(quote);
        orderData.setText(security.getSymbolDisplay() + ": " + FieldFormatUtil.getAlertTriggerFormatted(baseToolbarActivity, trigger));

        orderStatusImageView.setImageResource(R.drawable.alert_positive);

        Toast toast = new Toast(baseToolbarActivity.getApplicationContext());

        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Both lists must be non-null. When both are empty, nothing is shown.
     */
    public static void showWatchListUpdatedSnackbar(BaseToolbarActivity baseActivity, View coordinatorLayoutView, final WatchList watchList, final List<WatchListSecurity> added, final List<WatchListSecurity> deleted, final UndoModificationListener listener) {

        StringBuilder message = new StringBuilder();
        boolean isAddedDataAvailable = !added.isEmpty();
        boolean isDeletedDataAvailable = !deleted.isEmpty();

        if(!isAddedDataAvailable && !isDeletedDataAvailable) return;

        // For example, added [A, B] and deleted [C] give "<added text>: A, B", then a newline,
        // then "<deleted text>: C".
        if (isAddedDataAvailable) {
            message.append(baseActivity.getString(R.string.securityAddedMobile)).append(": ");
            for (int i = 0; i < added.size(); i++) {
                message.append(FieldFormatUtil.getSecurityNameFormatted(baseActivity, added.get(i), false));
                if (i < added.size() - 1) {
                    message.append(", ");
                }
            }
        }
        if (isDeletedDataAvailable) {
            // The newline goes in only when both sections are present.
            if (isAddedDataAvailable) {
                message.append("\n");
            }
            message.append(baseActivity.getString(R.string.securityDeletedMobile)).append(": ");
            for (int i = 0; i < deleted.size(); i++) {
                message.append(FieldFormatUtil.getSecurityNameFormatted(baseActivity, deleted.get(i), false));
                if (i < deleted.size() - 1) {
                    message.append(", ");
                }
            }
        }

        // Undo passes back the same list objects this method received. Any later changes to them
        // are what the listener sees, and the listener must be non-null by the time the action is
        // tapped.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayoutView, message.toString(), Snackbar.LENGTH_LONG)
                .setAction(R.string.undoActionMobile, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onUndo(watchList, added, deleted);
                    }
                });

        snackbar.show();
    }

    /**
     * Receives the watch list and the exact lists shown in the snackbar, so the caller can reverse
     * that change.
     */
    public interface UndoModificationListener {
        void onUndo(WatchList watchList, List<WatchListSecurity> added, List<WatchListSecurity> deleted);
    }

    /**
     * The caller's listener runs only for the upgrade-now button. Upgrade-later just dismisses,
     * and the dialog cannot be cancelled.
     */
    public static AlertDialog createUpdateApplicationAlert(final Context context, DialogInterface.OnClickListener onClick) {
        return AlertBuilder.createAlertWithButtons(context,
                context.getString(R.string.upgradeTitleAndroid, context.getString(R.string.applicationNameMobile)),
                context.getString(R.string.upgradeMessageMobile),
                R.string.ForceUpgradeNowIOS,
                R.string.ForceUpgradeLaterIOS, onClick);
    }
}
