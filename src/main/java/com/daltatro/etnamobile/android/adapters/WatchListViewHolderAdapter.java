/*
 * Binds watch lists into rows that show the name, a summary of the securities, and delete and
 * rename buttons. Tapping a row sends WATCHLIST_SELECT. Both buttons share one listener per row,
 * which sends WATCHLIST_DELETE or WATCHLIST_RENAME depending on the clicked view's id. Every
 * operation goes to the DataProcessor given at construction. Lists flagged as not modifiable get
 * disabled, half-transparent buttons.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jsoup.helper.StringUtil;

/**
 * Custom adapter that extends base {@link BaseViewHolderAdapter} to provide elements
 * representing watch list entities.
 */
public class WatchListViewHolderAdapter extends BaseViewHolderAdapter<WatchListViewHolderAdapter.WatchListViewHolder, WatchList> {

    /**
     * Receives the select, delete and rename operations for each watch list.
     */
    private DataProcessor<WatchList> mWatchlistDataProcessor;

    public WatchListViewHolderAdapter(Context context, List<WatchList> data, DataProcessor<WatchList> mWatchlistDataProcessor) {

        super(context, data, R.layout.watchlist_row);
        this.mWatchlistDataProcessor = mWatchlistDataProcessor;
    }

    @Override
    protected WatchListViewHolder getViewHolder(View v) {

        return new WatchListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final WatchListViewHolder holder, int position) {

        final WatchList watchList = getItem(position);

        // A null item shows placeholder text, and its listeners are cleared so a recycled holder
        // cannot keep firing for the list it showed before.
        if (watchList == null){

            holder.watchListNameView.setText(R.string.nullPrettyValue);
            holder.watchListDescr.setText(R.string.nullPrettyValue);
            holder.deleteWatchListButton.setOnClickListener(null);
            holder.renameWatchListButton.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.watchListNameView.setText(watchList.getName());

        // A missing security list counts as empty.
        int listSize = watchList.getSecurityList() != null ?
                watchList.getSecurityList().size() : 0;
        // With more than one security, the text is the formatted count plus the joined list: three
        // securities A, B, C give securitiesDescr with 3 and "A, B, C". A single security shows
        // only its own text, and none shows the empty-list message.
        holder.watchListDescr.setText(
                listSize > 1 ?
                        getContext().getString(
                                R.string.securitiesDescr, listSize, StringUtil.join(watchList.getSecurityList(), ", ")) :
                        listSize == 1 ?
                            StringUtil.join(watchList.getSecurityList(), ", ") :
                            getContext().getString(R.string.wlEmptyMessage));

        // One listener serves both buttons and holds the watch list bound here.
        WatchlistOperationsClickListener watchlistClickListener = new WatchlistOperationsClickListener(watchList);

        holder.deleteWatchListButton.setOnClickListener(watchlistClickListener);
        // The enabled state and alpha are set on every bind because holders are recycled. This
        // also re-enables a delete button that a click had disabled.
        holder.deleteWatchListButton.setEnabled(!watchList.isModificationDisallowed());
        holder.deleteWatchListButton.setAlpha(watchList.isModificationDisallowed() ? 0.5f : 1.0f);
        holder.renameWatchListButton.setOnClickListener(watchlistClickListener);
        holder.renameWatchListButton.setEnabled(!watchList.isModificationDisallowed());
        holder.renameWatchListButton.setAlpha(watchList.isModificationDisallowed() ? 0.5f : 1.0f);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                mWatchlistDataProcessor.processData(Op.WATCHLIST_SELECT, watchList);
            }
        });
    }

    /**
     * Caches the name, description and two button views of one row; it is built only through
     * getViewHolder.
     */
    public class WatchListViewHolder extends RecyclerView.ViewHolder {

        private TextView watchListNameView;
        private TextView watchListDescr;
        private View deleteWatchListButton;
        private View renameWatchListButton;

        private WatchListViewHolder(View itemView) {

            super(itemView);
            watchListNameView       = (TextView) itemView.findViewById(R.id.watchListName);
            watchListDescr          = (TextView) itemView.findViewById(R.id.watchListDescr);
            deleteWatchListButton   = itemView.findViewById(R.id.deleteWatchlistButton);
            renameWatchListButton   = itemView.findViewById(R.id.renameWatchlistButton);
        }
    }

    //=================== Helpers ================//
    private class WatchlistOperationsClickListener implements View.OnClickListener{

        private WatchList mWatchList;

        private WatchlistOperationsClickListener(WatchList watchList) {
            mWatchList = watchList;
        }

        @Override
        public void onClick(@NotNull View v) {

            // The delete button is disabled at once, so repeated taps cannot send several delete
            // requests before the row is bound again; rename stays enabled.
            if (v.getId() == R.id.deleteWatchlistButton){
                v.setEnabled(false);
            }

            // Any view other than the delete button is treated as rename.
            mWatchlistDataProcessor.processData(
                    v.getId() == R.id.deleteWatchlistButton ? Op.WATCHLIST_DELETE : Op.WATCHLIST_RENAME, mWatchList);
        }
    }
}
