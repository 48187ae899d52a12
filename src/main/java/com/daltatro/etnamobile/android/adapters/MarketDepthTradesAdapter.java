/*
 * Binds Quote items into market-depth rows that show the last trade price at the symbol's
 * precision and the traded volume, both tinted by the direction of the last price change, with the
 * row's exchange column hidden.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

public class MarketDepthTradesAdapter extends LayoutElementAdapter<Quote>
{
    int precision;
    public MarketDepthTradesAdapter(Context context, int symbolPrecision)
    {
        super(context, false);
        precision = symbolPrecision;
    }

    @Override
    protected LayoutElementAdapter<Quote>.LayoutViewHolderEx createViewHolder(ViewGroup parent)
    {
        // Reuses the bid/ask row layout; the three ids passed here are the views that onBind later
        // fetches through getTextView and getView.
        return new LayoutElementAdapter.LayoutViewHolderEx(parent, R.layout.market_depth_bid_ask_row, R.id.price, R.id.quantity, R.id.exchange);

    }

    @Override
    public void onBind(LayoutElementAdapter<Quote>.LayoutViewHolderEx holder, Quote quote)
    {
        // The context is cast to BaseToolbarActivity, so this adapter must be built with such an
        // activity or binding throws ClassCastException.
        int color = ((BaseToolbarActivity)getContext()).getColorById(quote.getLastChangeValue().getColorId());

        holder.getTextView(R.id.price).setText(NumberFormatter.format(quote.getLast(), precision));
        holder.getTextView(R.id.quantity).setText(FieldFormatUtil.getVolumeFormatted(context, quote.getVolume()));
        // The shared row layout has an exchange column, which this list always hides.
        holder.getView(R.id.exchange).setVisibility(View.GONE);

        holder.getTextView(R.id.price).setTextColor(color);
        holder.getTextView(R.id.quantity).setTextColor(color);
        }
}
