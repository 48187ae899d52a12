/*
 * Shows the user's orders in a list filtered by a radio group of tabs (active, all, filled,
 * cancelled), loads further pages as the list is scrolled, and lets the user open an order's
 * details or cancel all active orders. Data comes in through the base class's response callbacks.
 * onRequestDataAsync asks the order data for all four tab types, and ORDER_TAB_UPDATE_INTERNAL
 * responses for the checked tab replace selectedOrderTab. updateOrderList then copies, sorts and
 * pushes those orders to the adapter. The shared loading flag blocks duplicate page requests and
 * drives the empty-list message, while cancelOrderResponseWaiting tracks a cancel-all until every
 * CANCEL_ORDER reply has arrived.
 */
package com.daltatro.etnamobile.android.fragment.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OrdersFragment extends BaseSearchableFragment implements DataProcessor<Order>{

	public static final String TAG = "ordersFragment";
	/**
	 * Created in onActivityCreated, so setLoading, getLayoutManager and the response handlers that
	 * touch views need that callback to have run first.
	 */
	private ScreenViewHolder vh;
	/**
	 * Ids whose cancel request was sent and whose CANCEL_ORDER reply is still due. It is null when
	 * no cancel-all is pending, and onMessageOk then ignores CANCEL_ORDER replies.
	 */
	private Set<Long> cancelOrderResponseWaiting;
	private Comparator<Order> orderComparator;
	/**
	 * Set true by the tab and scroll listeners. It is cleared by updateOrderList, or by a
	 * connection or server error in onMessageError.
	 */
	private boolean loading;

	public OrdersFragment() {
		// The base class is given these five response types. onMessageOk has cases for four of
		// them; GET_ORDERS_PAGE gets only the base handling.
		super(Arrays.asList(ResponseType.ORDER_UPDATE, ResponseType.GET_ORDERS_PAGE,
				ResponseType.CANCEL_ORDER, ResponseType.ORDER_TAB_UPDATE_INTERNAL, ResponseType.QUOTE_UPDATE));
	}

	/**
	 * Holds the views found once in the orders_list layout.
	 */
	public class ScreenViewHolder {

		private RecyclerView ordersListView;
		private CheckBox checkBox;
		private RadioGroup orderStatusGroup;
		private TextView emptyMessageView;


		public ScreenViewHolder(View view) {
			ordersListView = (RecyclerView) view.findViewById(R.id.dataList);
			checkBox = (CheckBox) view.findViewById(R.id.switchLegs);
			orderStatusGroup = (RadioGroup) view.findViewById(R.id.filterOrderGroup);
			emptyMessageView = (TextView) view.findViewById(R.id.emptyOrdersLabel);
		}
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.orders_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every updateOrderList sorts with this comparator, so the displayed order is fixed here.
		orderComparator = new Order.TransactionDateComparator();
		vh = new ScreenViewHolder(getView());
		// The adapter starts empty and is filled only by updateOrderList.
		mOrderArrayAdapter = new OrdersLayoutAdapter(getActivity(), new ArrayList<Order>(), this);
		initRecyclerView(vh.ordersListView, mOrderArrayAdapter);

		vh.ordersListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Load the next page once the end of the list is reached
				if (getLastVisibleItemPosition() >= mOrderArrayAdapter.getDataList().size() - 1) {
					// The isEmpty check matters because an empty list gives size - 1 = -1. A last
					// visible position of -1 would then pass the test above and request a page for
					// nothing.
					if(selectedOrderTab != null && selectedOrderTab.isMoreOrdersAvailable() && !loading && !mOrderArrayAdapter.isEmpty()) {
						setLoading(true);
						DataManager.getInstance().getmOrderData().requestNextPageFor(selectedOrderTab.getType());
					}
				}
			}
		});

		// The listener is attached only after this line, so checking Active at start-up neither
		// logs an event nor requests data.
		vh.orderStatusGroup.check(R.id.ActiveOrdersButton);

		vh.orderStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				FlurryAgent.logEvent(getFlurryLogStrByCheckedButton(checkedId));
				// Clearing first, then setting loading, hides the old tab's rows and keeps the
				// empty message hidden until the new tab's data arrives.
				mOrderArrayAdapter.clearAndNotify();
				setLoading(true);
				requestData();
			}
		});

		vh.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox state is not read here; a click only rebuilds the list from
				// selectedOrderTab.
				updateOrderList();
			}
		});
	}

	/**
	 * A linear manager gives its own last visible position. A staggered grid reports one per span
	 * and the largest is used; spans reporting [7, 9] give 9. Any other manager type throws.
	 */
	private int getLastVisibleItemPosition() {
		Class<?> cls = getLayoutManager().getClass();
		// isAssignableFrom also matches the class itself and its subclasses.
		if (cls == LinearLayoutManager.class || LinearLayoutManager.class.isAssignableFrom(cls)) {
			return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
		} else if (cls == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom(cls)) {
			int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) getLayoutManager()).findLastVisibleItemPositions(null);
			List<Integer> iList = new ArrayList<>();
			for (int i : lastVisibleItemPositions) {
				iList.add(i);
			}
			return Collections.max(iList);
		} else {
			throw new RuntimeException("Unknown LayoutManager class: " + cls.toString());
		}
	}

	private RecyclerView.LayoutManager getLayoutManager() {
		return vh.ordersListView.getLayoutManager();
	}

	@Override
	protected boolean showAccountID() {
		return true;
	}

	@Override
	public void processData(Op op, Order position) {
		switch (op) {

			case ORDER_DETAILS: {
				startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
						.putExtra("fragmentClassData", DetailsFragment.class)
						.putExtra("orderPositionDetails", position));
				break;
			}
			case ORDER_CANCEL: {
				startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
						.putExtra("fragmentClassData", DetailsFragment.class)
						.putExtra("orderPositionDetails", position)
						.putExtra("orderAction", op));
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public boolean onMessageError(Response response) {
		TraderException te = TraderException.getById(response.getExceptionCode());

		// Only these two errors clear loading, which lets the scroll listener ask for a page
		// again. Other errors leave loading as it was.
		if (te == TraderException.NO_CONNECTION || te == TraderException.INTERNAL_SERVER_ERROR) {
			setLoading(false);
		}

		return super.onMessageError(response);
	}

	@Override
	public void onMessageOk(Response response) {
		super.onMessageOk(response);
		switch (response.getResponseType()) {
			case ORDER_UPDATE: {
				updateOrderList();
				break;
			}
			case ORDER_TAB_UPDATE_INTERNAL: {
				OrderTab orderTabResult = (OrderTab) response.getResult();
				// Updates for unchecked tabs are dropped, so selectedOrderTab only takes the
				// checked tab's data. An unknown button id maps to null, and equals then returns
				// false.
				if (orderTabResult.getType().equals(getOrderTabTypeByCheckedButton(vh.orderStatusGroup.getCheckedRadioButtonId()))) {
					selectedOrderTab = orderTabResult;
					updateOrderList();
				}
				break;
			}
			case CANCEL_ORDER: {
				if (cancelOrderResponseWaiting == null) {
					break;
				}
				// The result is cast to Long, so it is removed from the set by value.
				Long orderId = (Long) response.getResult();
				cancelOrderResponseWaiting.remove(orderId);
				// Only when the last pending id is removed is the success alert shown and the set
				// reset to null.
				if (cancelOrderResponseWaiting.isEmpty()) {
					hideAlert();
					alertDialog = AlertBuilder.createSimpleAlert(getActivity(),
							R.string.alertTitle, R.string.canceledAllOrdersMessageMobile);
					alertDialog.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
					cancelOrderResponseWaiting = null;
				}
				break;
			}
			case QUOTE_UPDATE: {
				if (mOrderArrayAdapter != null) {
					mOrderArrayAdapter.updateQuote((Quote) response.getResult());
				}
				break;
			}
		}
	}

	@Override
	protected void onRequestDataAsync() {
		super.onRequestDataAsync();
		// All four tab types are requested, though the ORDER_TAB_UPDATE_INTERNAL case keeps only
		// the one matching the checked button.
		DataManager.getInstance().getmOrderData().request(OrderTab.Type.ALL);
		DataManager.getInstance().getmOrderData().request(OrderTab.Type.ACTIVE);
		DataManager.getInstance().getmOrderData().request(OrderTab.Type.FILLED);
		DataManager.getInstance().getmOrderData().request(OrderTab.Type.CANCELLED);
	}

	@Override
	protected void onSubscribeToQuotesAsync() {
		// Quotes are resubscribed only for the active and all tabs, not for filled or cancelled
		// ones.
		if (selectedOrderTab != null && (selectedOrderTab.getType().equals(OrderTab.Type.ACTIVE) || this.selectedOrderTab.getType().equals(OrderTab.Type.ALL))) {
			DataManager.getInstance().getmOrderData().reSubscribeToQuotes(this.selectedOrderTab.getOrders());
		}
	}

	@Override
	protected void onUnsubscribeFromQuotesAsync() {
		DataManager.getInstance().getmOrderData().unsubscribeFromQuotes();
	}

	@Override
	public void initMenu(Toolbar toolbar) {
		toolbar.inflateMenu(R.menu.orders_menu);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				final int itemId = menuItem.getItemId();

				if (itemId == R.id.cancelAllBtn) {
					try {
						// Any NullPointerException raised in this block is logged, and the click
						// is reported as unhandled.
						final List<Order> activeOrders = DataManager.getInstance().getmOrderData().get(OrderTab.Type.ACTIVE).getOrders();
						if(!activeOrders.isEmpty()){
							alertDialog = AlertBuilder.createCancelOrderPopupEx((BaseToolbarActivity) getActivity(), activeOrders);
							// The positive button cancels the list captured when the menu item was
							// clicked, not a list read later.
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yesMobile), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(@NotNull DialogInterface dialog, int which) {
									cancelOrders(activeOrders);
								}
							});
							alertDialog.show();
							alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
							return true;
						}else {
							alertDialog = AlertBuilder.createSimpleAlert(getContext(), R.string.alertTitle,
									getNoOrdersMessage(R.id.ActiveOrdersButton));
							alertDialog.show();
							alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
							// With no active orders, a "no active orders" alert is shown instead
							// and the click returns false.
							return false;
						}
					}
					catch(NullPointerException e){
						Logger.printToLog(e);
						return false;
					}
				}
				return false;
			}
		});
	}

	private OrdersLayoutAdapter mOrderArrayAdapter;
	private OrderTab selectedOrderTab;



	/**
	 * Returns false without sending anything when the order has no action available.
	 */
	private boolean cancelOrder(final Order order) {

		if (order.isActionAvailable()) {
			DataManager.getInstance().sendCancelOrder(order);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The result is true only if every order could be cancelled. Example: for three orders where
	 * the second is unavailable, two requests are sent, two ids are tracked and false is returned.
	 * An existing set is reused, so ids from an earlier unfinished cancel-all stay pending.
	 */
	private boolean cancelOrders(List<Order> activeSet) {
		if (activeSet != null && !activeSet.isEmpty()) {
			if (cancelOrderResponseWaiting == null) {
				cancelOrderResponseWaiting = new HashSet<>();
			}
			boolean result = true;
			for (Order activeOrder : activeSet) {
				boolean cancelResult = cancelOrder(activeOrder);
				if (result && cancelResult) {
					result = true;
				} else {
					result = false;
				}
				// Every id whose cancel request was sent is recorded so that the CANCEL_ORDER
				// response for it can be matched.
				if (cancelResult) {
					cancelOrderResponseWaiting.add(activeOrder.getId());
				}
			}
			// If no request was sent, the set goes back to null so no completion alert waits for
			// replies.
			if (cancelOrderResponseWaiting.isEmpty()) {
				cancelOrderResponseWaiting = null;
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Works on a copy, so sorting leaves the tab's own order list unchanged. Afterwards it
	 * resubscribes to quotes and clears loading.
	 */
	private void updateOrderList() {
		if (selectedOrderTab == null) {
			return;
		}
		List<Order> orders = new ArrayList<>();
		orders.addAll(selectedOrderTab.getOrders());
		Collections.sort(orders, orderComparator);
		mOrderArrayAdapter.update(orders);
		subscribeToQuotes();
		setLoading(false);
	}

	/**
	 * The All button and unknown ids fall through to the generic message.
	 */
	private String getNoOrdersMessage(int id) {
		Resources resources = getActivity().getResources();
		switch (id) {
			case R.id.ActiveOrdersButton:
				return resources.getString(R.string.noActiveOrdersMobile);
			case R.id.FilledOrdersButton:
				return resources.getString(R.string.noFilledOrdersMobile);
			case R.id.CanceledOrdersButton:
				return resources.getString(R.string.noCanceledOrdersMobile);
			default:
				return resources.getString(R.string.noOrdersMobile);
		}
	}

	/**
	 * Returns null for any id that is not one of the four tab buttons.
	 */
	private OrderTab.Type getOrderTabTypeByCheckedButton(int buttonId) {
		switch (buttonId) {
			case R.id.ActiveOrdersButton: {
				return OrderTab.Type.ACTIVE;
			}
			case R.id.AllOrdersButton: {
				return OrderTab.Type.ALL;
			}
			case R.id.CanceledOrdersButton: {
				return OrderTab.Type.CANCELLED;
			}
			case R.id.FilledOrdersButton: {
				return OrderTab.Type.FILLED;
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * The message text is refreshed on every call. It is shown only when loading is false and the
	 * adapter is empty, so setLoading(false) on an empty tab displays the tab's "no orders" text.
	 */
	private void setLoading(boolean loading) {
		this.loading = loading;
		mOrderArrayAdapter.setLoading(loading);
		boolean isEmpty = mOrderArrayAdapter.isEmpty();

		vh.emptyMessageView.setText(getNoOrdersMessage(vh.orderStatusGroup.getCheckedRadioButtonId()));
		vh.emptyMessageView.setVisibility((!loading && isEmpty) ? View.VISIBLE : View.GONE);
	}

	/**
	 * An unknown id returns its own complete string at once instead of the formatted text.
	 */
	private String getFlurryLogStrByCheckedButton(int checkedButtonId){
		String buttonType = "UNKNOWN";

		switch(checkedButtonId){
			case R.id.ActiveOrdersButton:
				buttonType = "ACTIVE";
				break;
			case R.id.AllOrdersButton:
				buttonType = "ALL";
				break;
			case R.id.FilledOrdersButton:
				buttonType = "FILLED";
				break;
			case R.id.CanceledOrdersButton:
				buttonType = "CANCELED";
				break;
			default:
				return "Orders tab UNKNOWN button pressed";
		}

		return ("Orders tab " + buttonType + " showed");
	}
}
