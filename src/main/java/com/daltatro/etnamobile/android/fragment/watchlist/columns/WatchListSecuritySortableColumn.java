/*
 * Defines the watch-list column that shows each security's name and description, with markers for
 * an open position or order, and sorts by symbol through a single sortable field. It declares the
 * position and order response types, and binds each cell from a WatchListSecurity. Binding asks
 * DataManager for position data the first time a security's position flag is still unknown.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import android.content.Context;
import android.view.View;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.comparators.SortOrderComparator;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class WatchListSecuritySortableColumn extends BaseSortableTFHColumn<WatchListSecurity, String> {
    public WatchListSecuritySortableColumn(boolean selected) {
        super(selected);
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        return Arrays.asList(
                ResponseType.GET_POSITIONS,
                ResponseType.POSITION_UPDATE,
                ResponseType.ORDER_TAB_UPDATE_INTERNAL,
                ResponseType.ORDER_UPDATE
        );
    }

    @Override
    protected List<SortableField<WatchListSecurity, String>> defineSortableFields() {
        List<SortableField<WatchListSecurity, String>> fields = new ArrayList<>();

        fields.add(new SortableField<WatchListSecurity, String>() {
            @Override
            protected SortOrderComparator<WatchListSecurity, String> createComparator() {
                // Sorting uses the security's symbol order, while the cell text comes from
                // getSymbolDisplay; the incoming value argument is ignored.
                return new WatchListSecurity.SymbolOrderComparator();
            }

            @Override
            protected String getFieldFormatted(Context context, WatchListSecurity watchListSecurity, String value) {

                return watchListSecurity.getSymbolDisplay();
            }

            @Override
            protected int defineHeaderFullNameResId() {
                return R.string.symbolMobile;
            }

            @Override
            protected int defineHeaderShortNameResId() {
                return R.string.symbolMobile;
            }
        });

        return fields;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.security_tfh_cell;
    }

    @Override
    protected int[] defineCellViewIDs() {
        return new int[]{R.id.securityName, R.id.securityDescription, R.id.positionMarker,R.id.orderMarker};
    }

    /**
     * Options split their name into a short symbol and the remaining contract text; every other
     * type shows name and description as they are.
     */
    @Override
    protected void onBindCell(CellViewHolder holder, WatchListSecurity element) {
        log("CellViewHolder.onBind: element=" + element);


        if (EtnaSecurityType.Option.equals(element.getSecurityType())) {
            // The first space-separated token gets a trailing "*". Because "*" adds one character,
            // the substring also skips the space after the token; for example, "ABC 100 C" gives
            // name "ABC*" (length 4) and description "100 C".
            String name = element.getName().split(" ")[0] + "*";
            String description = element.getName().substring(name.length()).trim();
            holder.getTextView(R.id.securityName).setText(name);
            holder.getTextView(R.id.securityDescription).setText(description);

        } else {
            holder.getTextView(R.id.securityName).setText(element.getName());
            holder.getTextView(R.id.securityDescription).setText(element.getDescription());
        }
        // A null flag means position status is unknown. Setting it to false before the request
        // keeps later binds of the same element from requesting again, and the marker stays hidden
        // until data arrives.
        if(element.getHasPosition()==null) {
            element.setHasPosition(false);
            DataManager.getInstance().getmPositionData().requestPositionFor(element);
        }
        holder.getView(R.id.positionMarker).setVisibility(element.getHasPosition()?View.VISIBLE:View.GONE);
        // A null order flag is treated as no order, so the marker is hidden.
        holder.getView(R.id.orderMarker).setVisibility(element.getHasOrder()!=null&&element.getHasOrder()?View.VISIBLE:View.GONE);




    }


    @Override
    protected int defineCellHeightResId() {
        return R.dimen.commonRowHeight;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.fixedColumnWidth;
    }

    @Override
    protected int defineId() {
        return 26;
    }
}
