/*
 * Renders an option chain in which each Option row shows its strike plus ask and bid price and
 * size for the call and for the put. Rows whose strike is below the underlying's last price use a
 * separate layout; the threshold is set once through updateLast. Tapping an ask or bid cell
 * toggles a leg made of option, type and side. Selection is read from the optionsSelected set
 * shared with the caller, but this adapter never adds to or removes from it: it only reports
 * OPTION_SELECT or OPTION_DESELECT to the DataProcessorEx. When a side has no quote yet, a quote
 * request is sent and placeholder values are shown.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.OptionType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OptionChainLayoutAdapter extends LayoutElementAdapter<Option> {
    private Set<OptionChainFragment.OptionInfo> optionsSelected;
    private DataProcessorEx<OptionChainFragment.OptionInfo> optionInfoDataProcessor;
    private ApplicationConfigurator configurator;

    /**
     * Stays 0.0 until updateLast runs; while it is 0.0, no positive strike counts as below it, so
     * every row uses the above-last layout.
     */
    private Double lastValue = 0.0;
    /**
     * Applies only to the strike column and is never changed here; quote prices use each quote's
     * own precision.
     */
    private int symbolPrecision = 2;

    public OptionChainLayoutAdapter(Context context, Set<OptionChainFragment.OptionInfo> optionsSelected, DataProcessorEx<OptionChainFragment.OptionInfo> optionInfoDataProcessor) {
        super(context);

        this.optionsSelected = optionsSelected;
        this.optionInfoDataProcessor = optionInfoDataProcessor;
        this.configurator = DataManager.getInstance().getApplicationConfigurator();

        // Adds a second row type. Rows that pass this test get the below-last layout, and the
        // others fall back to the holder from createViewHolder.
        DataTypeForPosition dataTypeForPosition = new DataTypeForPosition() {
            @Override
            boolean useForDataPosition(int dataPosition) {
                // The test is strict. With lastValue at 50.0, a 45 strike gets the below-last
                // layout, while strikes of 50 and 55 do not.
                return getDataItem(dataPosition).getStrike() < lastValue;
            }

            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new StrikeBelowLastViewHolder(parent);
            }
        };

        add(dataTypeForPosition);
    }

    @Override
    protected LayoutElementAdapter<Option>.LayoutViewHolderEx createViewHolder(ViewGroup parent) {
        return new StrikeAboveLastViewHolder(parent);
    }

    @Override
    public void onBind(LayoutElementAdapter<Option>.LayoutViewHolderEx holder, Option data) {
        holder.getTextView(R.id.strikeField).setText(FieldFormatUtil.getStrikeFormatted(data.getStrike(), symbolPrecision));
        // This cast works because both holders the adapter creates extend OptionChainViewHolder.
        OptionChainViewHolder optionViewHolder = (OptionChainViewHolder) holder;
        processQuote(data.getCall(), optionViewHolder.callAsk, optionViewHolder.callBid);
        processQuote(data.getPut(), optionViewHolder.putAsk, optionViewHolder.putBid);

        // Each listener's constructor also sets the cell's selected state from optionsSelected, so
        // a rebind restores the highlight.
        if (data.getCall() != null) {
            optionViewHolder.callAsk.quoteFieldContainer.setOnClickListener(
                    new OptionClickListenerEx(optionViewHolder.callAsk.quoteFieldContainer, data, OptionType.Call, Side.Buy));
            optionViewHolder.callBid.quoteFieldContainer.setOnClickListener(
                    new OptionClickListenerEx(optionViewHolder.callBid.quoteFieldContainer, data, OptionType.Call, Side.SellShort));
        } else {
            // A recycled holder may still carry the previous row's listener and highlight, so both
            // are cleared when this side has no call.
            optionViewHolder.callAsk.quoteFieldContainer.setOnClickListener(null);
            optionViewHolder.callBid.quoteFieldContainer.setOnClickListener(null);
            optionViewHolder.callAsk.quoteFieldContainer.setSelected(false);
            optionViewHolder.callBid.quoteFieldContainer.setSelected(false);
        }

        if (data.getPut() != null) {
            optionViewHolder.putAsk.quoteFieldContainer.setOnClickListener(
                    new OptionClickListenerEx(optionViewHolder.putAsk.quoteFieldContainer, data, OptionType.Put, Side.Buy));
            optionViewHolder.putBid.quoteFieldContainer.setOnClickListener(
                    new OptionClickListenerEx(optionViewHolder.putBid.quoteFieldContainer, data, OptionType.Put, Side.SellShort));
        } else {
            // Put-side counterpart of the call clearing above.
            optionViewHolder.putAsk.quoteFieldContainer.setOnClickListener(null);
            optionViewHolder.putBid.quoteFieldContainer.setOnClickListener(null);
            optionViewHolder.putAsk.quoteFieldContainer.setSelected(false);
            optionViewHolder.putBid.quoteFieldContainer.setSelected(false);
        }

    }

    public void updateLast(Quote lastQuote) {
        // Only the first usable last price is taken; later quotes are ignored once lastValue is
        // nonzero, so the row split stays fixed.
        if (lastValue == 0.0 && lastQuote != null && lastQuote.getLast() != null) {
            lastValue = lastQuote.getLast();
            // A full rebind is needed because rows may switch between the two layouts.
            notifyDataSetChanged();
        }
    }

    /**
     * Starts both fields at null values, NEUTRAL behavior and precision 2, and overwrites them
     * only when a quote exists, so an absent side or a missing quote shows these defaults.
     */
    private void processQuote(Option.OptionType optionType, OptionQuoteField askField, OptionQuoteField bidField) {
        Double askValue = null;
        Double askSize = null;
        FieldBehavior ask_behavior = FieldBehavior.NEUTRAL;

        Double bidValue = null;
        Double bidSize = null;
        FieldBehavior bid_behavior = FieldBehavior.NEUTRAL;

        int precisionQuote = 2;

        if (optionType != null) {
            Quote quote = optionType.getQuote();

            if (quote != null) {
                askValue = quote.getAsk();
                bidValue = quote.getBid();

                askSize = quote.getAskSize();
                bidSize = quote.getBidSize();

                ask_behavior = quote.getAskChangeValue();
                bid_behavior = quote.getBidChangeValue();
                // Both price fields use the quote's own precision, not symbolPrecision.
                precisionQuote = quote.getPrecision();
            } else {
                // request data
                DataManager.getInstance().getmQuoteData().requestQuoteFor(optionType.getSecurity());
            }
        }

        processOptionField(askField, askValue, askSize, ask_behavior, precisionQuote);
        processOptionField(bidField, bidValue, bidSize, bid_behavior, precisionQuote);
    }

    private void processOptionField(OptionQuoteField quoteField, Double value, Double size, FieldBehavior behavior, int precision) {
        setupField(quoteField.fieldSize, FieldFormatUtil.getVolumeFormatted(getContext(), size), true);
        // The price text takes the neutral color id together with the quote's change behavior,
        // while the size field is set up without a behavior.
        setupField(quoteField.fieldValue, NumberFormatter.format(value, precision),FieldBehavior.NEUTRAL.getColorId(), behavior);
    }

    private static class OptionQuoteField {
        View quoteFieldContainer;
        TextView fieldValue;
        TextView fieldSize;

        /**
         * The container is the clickable cell; its value and size texts are its children.
         */
        private OptionQuoteField(View fieldContainer) {
            this.quoteFieldContainer = fieldContainer;
            this.fieldValue = (TextView) fieldContainer.findViewById(R.id.valueField);
            this.fieldSize = (TextView) fieldContainer.findViewById(R.id.sizeField);
        }
    }

    private abstract class OptionChainViewHolder extends LayoutViewHolderEx {
        OptionQuoteField callAsk;
        OptionQuoteField callBid;

        OptionQuoteField putAsk;
        OptionQuoteField putBid;

        OptionChainViewHolder(ViewGroup parent, int layoutId) {
            // Registers the strike and the four quote cells so they can be looked up through
            // getView and getTextView.
            super(parent, layoutId, R.id.strikeField, R.id.callAsk, R.id.callBid, R.id.putAsk, R.id.putBid);
            this.callAsk = new OptionQuoteField(getView(R.id.callAsk));
            this.callBid = new OptionQuoteField(getView(R.id.callBid));
            this.putAsk = new OptionQuoteField(getView(R.id.putAsk));
            this.putBid = new OptionQuoteField(getView(R.id.putBid));
        }
    }

    private class StrikeBelowLastViewHolder extends OptionChainViewHolder {
        StrikeBelowLastViewHolder(ViewGroup parent) {
            super(parent, R.layout.option_chain_below_last_row);
        }
    }

    private class StrikeAboveLastViewHolder extends OptionChainViewHolder {
        StrikeAboveLastViewHolder(ViewGroup parent) {
            super(parent, R.layout.option_chain_above_last_row);
        }
    }

    private class OptionClickListenerEx implements View.OnClickListener {
        private OptionChainFragment.OptionInfo optionInfo;

        private OptionClickListenerEx(View view, Option option, OptionType optionType, Side side) {
            // Membership in optionsSelected depends on how OptionInfo defines equality for the
            // same option, type and side.
            this.optionInfo = new OptionChainFragment.OptionInfo(option, optionType, side);
            boolean selected = optionsSelected.contains(optionInfo);
            view.setSelected(selected);
        }

        @Override
        public void onClick(@NotNull View v) {
            // The tap toggles the cell's current selected state.
            boolean selecting = !v.isSelected();
            if (selecting) {
                // A new leg is refused once the set is at the configured maximum, but deselecting
                // is always allowed. For example, with a maximum of 4 and 4 legs selected, tapping
                // an unselected cell does nothing.
                if (optionsSelected.size() == configurator.getMaxLegsCount()) {
                    return;
                }
            }

            // The highlight changes right away, before the processor is told about it.
            v.setSelected(selecting);

            if (selecting) {
                optionInfoDataProcessor.processData(Op.OPTION_SELECT, this.optionInfo);
            } else {
                optionInfoDataProcessor.processData(Op.OPTION_DESELECT, this.optionInfo);
            }
        }
    }
}
