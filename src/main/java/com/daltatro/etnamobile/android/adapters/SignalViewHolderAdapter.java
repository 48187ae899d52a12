/*
 * Shows a paged list of strategy signals in a RecyclerView, with one extra footer row after the
 * data that holds a loading indicator. Positions below the list size bind a signal row. The
 * position equal to the size is the footer, whose indicator follows the loading flag. The signal
 * list is held by reference: clear and addAll change it in place and send no change notifications,
 * so callers must notify after using them. setLoading, by contrast, refreshes the footer itself.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

public class SignalViewHolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<StrategySignal> dataList;
    /**
     * Starts true, so the footer shows its indicator until setLoading(false) is called.
     */
    private boolean loading = true;

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_PROGRESS_BAR = 0;

    public SignalViewHolderAdapter(Context context, List<StrategySignal> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than the two defined ones is rejected with a RuntimeException.
        if (viewType == TYPE_ITEM) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.strategy_signal_row, parent, false);
            SignalViewHolder internalViewHolder = new SignalViewHolder(rowView);
            rowView.setTag(internalViewHolder);
            return internalViewHolder;

        } else if (viewType == TYPE_PROGRESS_BAR) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_footer, parent, false);
            ProgressBar progressBarViewHolder = new ProgressBar(rowView);
            rowView.setTag(progressBarViewHolder);
            return progressBarViewHolder;

        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SignalViewHolder) {
            SignalViewHolder signalViewHolder = (SignalViewHolder) holder;
            // Null entries in the list are allowed; they render as placeholder text with the
            // colour given for 0.0.
            StrategySignal strategySignal = dataList.get(position);

            if (strategySignal != null) {
                signalViewHolder.signalName.setText(FieldFormatUtil.getStringFormatted(context, strategySignal.getSymbol()));
                signalViewHolder.signalRealizedPL.setText(FieldFormatUtil.getDollarsFormatted(context, 1, strategySignal.getRealizedPLParsed(), strategySignal.getPrecision(), true));
                // The context must be a BaseToolbarActivity, which picks each P/L text colour from
                // the value being shown.
                signalViewHolder.signalRealizedPL.setTextColor(((BaseToolbarActivity) context).getFieldColorByValue(strategySignal.getRealizedPLParsed()));
                signalViewHolder.signalUnrealizedPL.setText(FieldFormatUtil.getDollarsFormatted(context, 1, strategySignal.getUnRealizedProfitLoss(), strategySignal.getPrecision(), true));
                signalViewHolder.signalUnrealizedPL.setTextColor(((BaseToolbarActivity) context).getFieldColorByValue(strategySignal.getUnRealizedProfitLoss()));
                // Price and status share one field: the formatted average price and the signal
                // status are combined by getTwoValuesWithBracketsFormatted.
                signalViewHolder.signalPrice.setText(FieldFormatUtil.getTwoValuesWithBracketsFormatted(context, FieldFormatUtil.getAveragePriceFormatted(context, strategySignal.getPrice(), strategySignal.getPrecision()), FieldFormatUtil.getSignalStatusFormatted(context, strategySignal.getStatusParsed())));
                signalViewHolder.signalDate.setText(FieldFormatUtil.getOrderDateFormatted(context, strategySignal.getDate()));
            } else {
                String emptyValue = FieldFormatUtil.getNullPrettyValue(context);
                signalViewHolder.signalName.setText(emptyValue);
                signalViewHolder.signalRealizedPL.setText(emptyValue);
                signalViewHolder.signalRealizedPL.setTextColor(((BaseToolbarActivity) context).getFieldColorByValue(0.0d));
                signalViewHolder.signalUnrealizedPL.setText(emptyValue);
                signalViewHolder.signalUnrealizedPL.setTextColor(((BaseToolbarActivity) context).getFieldColorByValue(0.0d));
                signalViewHolder.signalPrice.setText(emptyValue);
                signalViewHolder.signalDate.setText(emptyValue);

            }
        } else if (holder instanceof ProgressBar) {
            ((ProgressBar) holder).loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data, for the footer. For example, 3 signals give 4 rows with the
        // footer at position 3, and an empty list gives just the footer.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer; every lower position is a signal row.
        if (position == dataList.size()) {
            return TYPE_PROGRESS_BAR;
        }
        return TYPE_ITEM;
    }

    private StrategySignal getItem(int position) {
        return dataList.get(position);
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    public void clear() {
        dataList.clear();
    }

    public void addAll(List<StrategySignal> signals) {
        dataList.addAll(signals);
    }

    /**
     * Rebinds only the footer, so the indicator changes without touching any signal row.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // the loading footer is the last row
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Returns the live list held by the adapter, so changes made through it alter what the adapter
     * shows.
     */
    public List<StrategySignal> getDataList() {
        return dataList;
    }

    public class SignalViewHolder extends RecyclerView.ViewHolder {
        TextView signalName;
        TextView signalRealizedPL;
        TextView signalUnrealizedPL;
        TextView signalPrice;
        TextView signalDate;

        public SignalViewHolder(View itemView) {
            super(itemView);
            signalName = (TextView) itemView.findViewById(R.id.signalName);
            signalRealizedPL = (TextView) itemView.findViewById(R.id.signalRealizedPL);
            signalUnrealizedPL = (TextView) itemView.findViewById(R.id.signalUnrealizedPL);
            signalPrice = (TextView) itemView.findViewById(R.id.signalPrice);
            signalDate = (TextView) itemView.findViewById(R.id.signalDate);
        }
    }

    /**
     * View holder for the footer row; loadingView is the indicator whose visibility
     * onBindViewHolder toggles.
     */
    public static class ProgressBar extends RecyclerView.ViewHolder {
        private View loadingView;

        public ProgressBar(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.footerProgress);
        }
    }
}
