/*
 * Shows the securities of the current watchlist as either a fixed-header table or a grid of tiles,
 * and keeps each row up to date from server responses. A menu toggles the layout, opens the
 * watchlist picker, or opens the column editor, and results come back through onActivityResult.
 * onMessageOk finds the affected rows in the adapter's list and updates their quote, chart,
 * position flag or order flag. QuoteMasterAdapter routes each call to the table or the tile
 * adapter, depending on the current mode. That mode must be set through init before any data call,
 * and the choice is saved in user defaults.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteScreenEditorActivity;
import com.daltatro.etnamobile.android.adapters.BaseTFHAdapter;
import com.daltatro.etnamobile.android.adapters.QuotesTableAdapter;
import com.daltatro.etnamobile.android.adapters.QuotesTileAdapter;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequestExt;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.WatchListSecuritySortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangePercentSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSortableField;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.utils.IntentCodes;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.views.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuotesFragmentEx  extends BaseWatchlistContentManagementFragment {
	
	public static final String TAG = "watchlistFragment";
	
	public QuotesFragmentEx() {
		// These are the response types handed to the base class; onMessageOk below switches over
		// them.
		super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.VIEW_CHART, ResponseType.CANDLE_ADDED, ResponseType.INVALIDATE_DAY_CHART,
				ResponseType.GET_POSITIONS, ResponseType.POSITION_UPDATE, ResponseType.ORDER_TAB_UPDATE_INTERNAL, ResponseType.ORDER_UPDATE,
				ResponseType.CURRENT_EXCHANGE_STATE, ResponseType.CURRENT_EXCHANGE_STATE_CHANGED));
	}

	/**
	 * Only inflates the layout; the adapter is built in onActivityCreated, once getView() can be
	 * searched for its children.
	 */
	@Override
    public View onCreateView(@NotNull LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		final View rootView = inflater.inflate(R.layout.quotes_list_ex, container, false);
		return rootView;
    }
	
	public QuoteMasterAdapter adapter;
	private TextView emptyMessageView;
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emptyMessageView = (TextView)getView().findViewById(R.id.emptyWLLabel);
		// The adapter must exist before initMenu, updateView or any message handler uses it; each
		// of them reads the adapter field directly.
		adapter = new QuoteMasterAdapter(getContext(), getView(), dataProcessor);
		// Restores the last saved layout mode; init also writes that mode back to user defaults
		// and sets which menu toggle is visible.
		adapter.init(getContext(), ((BaseToolbarActivity)getActivity()).getToolbar(), AccountInfoStoreManager.getUserDefaultsEx().getQuoteMasterAdapterMode());
	}


	/**
	 * Inflates all four menus onto one toolbar; init then hides whichever view toggle matches the
	 * current mode, so only the other one shows.
	 */
	@Override
    public void initMenu(final Toolbar toolbar) {	
    	toolbar.inflateMenu(R.menu.watchlist_menu);
        toolbar.inflateMenu(R.menu.quotes_table_view_menu);
        toolbar.inflateMenu(R.menu.quotes_tile_view_menu);
        toolbar.inflateMenu(R.menu.edit_quotes_menu);
        // initMenu can run before onActivityCreated has built the adapter; when it runs later, the
        // new toolbar still needs its toggle visibility set.
        if (adapter != null) {
        	adapter.init(getContext(), toolbar, adapter.mode);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
            	Intent intent;
                // The picker and editor cases return true as handled, while the two layout toggles
                // break out and fall to the final return false.
                switch (item.getItemId()) {
	                case R.id.WatchlistButton:
	                	// This request code is matched in onActivityResult to switch to the watchlist
	                	// chosen there.
	                	intent = new Intent(getActivity(), DetailsActivity.class).putExtra("fragmentClassData", WatchlistsFragment.class);
	                    startActivityForResult(intent, IntentCodes.SELECT_WATCHLIST_REQUEST_CODE);
	                    return true;
	                	
	                case R.id.editQuotesBtn:
	                	if (currentWatchList != null) {
	                		// The sort listeners are taken off before the model is put into the
	                		// Intent; the cancel branch in onActivityResult gives them back
	                		// through updateModel.
	                		adapter.getTableModel().removeModelSortListeners();				
							intent = new Intent(getActivity(), QuoteScreenEditorActivity.class)
								.putExtra("TFH_MODEL_DATA", adapter.getTableModel())
								.putExtra("selectedWatchlistId", currentWatchList.getId());
							// This request code returns the edited column model under
							// TFH_MODEL_DATA_UPDATED.
							startActivityForResult(intent, IntentCodes.EDIT_QUOTES_SCREEN);				
	                	}
	                	return true;
	                	
	                case R.id.quotesPanelViewBtn:
	                	// init switches which view is visible, and updateView then fills the newly
	                	// shown adapter from the current watchlist.
	                	adapter.init(getContext(), toolbar, QuoteMasterAdapter.Mode.TILE_MODE);
	                	updateView();
	                	break;
	                case R.id.quotesTableViewBtn:
	                	adapter.init(getContext(), toolbar, QuoteMasterAdapter.Mode.TABLE_MODE);
	                	updateView();
	                	break;
                }
                return false;
            }
        });
        
        // Setting the title here covers a toolbar built after the watchlist was already chosen.
        updateCaption();
    }
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (requestCode == IntentCodes.SELECT_WATCHLIST_REQUEST_CODE) { 
			if (resultCode == Activity.RESULT_OK) { 
				// A missing extra gives -1, which is passed to getWatchListById unchanged.
				long watchlistId = data.getLongExtra("selectedWatchlistId", -1);
				WatchList selwatchlist = DataManager.getInstance().getmWatchlistData().getWatchListById(watchlistId);
				setupCurrentWatchlist(selwatchlist);				
				DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(getContext());
				data.removeExtra("selectedWatchlistId");				
			}
		} else if (requestCode == IntentCodes.EDIT_QUOTES_SCREEN) {
			if (resultCode == Activity.RESULT_OK) {
				// The edited model replaces the table model; the tile sort model is left as it
				// was.
				QuoteTableModel m =(QuoteTableModel)data.getSerializableExtra("TFH_MODEL_DATA_UPDATED");				
				
				adapter.updateModel(m);
				
				long watchlistId = data.getLongExtra("selectedWatchlistId", -1);
				WatchList selwatchlist = DataManager.getInstance().getmWatchlistData().getWatchListById(watchlistId);
				setupCurrentWatchlist(selwatchlist);				
				DataManager.getInstance().getmWatchlistData().requestCurrentWatchList(getContext());
				data.removeExtra("selectedWatchlistId");			
			} else {
				// A cancelled editor leaves the model as it was; this gives it its sort listener back.
				adapter.updateModel(adapter.getTableModel());
			}
		} 
		// Runs for every request code, so the base class also sees both handled codes.
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	@Override
    public void onMessageOk(final Response response) {
        super.onMessageOk(response);
        
        switch (response.getResponseType()) {
			// Only the first row equal to the quote's security is updated, since the loop stops at
			// the first match.
			case QUOTE_UPDATE:
				final Quote updatedQuote = (Quote)response.getResult();
				for (int i = 0; i < adapter.getDataList().size(); i++) {
					final WatchListSecurity data = adapter.getDataList().get(i);
					if (data.equals(updatedQuote.getSecurity())) {
						data.setQuote(updatedQuote);
						adapter.notifyItemChanged(i, response.getResponseType());
						break;
					}
				}
			break;
			
			case VIEW_CHART:
			case CANDLE_ADDED:
				final ChartDataResponse chartResp = (ChartDataResponse)response;
				final ChartDataRequest chartReq = (ChartDataRequest)((ChartDataMessage)chartResp.getMessage()).getData();
				// Only extended chart requests belong to watchlist tiles; plain chart requests are
				// ignored here.
				if (chartReq instanceof ChartDataRequestExt) {
					String securityKey = chartReq.getSecurityKey();
					for (int i = 0; i < adapter.getDataList().size(); i++) {
						WatchListSecurity data = adapter.getDataList().get(i);
						// An option row is matched by its underlying symbol, so one chart reply
						// updates the stock row and every option row on that underlying; the loop
						// does not stop at the first match.
						if ((EtnaSecurityType.Option.equals(data.getSecurityType()) ? data.getUnderlyingSecuritySymbol() : data.getSymbol()).equals(securityKey)) {
							data.setChartDataList((List)chartResp.getResult());
							adapter.notifyItemChanged(i, response.getResponseType());
						}
					}
				}
				break;
				
			case CURRENT_EXCHANGE_STATE:
			case CURRENT_EXCHANGE_STATE_CHANGED:
				// There is no break, so the new exchange state also falls through to invalidate
				// the charts.
				adapter.updateExchangeState((ExchangeState)response.getResult());
				
			case INVALIDATE_DAY_CHART:
				invalidateWatchlistCharts();	
				break;
				
			case GET_POSITIONS:
				final List<Position> positions = (List<Position>)response.getResult(); 
				for (int i = 0; i < adapter.getDataList().size(); i++) {
					final WatchListSecurity data = adapter.getDataList().get(i);						
					// A non-empty position list resets each row's flag to null and an empty one
					// sets it to false; a true value comes only from POSITION_UPDATE. Every row is
					// redrawn either way.
					data.setHasPosition(!positions.isEmpty() ? null : false);
					adapter.notifyItemChanged(i, response.getResponseType());
				}
				break;
				
			case POSITION_UPDATE:
				final Position position = (Position)response.getResult();
				for (int i = 0; i < adapter.getDataList().size(); i++) {
					final WatchListSecurity data = adapter.getDataList().get(i);
					// Only the first matching row is handled, and it is redrawn only when its flag
					// differs from the value it had before.
					if (position.getSecurity().equals(data)) {
						Boolean hasPosition = data.getHasPosition();
						data.setHasPosition(position.isActionAvailable());
						if (hasPosition != data.getHasPosition()) {
							adapter.notifyItemChanged(i, response.getResponseType());
						}
						break;
					}
				}
				break;
				
			case ORDER_TAB_UPDATE_INTERNAL:
				final OrderTab tab = (OrderTab)response.getResult();
				// Only the ACTIVE tab is used; every row is reset to null and then set to true if
				// any order in the tab is for its security, so each row gets redrawn.
				if (tab.getType().equals(OrderTab.Type.ACTIVE)) {
					for (int i = 0; i < adapter.getDataList().size(); i++) {
						final WatchListSecurity data = adapter.getDataList().get(i);						
						data.setHasOrder(null);
						for (Order order : tab.getOrders()) {
							if (data.equals(order.getSecurity())) {
								data.setHasOrder(true);
								break;
							}
						}
						adapter.notifyItemChanged(i, response.getResponseType());
					}						
				}
				break;
				
			case ORDER_UPDATE:
				final Order order = (Order)response.getResult();
				for (int i = 0; i < adapter.getDataList().size(); i++) {
					final WatchListSecurity data = adapter.getDataList().get(i);
					// This works like POSITION_UPDATE: the first matching row gets the order's
					// availability and is redrawn only when that flag changes.
					if (order.getSecurity().equals(data)) {
						Boolean hasOrder = data.getHasOrder();
						data.setHasOrder(order.isActionAvailable());
						if (hasOrder != data.getHasOrder()) {
							adapter.notifyItemChanged(i, response.getResponseType());
						}
						break;
					}
				}
				break;
				
            default:
            	break;
        }
    }
	
	/**
	 * Returning true marks the error as handled so the base class does not process it; all other
	 * types go to the base class.
	 */
	@Override
    public boolean onMessageError(final Response response) {
		// errors for these response types are silently consumed
        switch (response.getResponseType()) {
        	case VIEW_CHART:
        	case GET_POSITIONS:
            case POSITION_UPDATE:
            case ORDER_TAB_UPDATE_INTERNAL:
            case ORDER_UPDATE:
            case DELETE_WATCHLIST:
            case ADD_WATCHLIST:
            case RENAME_WATCHLIST:
                return true;
            default:
                return super.onMessageError(response);
        }
    }

	/**
	 * After the base class requests its data, this also asks for the exchange state, positions and
	 * active orders that feed the row flags and chart invalidation.
	 */
	@Override
	protected void onRequestDataAsync() {
		super.onRequestDataAsync();
		DataManager.getInstance().getmExchangeData().requestCurrentExchangeState();
		DataManager.getInstance().getmPositionData().requestPositions(); // populate own position flag for security
		DataManager.getInstance().getmOrderData().request(OrderTab.Type.ACTIVE); // populate own active order flag for security
	}

	@Override
	protected void onSubscribeToQuotesAsync() {
		// The base class may call this before onActivityCreated has built the adapter;
		// re-subscribing uses whichever rows the current mode's adapter holds.
		if (adapter != null) {
			DataManager.getInstance().getmWatchlistData().reSubscribeToQuotes(adapter.getDataList());
		}
	}	
	
	@Override
	protected void onUnsubscribeFromQuotesAsync() {
		DataManager.getInstance().getmWatchlistData().unsubscribeFromQuotes();
	}
	
	/**
	 * Drops cached chart data so the rows show no chart until new chart data arrives. Nothing
	 * happens until an exchange state other than undefined is known, and only rows that had chart
	 * data are redrawn, using the VIEW_CHART payload.
	 */
	private void invalidateWatchlistCharts() {
		Logger.printToLog("CHARTS", "invalidateWatchlistCharts: watchList=" + currentWatchList);
		if (adapter != null && adapter.hasExchangeState()) {
			for (int i = 0; i < adapter.getDataList().size(); i++) {
				final WatchListSecurity data = adapter.getDataList().get(i);
				if (data.getChartDataList() != null) {
					data.setChartDataList(null);
					adapter.notifyItemChanged(i, ResponseType.VIEW_CHART);
				}
			}		
		}
	}

	/**
	 * The order matters: updateView fills the adapter first, so the subscription reads this
	 * watchlist's rows from adapter.getDataList(), and then any leftover chart data is cleared.
	 */
	@Override
	protected void setupWatchlistContentAdapter(final WatchList wl,
			final boolean isModificationAllowed) {
		updateView();
		updateCaption();
		
		adapter.setModificationAllowed(isModificationAllowed);
        subscribeToQuotes();
        invalidateWatchlistCharts();
    }
	
	/**
	 * A null watchlist empties the list; otherwise the adapter gets the watchlist's security list.
	 */
	private void updateView() {
		if (currentWatchList != null) {
			adapter.update(currentWatchList.getSecurityList());
		} else {
			adapter.clearAndNotify();
		}
		
		// getString needs an attached fragment; the label reads "absent" when no watchlist is set
		// and "empty" when one is set, and it shows only when the list has no rows.
		if (isAdded()) {
			emptyMessageView.setText(getString(currentWatchList != null ? R.string.wlEmptyMessage : R.string.wlAbsentMessage));
			emptyMessageView.setVisibility(adapter.getDataList().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	
	private void updateCaption() {
		// The title changes only while this tab shows and a watchlist is set, so a hidden tab does
		// not overwrite the activity title.
		if (getActivity() != null && isFragmentTabShowing() && currentWatchList != null) {
			getActivity().setTitle(currentWatchList.getName().toUpperCase());
		}
	}
	
	/**
	 * Fronts two views over the same root: a TableFixHeaders with QuotesTableAdapter and a
	 * RecyclerView grid with QuotesTileAdapter. Each adapter keeps its own list, and the mode
	 * decides which adapter gets the data calls and which view is visible. mode is null until init
	 * runs, and a switch on a null enum throws NullPointerException, so init has to come first.
	 */
	public static class QuoteMasterAdapter {
		public enum Mode {TABLE_MODE, TILE_MODE};
		
		private Mode mode;
		
		private View dataListSection;
		private RecyclerView dataList;
		private LinearLayout sortSection;
		private TableFixHeaders dataTable;
	
		/**
		 * Receives tapped rows as SECURITY_DETAILS operations from both the table and the tiles.
		 */
		private DataProcessor<Security> dataProcessor;
		
		private QuotesTableAdapter tableAdapter;
		private QuoteTableModel tableModel;
		
		private QuotesTileAdapter tileAdapter;
		/**
		 * This model is only for sorting tiles: its three columns supply the sort buttons' header
		 * views and comparators, not table cells.
		 */
		private BaseTFHModel<WatchListSecurity> listModel;
		private ViewGroup sortSymbolBtn;
		private ViewGroup sortLastBtn;
		private ViewGroup sortChgPcBtn;
	
		/**
		 * Builds both views and both adapters, each starting with an empty list, and then sorts
		 * the tile model once. The layout must already contain dataTable and dataListSection with
		 * its sortSection and dataList, since these are looked up with no null checks.
		 */
		public QuoteMasterAdapter (Context context, View root, DataProcessor<Security> dataProcessor) {
			this.dataProcessor = dataProcessor;
			dataTable = (TableFixHeaders)root.findViewById(R.id.dataTable);
			tableModel = new QuoteTableModel(context);
			tableAdapter = new QuotesTableAdapter(context, tableModel, new ArrayList<WatchListSecurity>());
			dataTable.setAdapter(tableAdapter);
			dataTable.setRowClickListener(new TableFixHeaders.RowClickListener() {
				
				@Override
				public void onRowClick(int rowIndex) {
					// rowIndex is passed to tableAdapter.getItem unchanged, so the row clicked
					// maps to the table adapter's own list.
					QuoteMasterAdapter.this.dataProcessor.processData(Op.SECURITY_DETAILS, tableAdapter.getItem(rowIndex));
				}
			});
			
			dataListSection = root.findViewById(R.id.dataListSection);
			sortSection = (LinearLayout)dataListSection.findViewById(R.id.sortSection);
			dataList = (RecyclerView)dataListSection.findViewById(R.id.dataList);
			tileAdapter = new QuotesTileAdapter(context, new ArrayList<WatchListSecurity>(), dataProcessor);
			dataList.setAdapter(tileAdapter);
			// The number of columns in the grid comes from the tilesItRow integer resource.
			dataList.setLayoutManager(new GridLayoutManager(context, context.getResources().getInteger(R.integer.tilesItRow)));
			((SimpleItemAnimator) dataList.getItemAnimator()).setSupportsChangeAnimations(false);
			
			listModel = new BaseTFHModel<WatchListSecurity>(context){

				@Override
				public int getInitialSettingsStringRes() {
					// With 0 for the settings string and a null settings key, and saved settings
					// returned unchanged, this model has no stored column settings.
					return 0;
				}

				@Override
				protected BaseTFHColumn<WatchListSecurity> defineFixedColumn() {
					return new SecuritySortableCol(true);
				}

				@Override
				protected List<BaseTFHColumn<WatchListSecurity>> defineScrollingColumns() {
					List<BaseTFHColumn<WatchListSecurity>> dataColPool = new ArrayList<BaseTFHColumn<WatchListSecurity>>();
					dataColPool.add(new LastSortableCol(true));
					dataColPool.add(new ChangePcSortableCol(true));							
					return dataColPool;
				}

				@Override
				protected List<BaseTFHColumn<WatchListSecurity>> applySavedColumnSettings(
						List<BaseTFHColumn<WatchListSecurity>> modelColumns) {
					return modelColumns;
				}

				@Override
				protected String getColumnSettingsKey() {
					return null;
				}
			};
			
			sortSymbolBtn = (ViewGroup)sortSection.findViewById(R.id.sortSymbolBtn);
			sortLastBtn = (ViewGroup)sortSection.findViewById(R.id.sortLastBtn);
			sortChgPcBtn = (ViewGroup)sortSection.findViewById(R.id.sortChgPcBtn);
			
			listModel.setUpModelSorting(new BaseTFHAdapter.TableSortListener<WatchListSecurity>() {

				@Override
				public void onPerformTableSort(Comparator<WatchListSecurity> comparator) {
					// After the tiles are re-sorted, each of the three buttons gets a new header
					// view so its sort state shows. Indexes 0 and 1 depend on the order of
					// defineScrollingColumns: Last first, then change percent.
					tileAdapter.sortWith(comparator);
						
					replace(sortSymbolBtn, listModel.getFixedColumn().getHeaderView(null, sortSymbolBtn));
					replace(sortLastBtn, listModel.getScrollingColumns().get(0).getHeaderView(null, sortLastBtn));
					replace(sortChgPcBtn, listModel.getScrollingColumns().get(1).getHeaderView(null, sortChgPcBtn));
				}
			});
			
			// Runs after the listener is set, so the first sort also draws the three sort headers.
			listModel.performSortFirstAvailableColumn();
		}

		/**
		 * The old views are cleared first, so each button holds exactly one header view.
		 */
		private void replace(ViewGroup group, View view) {
			group.removeAllViews();
			group.addView(view);
		}
		
		/**
		 * Saves the mode as the user default, hides the toggle for the current mode, shows the
		 * other one, and swaps which view is visible. findItem returns null when the menus are not
		 * inflated on this toolbar, and the empty catch stops that from blocking the visibility
		 * switch.
		 */
		public void init(Context context, Toolbar toolbar, Mode mode) {
			this.mode = mode;
			AccountInfoStoreManager.getUserDefaultsEx().setQuoteMasterAdapterMode(mode);
			AccountInfoStoreManager.saveUserDefaults(context, AccountInfoStoreManager.getUserDefaultsEx());
			
			switch (mode) {
				case TABLE_MODE:
					try {
						toolbar.getMenu().findItem(R.id.quotesTableViewBtn).setVisible(false);
						toolbar.getMenu().findItem(R.id.quotesPanelViewBtn).setVisible(true);
					} catch (Exception e) {}
					dataTable.setVisibility(View.VISIBLE);
					dataListSection.setVisibility(View.GONE);
					break;
				case TILE_MODE:
					try {
						toolbar.getMenu().findItem(R.id.quotesTableViewBtn).setVisible(true);
						toolbar.getMenu().findItem(R.id.quotesPanelViewBtn).setVisible(false);
					} catch (Exception e) {}
					dataTable.setVisibility(View.GONE);
					dataListSection.setVisibility(View.VISIBLE);
					break;
			}
		}
		
		public List<WatchListSecurity> getDataList() {
			// The list is the live list of the visible adapter, and callers change its items in
			// place before they call notifyItemChanged.
			switch (mode) {
				case TABLE_MODE:
					return tableAdapter.getDataList();
				case TILE_MODE:
					return tileAdapter.getDataList();
				default:
					return null;
			}
		}

		/**
		 * Only the table adapter gets the response type as a payload; the tile adapter is told
		 * just which position changed.
		 */
		public void notifyItemChanged(int position, ResponseType responseType) {
			switch (mode) {
			case TABLE_MODE:
				tableAdapter.notifyItemChanged(position, responseType);
				break;
			case TILE_MODE:
				tileAdapter.notifyItemChanged(position);
				break;
			default:
				break;
		}
		}

		public void clearAndNotify() {
			switch (mode) {
			case TABLE_MODE:
				tableAdapter.clearAndNotify();
				break;
			case TILE_MODE:
				tileAdapter.clearAndNotify();
				break;
			default:
				break;
		}
		}

		public void update(List<WatchListSecurity> securityList) {
			switch (mode) {
			case TABLE_MODE:
				tableAdapter.update(securityList);
				break;
			case TILE_MODE:
				tileAdapter.update(securityList);
				break;
			default:
				break;
		}
		}

		/**
		 * Only the table side changes; getTableModel then returns the new model.
		 */
		public void updateModel(QuoteTableModel model) {
			tableModel = model;
			tableAdapter.updateModel(model);
		}

		public void setModificationAllowed(boolean isModificationAllowed) {
		}
		
		/**
		 * This column exists to provide a header layout and the Last sort field; its cell hooks
		 * return 0, empty values, or do nothing.
		 */
		class LastSortableCol extends BaseSortableTFHColumn<WatchListSecurity, Double>{

			LastSortableCol(boolean selected) {
				super(selected);
			}

			@Override
			protected int defineHeaderLayoutResId() {
				return R.layout.quote_tiles_sort_column_header_middle;
			}

			@Override
			protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
				List<SortableField<WatchListSecurity, Double>> res = new ArrayList<SortableField<WatchListSecurity, Double>>();
				res.add(new LastSortableField());
				return res;
			}

			@Override
			protected Collection<ResponseType> defineResponseTypes() {
				return Collections.emptyList();
			}

			@Override
			protected int[] defineCellViewIDs() {
				return new int[]{};
			}

			@Override
			protected int defineCellHeightResId() {
				return 0;
			}

			@Override
			protected int defineCellLayoutResId() {
				return 0;
			}

			@Override
			protected int defineColumnWidthResId() {
				return 0;
			}

			@Override
			protected int defineId() {
				return 0;
			}

			@Override
			protected void onBindCell(CellViewHolder holder, WatchListSecurity value) {
			}
		}
		
		/**
		 * Mirrors LastSortableCol but sorts by change percent and uses the right-aligned header
		 * layout.
		 */
		class ChangePcSortableCol extends BaseSortableTFHColumn<WatchListSecurity, Double>{

			ChangePcSortableCol(boolean selected) {
				super(selected);
			}

			@Override
			protected int defineHeaderLayoutResId() {
				return R.layout.quote_tiles_sort_column_header_right;
			}

			@Override
			protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
				List<SortableField<WatchListSecurity, Double>> res = new ArrayList<SortableField<WatchListSecurity, Double>>();
				res.add(new ChangePercentSortableField());
				return res;
			}

			@Override
			protected Collection<ResponseType> defineResponseTypes() {
				return Collections.emptyList();
			}

			@Override
			protected int[] defineCellViewIDs() {
				return new int[]{};
			}

			@Override
			protected int defineCellHeightResId() {
				return 0;
			}

			@Override
			protected int defineCellLayoutResId() {
				return 0;
			}

			@Override
			protected int defineColumnWidthResId() {
				return 0;
			}

			@Override
			protected int defineId() {
				return 0;
			}

			@Override
			protected void onBindCell(CellViewHolder holder, WatchListSecurity value) {
			}
		}
		
		/**
		 * Reuses the watchlist security column's sorting and swaps in the left-aligned tile header
		 * layout.
		 */
		class SecuritySortableCol extends WatchListSecuritySortableColumn{

			public SecuritySortableCol(boolean selected) {
				super(selected);
			}

			@Override
			protected int defineHeaderLayoutResId() {
				return R.layout.quote_tiles_sort_column_header_left;
			}
		}

		public QuoteTableModel getTableModel() {
			return tableModel;
		}

		/**
		 * Both adapters get the state, so switching mode later keeps it.
		 */
		public void updateExchangeState(ExchangeState currentExchangeState) {
			tileAdapter.setCurrentExchangeState(currentExchangeState);
			tableAdapter.setCurrentExchangeState(currentExchangeState);
		}
		
		/**
		 * Reads the state from the adapter for the current mode; since updateExchangeState sets
		 * both, either adapter gives the same answer after a state has been set.
		 */
		public boolean hasExchangeState() {
			switch (mode) {
				case TABLE_MODE:
					return tableAdapter.getCurrentExchangeState() != ExchangeState.undefined;
				case TILE_MODE:
					return tileAdapter.getCurrentExchangeState() != ExchangeState.undefined;
			}
			return false;
		}
	}
}
