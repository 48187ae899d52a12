/*
 * Feeds watch-list securities to a table view through the base adapter. It also records the
 * current exchange state and passes each new value on to the table model.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteTableModel;

import java.util.List;

public class QuotesTableAdapter extends BaseTFHAdapter<WatchListSecurity> {

  private ExchangeState currentExchangeState = ExchangeState.undefined;

  public QuotesTableAdapter(Context context, QuoteTableModel tableModel, List<WatchListSecurity> data) {
    super(context, tableModel, data);
    log("new QuotesTableAdapter");
  }

  public ExchangeState getCurrentExchangeState() {
    return currentExchangeState;
  }

  /**
   * Stores the state and pushes it to the table model. The cast works because the constructor
   * hands a QuoteTableModel to the base class as tableModel.
   */
  public void setCurrentExchangeState(ExchangeState currentExchangeState) {
    this.currentExchangeState = currentExchangeState;
    ((QuoteTableModel)tableModel).updateCurrentExchangeState(this.currentExchangeState);
  }
}
