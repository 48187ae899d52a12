/*
 * Lists strategy sessions, one row each, showing the signal name, creation date, execution rule
 * and status. Tapping a row opens a DetailsFragment for that session through the injected
 * FragmentOpener. The base adapter receives the list and row layout, and getViewHolder wraps each
 * row view in a StrategyViewHolder whose text views are looked up once.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class StrategyViewHolderAdapter extends BaseViewHolderAdapter<StrategyViewHolderAdapter.StrategyViewHolder, StrategySession> {

    private FragmentOpener<StrategySession> fragmentOpener;

    public StrategyViewHolderAdapter(Context context, List<StrategySession> dataList, FragmentOpener<StrategySession> fragmentOpener) {
        super(context, dataList, R.layout.strategy_session_row);
        this.fragmentOpener = fragmentOpener;
    }

    @Override
    protected StrategyViewHolder getViewHolder(View view) {
        return new StrategyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StrategyViewHolder holder, final int position) {

        StrategySession strategySession = getItem(position);
        holder.strategyName.setText(strategySession.getSignalName());
        // getCreateDate is used as epoch milliseconds, the unit Date(long) expects, and is
        // formatted with the order date formatter.
        holder.strategyDate.setText(DateUtil.getOrderDateFormatter().format(new Date(strategySession.getCreateDate())));
        holder.strategyRule.setText(strategySession.getExecutionRuleName());
        // Status text comes from the string resource id of the session's status enum.
        holder.strategyStatus.setText(getContext().getString(strategySession.getStrategyStatusType().getNameResId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is looked up in the data list at tap time.
                // The list must therefore be rebound whenever it changes, or a tap opens whichever
                // session then sits at that position.
                fragmentOpener.openDataFragment(getDataList().get(position), DetailsFragment.class);
            }
        });

    }

    public class StrategyViewHolder extends RecyclerView.ViewHolder {

        TextView strategyName;
        TextView strategyStatus;
        TextView strategyRule, strategyDate;

        public StrategyViewHolder(View itemView) {
            super(itemView);
            strategyName = (TextView) itemView.findViewById(R.id.strategyName);
            strategyStatus = (TextView) itemView.findViewById(R.id.strategyStatus);
            strategyRule = (TextView) itemView.findViewById(R.id.strategyRule);
            strategyDate = (TextView) itemView.findViewById(R.id.strategyDate);
        }
    }
}
