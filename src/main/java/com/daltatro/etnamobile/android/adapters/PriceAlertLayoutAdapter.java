/*
 * Shows price alerts in two row layouts. Alerts whose isActionAvailable is true use the active
 * layout with a creation date and a quote-field value, and all others use the inactive layout with
 * a dimmed status. onBind fills both layouts, requests a quote when the trigger has none, and
 * sends row taps to the DataProcessor with Op.ALERT_DETAILS.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Collection;

/**
 * LayoutAdapter implementation to represent RecyclerView content
 * which shall contain active and inactive alert views.
 */
public class PriceAlertLayoutAdapter extends LayoutElementAdapter<PriceAlert> {

    /**
     * Receives the details request when a row is tapped; it is set once in the constructor.
     */
    private DataProcessor<PriceAlert> alertDataProcessor;

    public PriceAlertLayoutAdapter(
            Context context,
            Collection<PriceAlert> alerts,
            DataProcessor<PriceAlert> alertsDataProcessor) {

        super(context, alerts);

        this.alertDataProcessor = alertsDataProcessor;

        // Alerts that still allow an action are bound with the active layout.
        add(new DataTypeForPosition() {
            @Override
            boolean useForDataPosition(int position) {
                return getDataItem(position).isActionAvailable();
            }

            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new ActiveAlertViewHolder(parent);
            }
        });
    }

    /**
     * Alerts not claimed by the active type get the inactive layout.
     */
    @Override
    protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {

        return new InactiveAlertViewHolder(parent);
    }

    @Override
    public void onBind(LayoutViewHolderEx viewHolder, final PriceAlert element) {

        PriceAlert.Trigger trigger = element.getTrigger();

        Security security = trigger.getSecurity();
        // The quote is requested only when it is missing and a security is known, so a trigger
        // without a security shows no quote.
        if (trigger.getQuote() == null && security != null){
            DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
        }

        // Only a WatchListSecurity of option type counts as an option; its longer name gets the
        // smaller font.
        boolean isOption = security != null
                && security instanceof WatchListSecurity
                && EtnaSecurityType.Option.equals(((WatchListSecurity)security).getSecurityType());

        float symbolFontSize = context.getResources().getDimension(isOption ? R.dimen.textSizeSecondaryUltraSmall
                : R.dimen.textSizePrimary);

        TextView symbolView = viewHolder.getTextView(R.id.alertSymbol);
        symbolView.setText(FieldFormatUtil.getSecurityNameFormatted(context, security, true));
        // getDimension returns pixels, so the size is applied in pixel units.
        symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolFontSize);

        viewHolder.getTextView(R.id.alertInfo).setText(FieldFormatUtil.getAlertTriggerFormatted(
                context, trigger));

        // Status text and color both come from the alert type.
        setupField(viewHolder.getTextView(R.id.alertStatus),
                context.getString(element.getType().getNameResourceId()),
                element.getType().getColorId());

        // The holder class, chosen by the data type, tells which layout is bound and whether the
        // date and quote fields exist.
        if (viewHolder instanceof ActiveAlertViewHolder) {

            viewHolder.getTextView(R.id.alertDate).setText(FieldFormatUtil.getAlertCreateDateFormatted(
                    context, element.getCreatedDate()));

            // The quote field starts neutral and takes its color behavior from the trigger, at the
            // precision of the trigger's quote.
            setupField(viewHolder.getTextView(R.id.alertQuoteField),
                    FieldFormatUtil.getNumberFormatted(context, element.getTrigger().getQuoteField(),
                            Quote.getPrecisionFor(trigger.getQuote())),
                    Integer.valueOf(FieldBehavior.NEUTRAL.getColorId()),
                    element.getTrigger().getQuoteFieldBehavior());

            // Alpha is set in both branches so that each row's status opacity is always set
            // explicitly when it is bound.
            viewHolder.getTextView(R.id.alertStatus).setAlpha(1f);

        }
        else {

            viewHolder.getTextView(R.id.alertStatus).setAlpha(0.6f);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDataProcessor.processData(Op.ALERT_DETAILS, element);
            }
        });
    }

    /**
     * Registers the extra date and quote-field views of the active layout.
     */
    private class ActiveAlertViewHolder extends LayoutViewHolderEx {

        ActiveAlertViewHolder(ViewGroup parent) {
            super(parent, R.layout.price_alert_row_active,
                    R.id.alertStatus,
                    R.id.alertSymbol,
                    R.id.alertDate,
                    R.id.alertInfo,
                    R.id.alertQuoteField);

        }
    }

    /**
     * The inactive layout registers only status, symbol and info.
     */
    private class InactiveAlertViewHolder extends LayoutViewHolderEx {

        InactiveAlertViewHolder(ViewGroup parent) {
            super(parent, R.layout.price_alert_row,
                    R.id.alertStatus,
                    R.id.alertSymbol,
                    R.id.alertInfo);
        }
    }
}
