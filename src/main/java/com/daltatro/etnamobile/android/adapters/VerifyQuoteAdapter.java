/*
 * Fills a read-only list of quote rows shown while a trade is verified. The constructor flattens
 * the given trades and all their nested legs into one list. For each quote, getView fetches the
 * current quote for the same security from the DataManager singleton, which supplies the price
 * precision and the symbol used for the label. It then formats last, bid and ask with that
 * precision, and formats the sizes together with their exchanges. getSymbolName matches the
 * security to a leg, bolds the price on that leg's side and chooses the row label.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VerifyQuoteAdapter extends BaseAdapter<Quote> {

    /**
     * Holds the trades flattened depth-first, each parent before its legs.
     */
    private List<NewTrade> trades;
    private ApplicationConfigurator configurator;

    public VerifyQuoteAdapter(Context context, ApplicationConfigurator configurator,  List<Quote> data, List<NewTrade> legs) {

        super(context, R.layout.quote_info_data_row, data);
        this.trades = extractLegs(legs, true);
        this.configurator = configurator;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NotNull ViewGroup parent) {

        Quote quote = getItem(position);
        // Precision and the symbol label come from this DataManager quote, while the prices and
        // sizes shown come from the list item.
        Quote matchingQuote = DataManager.getInstance().getQuoteFor(quote.getSecurity());
        int precision = matchingQuote.getPrecision();

        // A new row is inflated only when there is no recycled view, and the holder is kept as its
        // tag so the text views are looked up once.
        if (convertView == null) {

            LayoutInflater inflater = ((LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(layoutRes, parent, false);
            convertView.setTag(new QuoteInfoRowViewHolder(convertView));
        }

        QuoteInfoRowViewHolder quoteRowViewHolder = (QuoteInfoRowViewHolder) convertView.getTag();
        // Besides returning the label, getSymbolName sets a bold typeface on this holder's bid or
        // ask view, so it must receive the holder of the row being bound.
        quoteRowViewHolder.symbolText.setText(getSymbolName(matchingQuote, quoteRowViewHolder));
        quoteRowViewHolder.lastText.setText(NumberFormatter.format(quote.getLast(), precision));
        quoteRowViewHolder.bidText.setText(NumberFormatter.format(quote.getBid(), precision));
        quoteRowViewHolder.askText.setText(NumberFormatter.format(quote.getAsk(), precision));
        quoteRowViewHolder.lastSizeText.setText(FieldFormatUtil.getQuoteSizeFormatted(getContext(), configurator, quote.getVolume(), quote.getLastExchange()));
        quoteRowViewHolder.bidSizeText.setText(FieldFormatUtil.getQuoteSizeFormatted(getContext(), configurator, quote.getBidSize(), quote.getBidExchange()));
        quoteRowViewHolder.askSizeText.setText(FieldFormatUtil.getQuoteSizeFormatted(getContext(), configurator, quote.getAskSize(), quote.getAskExchange()));

        return convertView;
    }

    private String getSymbolName(Quote quote, QuoteInfoRowViewHolder quoteRowViewHolder) {

        for (NewTrade trade : trades) {
            // Legs are scanned in flattened order, and the first leg whose security id matches
            // decides both the bolding and the label.
            if (trade.getSecurityId() == quote.getSecurity().getId()) {

                //make bold the ask price for positive sides, otherwise the bid price
                if (Side.POSITIVE_SIDES.contains(Side.getByCode(trade.getSide()))){
                    quoteRowViewHolder.askText.setTypeface(null, Typeface.BOLD);
                }
                else{
                    quoteRowViewHolder.bidText.setTypeface(null, Typeface.BOLD);
                }

                // A lone trade, or a leg whose full name equals its short name, shows the full
                // name. Otherwise the short name is cut out of the full name: a full name "XYZ Jan
                // 50 Call" with the short name "XYZ" becomes "Jan 50 Call".
                return trades.size() == 1 || trade.getFullName().equals(trade.getShortName()) ?
                        trade.getFullName() :
                        trade.getFullName().replace(trade.getShortName(), "").trim();
            }
        }

        // When no leg matches, the security's display symbol is used and neither price is bolded.
        return quote.getSecurity().getSymbolDisplay();
    }

    /**
     * Depth-first flattening with each parent before its legs. For example, A with legs B (leg C)
     * and D gives A, B, C, D. When the flag is false, legs below the first level are not added.
     */
    private static List<NewTrade> extractLegs(List<NewTrade> legs, boolean recursevely) {

        List<NewTrade> processedTrades = new ArrayList<>();
        for (NewTrade trade : legs) {

            processedTrades.add(trade);
            if (!trade.getLegs().isEmpty()) {

                processedTrades.addAll(recursevely ? extractLegs(trade.getLegs(), true) : trade.getLegs());
            }
        }

        return processedTrades;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row reports itself disabled, so none of the quote rows can be clicked or selected.
        return false;
    }

    /**
     * Caches the seven text views of one row.
     */
    public static class QuoteInfoRowViewHolder {

        private TextView symbolText;
        private TextView lastText;
        private TextView lastSizeText;
        private TextView bidText;
        private TextView bidSizeText;
        private TextView askText;
        private TextView askSizeText;

        public QuoteInfoRowViewHolder(View rowView) {

            symbolText      = (TextView) rowView.findViewById(R.id.symbolText);
            lastText        = (TextView) rowView.findViewById(R.id.lastText);
            lastSizeText    = (TextView) rowView.findViewById(R.id.lastSizeText);
            bidText         = (TextView) rowView.findViewById(R.id.bidText);
            bidSizeText     = (TextView) rowView.findViewById(R.id.bidSizeText);
            askText         = (TextView) rowView.findViewById(R.id.askText);
            askSizeText     = (TextView) rowView.findViewById(R.id.askSizeText);

        }

        public void makeBold(){
            symbolText.setTypeface(null, Typeface.BOLD);
            lastText.setTypeface(null, Typeface.BOLD);
            bidText.setTypeface(null,   Typeface.BOLD);
            askText.setTypeface(null,   Typeface.BOLD);
        }
    }
}
