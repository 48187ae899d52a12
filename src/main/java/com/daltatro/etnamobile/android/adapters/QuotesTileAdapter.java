/*
 * Binds watch-list securities into quote tiles. Each tile shows a name and description, the last
 * price, the percent change with change colouring, a small chart, and position and order markers.
 * When a quote or the position flag is missing, binding asks DataManager to request it and draws
 * placeholders until a later bind has the data. A tap sends the security to the DataProcessor for
 * details. A swipe-dismiss removes the security from the watch list only while modification is
 * allowed. The externally set exchange state is handed to each chart refresh.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.UpdateChartRunnable;
import com.daltatro.etnamobile.android.adapters.helper.ItemTouchHelperAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

import org.stockchart.StockChartView;

public class QuotesTileAdapter extends LayoutElementAdapter<WatchListSecurity> implements
  ItemTouchHelperAdapter {

  /**
   * Receives SECURITY_DETAILS when a tile is tapped and SECURITY_REMOVE_FROM_WATCHLIST when a tile
   * is dismissed.
   */
  private DataProcessor<Security> mSymbolDataProcessor;
  /**
   * False from construction, so swipes do nothing until a caller turns modification on.
   */
  private boolean modificationAllowed;
  /**
   * Read only when a chart refresh is posted. Changing it does not redraw tiles that are already
   * bound.
   */
  private ExchangeState currentExchangeState = ExchangeState.undefined;

  public QuotesTileAdapter(Context context, List<WatchListSecurity> dataList,
    DataProcessor<Security> processor) {
    super(context, dataList, false);

    mSymbolDataProcessor = processor;
    modificationAllowed = false;
  }

  @Override
  protected LayoutElementAdapter<WatchListSecurity>.LayoutViewHolderEx createViewHolder(
    ViewGroup parent) {

    // The anonymous holder tints the tile with the theme's danger colour while it is selected by
    // the touch helper. On release, setBackgroundResource(0) drops that tint again.
    LayoutElementAdapter.LayoutViewHolderEx holder =
      new LayoutElementAdapter<WatchListSecurity>.LayoutViewHolderEx(parent, R.layout.symbol_quote_tile,
        R.id.symbolName, R.id.symbolDescription, R.id.positionMarker, R.id.orderMarker, R.id.quoteLast,
        R.id.quoteChg, R.id.chart, R.id.noData) {
        @Override
        public void onItemSelected() {
          super.onItemSelected();
          itemView.setBackgroundColor(getColorById(R.attr.colorDanger));
        }

        @Override
        public void onItemClear() {
          super.onItemClear();
          itemView.setBackgroundResource(0);
        }
      };
    return holder;
  }

  @Override
  public void onBind(LayoutElementAdapter<WatchListSecurity>.LayoutViewHolderEx holder,
    WatchListSecurity symbol) {

    // A recycled holder may still carry the id of the security it showed before. A mismatch here
    // forces the chart below to redraw.
    boolean symbolHasChanged = !(holder.getContentID() == symbol.getId());
    holder.setContentID(symbol.getId());

    // An option's name is split at its first space, and the first token plus "*" becomes the
    // title. For "XYZ 150 C" the title is "XYZ*" (4 chars), and substring(4) gives "150 C" as the
    // description.
    if (EtnaSecurityType.Option.equals(symbol.getSecurityType())) {
      String name = symbol.getName().split(" ")[0] + "*";
      String description = symbol.getName().substring(name.length()).trim();

      holder.getTextView(R.id.symbolName).setText(name);
      holder.getTextView(R.id.symbolDescription).setText(description);

    } else {
      holder.getTextView(R.id.symbolName).setText(symbol.getName());
      holder.getTextView(R.id.symbolDescription).setText(symbol.getDescription());
    }

    Quote quote = symbol.getQuote();
    // With no quote yet, the tile still renders: price and change are formatted from null, and
    // both behaviours stay NEUTRAL.
    if (quote == null) {

      // Instruct the Server to send this quote
      DataManager.getInstance().getmQuoteData().requestQuoteFor(symbol);
    }

    int decimals = Quote.getPrecisionFor(quote);

    Double last = quote != null ? quote.getLast() : null;
    Double chgPct = quote != null ? quote.getChangePc() : null;

    FieldBehavior lastChgValue = quote != null ? quote.getLastChangeValue() : FieldBehavior.NEUTRAL;
    FieldBehavior pctChgValue = quote != null ? quote.getChangePcChangeValue() : FieldBehavior.NEUTRAL;

    // The last price keeps the neutral colour and gets its change behaviour as a separate
    // argument. The percent change instead takes its colour directly from its behaviour.
    setupField(holder.getTextView(R.id.quoteLast), FieldFormatUtil.getNumberFormatted(context, last,
      decimals), FieldBehavior.NEUTRAL.getColorId(), lastChgValue);

    setupField(holder.getTextView(R.id.quoteChg), FieldFormatUtil.getPercentsFormatted(context, chgPct,
      symbol), pctChgValue.getColorId());

    // Do not refresh the chart if no data changing is detected
    if (symbolHasChanged || !symbol.isChartValid()) {

      // The redraw is posted to the chart view's queue rather than run inline. Marking the chart
      // valid makes later binds of the same symbol skip the redraw until the flag is cleared
      // elsewhere.
      StockChartView chart = (StockChartView) holder.getView(R.id.chart);
      chart.post(new UpdateChartRunnable(chart, holder.getView(R.id.noData), symbol, currentExchangeState));
      symbol.setChartValid(true);
    }

    // The listener is replaced on every bind so that it captures the security now shown, not the
    // one a recycled holder displayed earlier.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mSymbolDataProcessor.processData(Op.SECURITY_DETAILS, symbol);
      }
    });

    // Null means the position is unknown. Setting it to false first hides the marker and ensures
    // the position request is sent only once, since later binds see a non-null value.
    if (symbol.getHasPosition() == null) {
      symbol.setHasPosition(false);

      // Request position data to determine whether this symbol has a position
      DataManager.getInstance().getmPositionData().requestPositionFor(symbol);
    }
    holder.getView(R.id.positionMarker).setVisibility(symbol.getHasPosition() ? View.VISIBLE : View.GONE);

    // A null order flag is treated as no order, and unlike the position flag it triggers no
    // request.
    holder.getView(R.id.orderMarker).setVisibility(
      (symbol.getHasOrder() != null && symbol.getHasOrder()) ? View.VISIBLE : View.GONE);
  }

  /**
   * The item is reported to the processor before it leaves the list, because getDataItem(position)
   * must still find it there. When modification is off, the list and its notifications stay
   * untouched.
   */
  @Override
  public void onItemDismiss(int position) {
    if (modificationAllowed) {
      mSymbolDataProcessor.processData(Op.SECURITY_REMOVE_FROM_WATCHLIST, getDataItem(position));
      getDataList().remove(position);
      notifyItemRemoved(position);
    }
  }

  public boolean isModificationAllowed() {
    return modificationAllowed;
  }

  public void setModificationAllowed(boolean modificationAllowed) {
    this.modificationAllowed = modificationAllowed;
  }

  /**
   * Moves are ignored, so the data list order is never changed by dragging.
   */
  @Override
  public void onItemMove(int fromPosition, int toPosition) {

  }

  /**
   * Only charts posted after this call see the new state. No rebind is triggered.
   */
  public void setCurrentExchangeState(ExchangeState currentExchangeState) {
    this.currentExchangeState = currentExchangeState;
  }

  public ExchangeState getCurrentExchangeState() {
    return currentExchangeState;
  }
}
