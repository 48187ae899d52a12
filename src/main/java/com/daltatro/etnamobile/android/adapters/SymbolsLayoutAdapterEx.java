/*
 * Shows the securities of one watch list in rows with a name, a description and a delete button,
 * sorted once at construction with the symbol order comparator. A swipe dismissal (through
 * ItemTouchHelperAdapter) and the delete button both end in onItemDismiss. That method first
 * reports the security to the DataProcessor as SECURITY_REMOVE_FROM_WATCHLIST and then drops the
 * row locally. The modificationAllowed flag gates removal, and it also sets whether each delete
 * button is enabled when the row is bound.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.helper.ItemTouchHelperAdapter;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

import java.util.List;

/**
 * Custom adapter that extends base {@link LayoutElementAdapter} to provide change data element
 * for given list
 */
public class SymbolsLayoutAdapterEx extends LayoutElementAdapter<WatchListSecurity> implements
        ItemTouchHelperAdapter {

    private DataProcessor<Security> mSymbolDataProcessor;

    /**
     * Can be changed through the setter without rebinding, so delete buttons already on screen
     * show the new state only after their rows are bound again.
     */
    private boolean modificationAllowed;

    public SymbolsLayoutAdapterEx(Context context, List<WatchListSecurity> data, DataProcessor<Security> mSymbolDataProcessor, boolean modificationAllowed) {

        super(context, data, false);

        //let's sort that data in proper order
        sortWith(new WatchListSecurity.SymbolOrderComparator());
        this.mSymbolDataProcessor = mSymbolDataProcessor;
        this.modificationAllowed = modificationAllowed;
    }

    @Override
    public void onItemDismiss(int position) {

        if (modificationAllowed){

            // The item is read while it is still at this position; reading it after the remove
            // would report the next security instead.
            mSymbolDataProcessor.processData(Op.SECURITY_REMOVE_FROM_WATCHLIST, getDataItem(position));
            getDataList().remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Moves are ignored, so rows keep the comparator order.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
    }

    @Override
    protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {

        return new LayoutViewHolderEx(parent,
                R.layout.watchlist_editor_row,
                R.id.symbolName,
                R.id.symbolDescription,
                R.id.deleteSymbolButton
        ) {

            @Override
            public void onItemSelected() {

                super.onItemSelected();
                // Tints the row with the theme's danger colour while it is selected; onItemClear
                // drops the background again by passing resource 0.
                itemView.setBackgroundColor(getColorById(R.attr.colorDanger));
            }

            @Override
            public void onItemClear() {

                super.onItemClear();
                itemView.setBackgroundResource(0);
            }
        };
    }

    @Override
    public void onBind(LayoutViewHolderEx holder, final WatchListSecurity security) {

        if (EtnaSecurityType.Option.equals(security.getSecurityType())) {

            // Option names are split at the first space, and "*" is appended to the first token.
            // Because the description substring uses the length including "*", it also skips that
            // space. For example, "ABC X Y" gives the symbol "ABC*" (length 4), and
            // substring(4).trim() gives "X Y".
            String symbolName = security.getName().split(" ")[0] + "*";
            String symbolDescription = security.getName().substring(symbolName.length()).trim();
            holder.getTextView(R.id.symbolName).setText(symbolName);
            holder.getTextView(R.id.symbolDescription).setText(symbolDescription);
        } else {
            holder.getTextView(R.id.symbolName).setText(security.getName());
            holder.getTextView(R.id.symbolDescription).setText(security.getDescription());
        }

        final View deleteButton = holder.getView(R.id.deleteSymbolButton);
        deleteButton.setEnabled(modificationAllowed);
        // A disabled button is drawn at half opacity.
        deleteButton.setAlpha(modificationAllowed ? 1.0f : 0.5f);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The position is looked up at click time, not captured at bind, because earlier
                // removals shift positions; -1 means the security is already gone, and the click
                // then does nothing.
                int position = getDataList().indexOf(security);
                if (position >= 0) {
                    onItemDismiss(position);
                }
            }
        });
    }

    public boolean isModificationAllowed() {
        return modificationAllowed;
    }

    public void setModificationAllowed(boolean modificationAllowed) {
        this.modificationAllowed = modificationAllowed;
    }
}
