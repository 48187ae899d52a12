/*
 * Column layout of the positions table, shared by the table adapter and the P/L footer. It defines
 * a fixed position column and an ordered list of scrolling columns for P/L, market value, cost
 * basis and quote figures. A Mark column is appended only when the application configuration
 * enables it. The base model uses the stored settings key and the initial settings string to
 * persist and seed the user's column choices.
 */
package com.daltatro.etnamobile.android.fragment.position;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.fragment.position.columns.AskSortableColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.BidSortableColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.ChangePercentColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.CostBasisColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.DayPLColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.LastSortableColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.MarkSortableColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.MarketValueColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.OpenPLColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.OpenPLPercentColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.PositionFixedSortableColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.RealizedPLColumn;
import com.daltatro.etnamobile.android.fragment.position.columns.TotalPlColumn;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

public class PositionTableModel extends BaseTFHModel<Position> {

    public PositionTableModel(Context context) {
        super(context);
    }

    @Override
    protected BaseTFHColumn<Position> defineFixedColumn() {
        log("defineFixedColumn");
        // The position column stays fixed while the other columns scroll horizontally.
        return new PositionFixedSortableColumn(true);
    }

    @Override
    protected List<BaseTFHColumn<Position>> defineScrollingColumns() {
        log("defineScrollingColumns");
        // The order matters: the footer builds and binds its cells by index into this list. The
        // first eight columns are constructed with true and the rest with false.
        List<BaseTFHColumn<Position>> columns = new ArrayList<>();

        columns.add(new OpenPLColumn(true));
        columns.add(new OpenPLPercentColumn(true));
        columns.add(new DayPLColumn(true));
        columns.add(new MarketValueColumn(true));
        columns.add(new RealizedPLColumn(true));
        columns.add(new CostBasisColumn(true));
        columns.add(new LastSortableColumn(true));
        columns.add(new ChangePercentColumn(true));

        columns.add(new BidSortableColumn(false));
        columns.add(new AskSortableColumn(false));
        columns.add(new TotalPlColumn(false));
        // Mark is optional, so the column count is 11 or 12 depending on configuration.
        if (DataManager.getInstance().getApplicationConfigurator().isEnableMark())
            columns.add(new MarkSortableColumn(false));

        return columns;
    }

    @Override
    protected String getColumnSettingsKey() {
        // The key comes from AccountInfoStoreManager and is used by the base model to store the
        // column settings.
        return AccountInfoStoreManager.getPOSITION_COLUMNS_SETTINGS();
    }

    @Override
    public int getInitialSettingsStringRes() {
        return R.string.initialPositionColumnSettings;
    }
}
