/*
 * Base RecyclerView adapter that shows one flat list of rows: headers first, then data items, then
 * footers. For each position it asks a list of item types which one accepts it, and the view type
 * is that type's index in itemTypes, so getItemViewType and onCreateViewHolder must see the same
 * list. Data edits go through the *AndNotify methods, which turn data-local positions into adapter
 * positions by adding the header count. When a range notification cannot describe a change, they
 * fall back to invalidate. invalidate re-sorts, trims to the optional maximum size, regroups and
 * then redraws everything.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ColorRestoreRunnable;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.helper.ItemTouchHelperViewHolder;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.QuoteFlashMode;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LayoutAdapter<E> extends RecyclerView.Adapter<LayoutAdapter.LayoutViewHolder> {
	/**
	 * Rows in display order; sorting reorders this list in place and trimming replaces the
	 * reference, so a data position is only valid until the next invalidate.
	 */
	private List<E> dataList;
	/**
	 * Group number per item, filled only while a group comparator is set and cleared on every
	 * invalidate; keys use the items' equals and hashCode, so equal items share one entry.
	 */
	private Map<E, Integer> dataGroups;

	private List<ItemType> headers;
	private List<ItemType> footers;
	private List<ItemType> dataTypes;
	/**
	 * Every type that can claim rows, in lookup order; the first type whose useForPosition accepts
	 * a position wins, and its index here is the view type.
	 */
	private List<ItemType> itemTypes;
	/**
	 * Optional cap on the number of data rows; null means no cap.
	 */
	private Integer dataListMaxSize;

	private Comparator<E> sortComparator;
	private Comparator<E> groupComparator;

	protected Context context;
	private LoadingIndicator loadingIndicator;

	private int flashingDelay;
	private QuoteFlashMode flashingMode;

	/**
	 * Replaces the flash mode and delay the constructor read from user settings and configuration;
	 * applies to fields set up after this call.
	 */
	public void setUpFlashing(QuoteFlashMode flashingMode, int flashingDelay) {
		this.flashingMode = flashingMode;
		this.flashingDelay = flashingDelay;
	}

	/**
	 * The loading footer starts visible only when no initial data is given, e.g. a null or empty
	 * collection gives loading=true.
	 */
	public LayoutAdapter(Context context, Collection<E> data, boolean showProgressIndicator) {
		this.context = context;
		this.dataList = new ArrayList<>();

		if (data != null) {
			dataList.addAll(data);
		}

		this.dataGroups = new HashMap<>();

		this.headers = new ArrayList<>();
		this.footers = new ArrayList<>();
		this.dataTypes = new ArrayList<>();
		this.itemTypes = new ArrayList<>();

		// Calls the subclass before the subclass constructor body has run, so the returned type
		// cannot rely on subclass fields.
		add(defineDefaultDataType());

		if (showProgressIndicator) {
			loadingIndicator = new LoadingIndicator(data == null || data.isEmpty());

			add(loadingIndicator);
		}

		flashingMode = AccountInfoStoreManager.getUserSettings().getQuoteFlashMode();
		flashingDelay = DataManager.getInstance().getApplicationConfigurator().getDefaultQuoteFlashingDelay();
	}

	public LayoutAdapter(Context context) {
		this(context, null, false);
	}

	public LayoutAdapter(Context context, Collection<E> data) {
		this(context, data, true);
	}

	public LayoutAdapter(Context context, boolean showProgressIndicator) {
		this(context, null, showProgressIndicator);
	}

	/**
	 * Headers and footers are appended, so they appear in the order added, and they also join
	 * itemTypes so they can be looked up.
	 */
	public void add(HeaderType headerType) {
		headers.add(headerType);
		itemTypes.add(headerType);
	}

	public void add(FooterType footerType) {
		footers.add(footerType);
		itemTypes.add(footerType);
	}

	/**
	 * Inserted at the front of both lists, so the newest data type is tried first in
	 * getItemViewType; addLast gives a type the lowest priority instead.
	 */
	public void add(DataType dataType) {
		dataTypes.add(0, dataType);
		itemTypes.add(0, dataType);
	}

	public void addLast(DataType dataType) {
		dataTypes.add(dataType);
		itemTypes.add(dataType);
	}

	/**
	 * Registers a type for lookup only; it is neither a header nor a footer, so it adds no rows to
	 * getItemCount.
	 */
	public void add(ItemType itemType) {
		itemTypes.add(itemType);
	}

	/**
	 * Drops the type from every list that holds it and redraws all rows; the view type indexes of
	 * types after it shift down by one.
	 */
	public void remove(ItemType itemType) {
		if (headers.contains(itemType)) {
			headers.remove(itemType);
		}

		if (footers.contains(itemType)) {
			footers.remove(itemType);
		}

		if (itemTypes.contains(itemType)) {
			itemTypes.remove(itemType);
		}

		if (dataTypes.contains(itemType)) {
			dataTypes.remove(itemType);
		}
		notifyDataSetChanged();
	}

	@Override
	public LayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the itemTypes index returned by getItemViewType.
		return itemTypes.get(viewType).createViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(LayoutAdapter.LayoutViewHolder holder, int position) {
		// Header and footer positions map outside the data list, so their holders are bound with
		// null.
		int dataPosition = dataGlobalToLocalPos(position);

		holder.onBind(getDataItem(dataPosition));
	}

	@Override
	public int getItemCount() {
		return headers.size() + dataList.size() + footers.size();
	}

	// The view type is the index of the first item type that accepts the position
	@Override
	public int getItemViewType(int globalPos) {
		for (int i = 0; i < itemTypes.size(); i++) {
			if (itemTypes.get(i).useForPosition(globalPos)) {
				return i;
			}
		}

		// Reached when no type claims the position, e.g. a data row that every registered
		// DataTypeForPosition rejects.
		throw new RuntimeException("no ItemViewType for pos=" + globalPos);
	}

	public void notifyDataItemChanged(int dataPosition) {
		notifyDataItemRangeChanged(dataPosition, 1);
	}

	public void notifyDataItemRangeChanged(int dataPositionFirst, int itemCount) {
		// Adds the header count: with 2 headers, data position 3 becomes adapter position 5.
		notifyItemRangeChanged(dataLocalToGlobalPos(dataPositionFirst), itemCount);
	}

	public void notifyDataItemInserted(int dataPosition) {
		notifyDataItemRangeInserted(dataPosition, 1);
	}

	public void notifyDataItemRangeInserted(int dataPositionFirst, int itemCount) {
		notifyItemRangeInserted(dataLocalToGlobalPos(dataPositionFirst), itemCount);
	}

	public void notifyDataItemRemoved(int dataPosition) {
		notifyDataItemRangeRemoved(dataPosition, 1);
	}

	public void notifyDataItemRangeRemoved(int dataPositionFirst, int itemCount) {
		notifyItemRangeRemoved(dataLocalToGlobalPos(dataPositionFirst), itemCount);
	}

	/**
	 * Sorting comes before trimming so the cap keeps the first rows in sorted order, and grouping
	 * comes after trimming so group numbers cover only the rows that remain; open sections are
	 * forgotten because their rows may have moved.
	 */
	public void invalidate() {
		invalidateExpandablesIfAdded();
		updateSorted();
		trimData(false);
		updateGrouped();
		notifyDataSetChanged();
	}

	private void invalidateExpandablesIfAdded() {
		for (ItemType dataType : dataTypes) {
			if (dataType instanceof LayoutAdapter.ExpandableDataType) {
				((LayoutAdapter<E>.ExpandableDataType) dataType).invalidateExpandables();
			}
		}
	}

	public void clearAndNotify() {
		// The old row count is taken before clearing so the removal range is correct.
		int size = dataList.size();

		dataList.clear();

		notifyDataItemRangeRemoved(0, size);
	}

	public void addAndNotify(E data) {
		addAllAndNotify(Arrays.asList(data));
	}

	public void addAndNotify(int dataPosition, E data) {
		addAllAndNotify(dataPosition, Arrays.asList(data));
	}

	public void addAllAndNotify(List<E> data) {
		addAllAndNotify(dataList.size(), data);
	}

	/**
	 * Turns the loading footer off before inserting. A targeted insert is reported only when
	 * sorting is off. With sorting on, addAll has already added the rows, and invalidate then
	 * moves them into sorted place. Null data, a negative position or an addAll that changed
	 * nothing also lead to a full invalidate.
	 */
	public void addAllAndNotify(int dataPositionFirst, List<E> data) {
		setLoading(false);

		if (data != null && dataPositionFirst > -1 && dataList.addAll(dataPositionFirst, data) && !isSortingAvailable()) {
			notifyDataItemRangeInserted(dataPositionFirst, data.size());

			// Rows pushed past the cap by the insert are dropped and reported as removed.
			trimData(true);
		}
		else {
			invalidate();
		}
	}

	public void removeAllAndNotify(int dataPositionFirst, List<E> data) {
		// removeAll drops every equal occurrence. If nothing was removed, for example indexOf
		// returned -1, or more rows than given were removed, the list is rebuilt.
		int sizeBefore = dataList.size();

		if (dataList.removeAll(data) && sizeBefore - dataList.size() == data.size()) {
			notifyDataItemRangeRemoved(dataPositionFirst, data.size());
		}
		else {
			invalidate();
		}
	}

	/**
	 * Matches by equals, so any equal row is removed, not only this instance.
	 */
	public void removeAndNotify(E data) {
		removeAllAndNotify(dataList.indexOf(data), Arrays.asList(data));
	}

	/**
	 * Replaces every row and redraws; null leaves the list empty.
	 */
	public void update(Collection<E> data) {
		dataList.clear();

		if (data != null) {
			dataList.addAll(data);
		}

		invalidate();
	}

	/**
	 * Replaces one row without re-sorting or regrouping; a position outside 0 to size-1 changes
	 * nothing and returns false.
	 */
	public boolean update(int dataPosition, E data) {
		if (dataPosition >= 0 && dataPosition < dataList.size()) {
			dataList.set(dataPosition, data);

			notifyDataItemChanged(dataPosition);

			return true;
		}

		return false;
	}

	private void sortData(Comparator<E> c) {
		if (!dataList.isEmpty() && c != null) {
			// Collections.sort is stable, so items that compare equal keep their relative order.
			Collections.sort(dataList, c);
		}
	}

	private void updateSorted() {
		sortData(sortComparator);
	}

	private boolean isSortingAvailable() {
		return sortComparator != null;
	}

	// Assigns each item a group number, advanced by the comparison with the previous item
	private void groupData(Comparator<E> c) {
		dataGroups.clear();

		if (!dataList.isEmpty() && c != null) {
			int group = 0;

			dataGroups.put(dataList.get(0), group);

			E prevItem, item;

			for (int i = 1; i < dataList.size(); i++) {
				prevItem = dataList.get(i - 1);
				item = dataList.get(i);

				// The comparison result is added unchanged, so a negative result lowers the
				// number; e.g. results 0, 1, 0, 1 for items 1 to 4 give groups 0, 0, 1, 1, 2.
				group += c.compare(item, prevItem);

				// A later item equal to an earlier one overwrites that shared key's group.
				dataGroups.put(item, group);
			}
		}
	}

	private void updateGrouped() {
		groupData(groupComparator);
	}

	private boolean isGroupingAvailable() {
		return groupComparator != null;
	}

	/**
	 * Keeps the first dataListMaxSize rows; e.g. 12 rows with a cap of 10 drop rows 10 and 11, and
	 * with notify true they are reported as 2 rows removed from data position 10.
	 */
	private void trimData(boolean notify) {
		if (dataListMaxSize != null) {
			if (dataList.size() > dataListMaxSize) {
				int size = dataList.size();

				dataList = dataList.subList(0, dataListMaxSize);

				if (notify) {
					notifyDataItemRangeRemoved(dataListMaxSize, size - dataListMaxSize);
				}
			}
		}
	}

	/**
	 * Does nothing when the adapter was built without a loading footer.
	 */
	public void setLoading(boolean loading) {
		if (loadingIndicator != null) {
			loadingIndicator.setLoading(loading);
		}
	}

	/**
	 * Grouping the sorted list with the same comparator gives neighbours that compare equal the
	 * same group number.
	 */
	public void sortAndGroupWith(Comparator<E> c) {
		this.sortComparator = c;
		this.groupComparator = c;

		invalidate();
	}

	/**
	 * Clears the group comparator, so the groups map is empty after the redraw.
	 */
	public void sortWith(Comparator<E> c) {
		this.sortComparator = c;
		this.groupComparator = null;

		invalidate();
	}

	/**
	 * Groups the rows in their current order, without sorting them.
	 */
	public void groupWith(Comparator<E> c) {
		this.sortComparator = null;
		this.groupComparator = c;

		invalidate();
	}

	/**
	 * Called once from the constructor to supply the fallback type for data rows.
	 */
	public abstract DataType defineDefaultDataType();

	/**
	 * A row kind: it decides which adapter positions it owns and builds the holders for them.
	 */
	public abstract class ItemType {
		abstract boolean useForPosition(int globalPos);
		abstract LayoutViewHolder createViewHolder(ViewGroup parent);
	}

	public abstract class DataType extends ItemType {
		@Override
		boolean useForPosition(int globalPos) {
			int dataPos = dataGlobalToLocalPos(globalPos);

			return 0 <= dataPos && dataPos < dataList.size();
		}
	}

	/**
	 * The range check runs first, so useForDataPosition only ever sees valid indexes into the data
	 * list.
	 */
	public abstract class DataTypeForPosition extends DataType {
		@Override
		boolean useForPosition(int globalPos) {
			return super.useForPosition(globalPos) && useForDataPosition(dataGlobalToLocalPos(globalPos));
		}

		abstract boolean useForDataPosition(int dataPos);
	}

	/**
	 * Data type whose rows can open a section: extra rows are inserted into the data list right
	 * after the chosen item and are drawn by the nested expandedDataType. One section is open at a
	 * time.
	 */
	public abstract class ExpandableDataType extends DataTypeForPosition {
		private List<E> expandables;
		private DataTypeForPosition expandedDataType;
		private E sectionHeader;

		public ExpandableDataType() {
			expandables = new ArrayList<>();

			// Item type for the expanded rows that follow the section header
			expandedDataType = new DataTypeForPosition() {
				@Override
				boolean useForDataPosition(int dataPos) {
					int from = getFromDataPos();

					// from is 0 when the header is not in the list (indexOf gives -1), which
					// disables the match; e.g. a header at index 4 with 3 expandables claims data
					// positions 5 to 7.
					return from > 0 && !expandables.isEmpty() && dataPos >= from && dataPos < (from + expandables.size());
				}

				@Override
				LayoutViewHolder createViewHolder(ViewGroup parent) {
					return createExpandedViewHolder(parent);
				}
			};

			// Registered as soon as the section type is built, at the front of itemTypes.
			add(expandedDataType);
		}

		private void doExpandItems(E sectionHeader, List<E> expandables) {
			this.expandables.clear();
			this.expandables.addAll(expandables);
			this.sectionHeader = sectionHeader;

			// The header row is notified before insertion so it redraws with its open state; the
			// rows go in right after the header's current index.
			notifyHeaderChanged();

			addAllAndNotify(getFromDataPos(), expandables);
		}

		private void doCollapseItems() {
			if (!expandables.isEmpty()) {
				// The insertion position must be computed while expandables still holds the rows
				// being removed.
				removeAllAndNotify(getFromDataPos(), this.expandables);
				this.expandables.clear();

				notifyHeaderChanged();
			}
		}

		/**
		 * Recomputed on each call, so it follows the header if rows move; gives 0 when the header
		 * is absent.
		 */
		private int getFromDataPos() {
			return getDataList().indexOf(sectionHeader) + 1;
		}

		private void notifyHeaderChanged() {
			notifyDataItemChanged(getFromDataPos() - 1);
		}

		private boolean isToOpenSection(E item) {
			// True unless this item's own section is already open, so a tap on another item, or on
			// any item while nothing is open, means open.
			return !(expandables.isEmpty() == false && sectionHeader != null && sectionHeader.equals(item));
		}

		/**
		 * The open section is always closed first; it is then reopened for the new item unless
		 * that item's section was the one open, so a second tap on the same item only collapses
		 * it.
		 */
		void toggleExpandables(E item, List<E> expandables) {
			boolean forExpansion = isToOpenSection(item);

			doCollapseItems();

			if (forExpansion) {
				doExpandItems(item, expandables);
			}
		}

		boolean isItemExpanded(E item) {
			// Also requires every expandable row to still be in the data list.
			return !isToOpenSection(item) && !expandables.isEmpty() && dataList.containsAll(expandables);
		}

		/**
		 * Only forgets the rows; they stay in the data list and sectionHeader is kept.
		 */
		void invalidateExpandables() {
			this.expandables.clear();
		}

		abstract LayoutViewHolder createExpandedViewHolder(ViewGroup parent);
	}

	/**
	 * Matches only the row holding this exact instance; an equal but distinct object is not
	 * matched.
	 */
	public abstract class ExpandableDataTypeSpecific extends ExpandableDataType {
		E specifiedItem;

		public ExpandableDataTypeSpecific(@NonNull E specifiedItem) {
			super();

			this.specifiedItem = specifiedItem;
		}

		@Override
		boolean useForDataPosition(int dataPos) {
			return dataList.get(dataPos) == specifiedItem;
		}
	}

	public abstract class NonDataType extends ItemType {
		/**
		 * Finds this type's row by its index among headers or footers; throws when it is in
		 * neither, e.g. after being added through add(ItemType).
		 */
		public void notifyItemChanged() {
			int pos = -1;

			if (headers.contains(this)) {
				pos = headersLocalToGlobalPos(headers.indexOf(this));
			}
			else if (footers.contains(this)) {
				pos = footersLocalToGlobalPos(footers.indexOf(this));
			}

			if (pos > -1) {
				LayoutAdapter.this.notifyItemChanged(pos);
			}
			else {
				throw new RuntimeException("Can't notify item changed. Neither headers nor footers contain item " + toString());
			}
		}
	}

	public abstract class HeaderType extends NonDataType {
		@Override
		boolean useForPosition(int globalPos) {
			int headPos = headersGlobalToLocalPos(globalPos);

			// Header i sits at adapter position i, and only the instance at that index in headers
			// claims it.
			return headPos >= 0 && headers.contains(this) && headers.indexOf(this) == headPos;
		}
	}

	public abstract class FooterType extends NonDataType {
		@Override
		boolean useForPosition(int globalPos) {
			int footPos = footersGlobalToLocalPos(globalPos);

			// Footer positions count from the end of the data rows: with 1 header and 5 data rows,
			// footer 0 is at adapter position 6.
			return footPos >= 0 && footers.contains(this) && footers.indexOf(this) == footPos;
		}
	}

	/**
	 * Footer row with a progress view that is visible while loading is true.
	 */
	private class LoadingIndicator extends FooterType {
		private boolean loading;

		public LoadingIndicator(boolean initiallyLoading) {
			super();

			this.loading = initiallyLoading;
		}

		public void setLoading(boolean loading) {
			this.loading = loading;

			// Redraws only this footer row; the constructor adds the indicator to footers, which
			// that lookup requires.
			super.notifyItemChanged();
		}

		@Override
		LayoutViewHolder createViewHolder(ViewGroup parent) {
			return new LayoutViewHolder(parent, R.layout.loading_footer, R.id.footerProgress) {
				@Override
				void onBind(E data) {
					// data is always null here, because footer rows lie outside the data list.
					getView(R.id.footerProgress).setVisibility(loading ? View.VISIBLE : View.GONE);
				}
			};
		}
	}

	/**
	 * Holder that inflates a row layout and caches the listed child views by id for use in onBind.
	 */
	public abstract class LayoutViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		LongSparseArray<View> views;

		public LayoutViewHolder(ViewGroup parent, @LayoutRes int layoutId, @IdRes int... viewIds) {
			super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));

			// Lets code holding the row view get back to its holder.
			itemView.setTag(this);

			this.views = new LongSparseArray<>();

			for (int id : viewIds) {
				addView(id);
			}
		}

		abstract void onBind(E data);

		@Override
		public void onItemSelected() {
			itemView.setAlpha(.5f);
		}

		@Override
		public void onItemClear() {
			itemView.setAlpha(1.f);
		}

		void addView(@IdRes int viewId) {
			// Ids not passed to the constructor must be added here before getView can return them;
			// an unknown id gives null.
			views.put(viewId, itemView.findViewById(viewId));
		}

		View getView(@IdRes int viewId) {
			return views.get(viewId);
		}

		TextView getTextView(@IdRes int viewId) {
			return (TextView) getView(viewId);
		}

		EditText getEditText(@IdRes int viewId) {
			return (EditText) getView(viewId);
		}

		Spinner getSpinner(@IdRes int viewId) {
			return (Spinner) getView(viewId);
		}

		Button getButton(@IdRes int viewId) {
			return (Button) getView(viewId);
		}

		ImageView getImage(@IdRes int viewId) {
			return (ImageView) getView(viewId);
		}

		RadioGroup getRadioGroup(@IdRes int viewId) {
			return (RadioGroup) getView(viewId);
		}

		RadioButton getRadioButton(@IdRes int viewId) {
			return (RadioButton) getView(viewId);
		}

		CheckBox getCheckBox(@IdRes int viewId) {
			return (CheckBox) getView(viewId);
		}
	}

	public Context getContext() {
		return context;
	}

	public List<E> getDataList() {
		// Returns the live list, so changes made through it skip the notify methods.
		return dataList;
	}

	public E getDataItem(int dataPosition) {
		try {
			// Any position outside the list gives null, which is how header and footer rows are
			// bound.
			return dataList.get(dataPosition);
		}
		catch (Exception e) {
			return null;
		}
	}

	public boolean isEmpty() {
		return dataList.isEmpty();
	}

	public Map<E, Integer> getDataGroups() {
		return dataGroups;
	}

	public Integer getDataListMaxSize() {
		return dataListMaxSize;
	}

	public void setDataListMaxSize(Integer dataListMaxSize) {
		// Takes effect at the next invalidate or insert.
		this.dataListMaxSize = dataListMaxSize;
	}

	public Comparator<E> getSortComparator() {
		return sortComparator;
	}

	public Comparator<E> getGroupComparator() {
		return groupComparator;
	}

	private int headersGlobalToLocalPos(int globalPos) {
		return globalPos;
	}

	private int headersLocalToGlobalPos(int headerPos) {
		return headerPos;
	}

	protected int dataGlobalToLocalPos(int globalPos) {
		// Negative for header rows, and at or beyond the list size for footer rows.
		return globalPos - headers.size();
	}

	private int dataLocalToGlobalPos(int dataPos) {
		return dataPos + headers.size();
	}

	private int footersGlobalToLocalPos(int globalPos) {
		int footerGlobalToLocalPos = globalPos - headers.size();
		footerGlobalToLocalPos -= dataList.size();
		return footerGlobalToLocalPos;
	}

	private int footersLocalToGlobalPos(int footerPos) {
		int localToGlobalPos = headers.size() + dataList.size();
		localToGlobalPos += footerPos;
		return localToGlobalPos;
	}

	protected void hideKeyboard(View... views) {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		for (View view : views) {
			// Null entries are skipped.
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	protected void setupField(TextView field, SpannableString fieldText, boolean columnVisible) {
		// A hidden field keeps its previous text.
		if (columnVisible) {
			field.setText(fieldText);
		}

		field.setVisibility(columnVisible ? View.VISIBLE : View.GONE);
	}

	protected void setupField(TextView row, String fieldText, boolean columnVisible) {
		setupField(row, fieldText, null, null, columnVisible);
	}

	protected void setupField(TextView row, String fieldText, Integer colorId) {
		setupField(row, fieldText, colorId, null, true);
	}

	protected void setupField(TextView row, String fieldText, Integer colorId, boolean columnVisible) {
		setupField(row, fieldText, colorId, null, columnVisible);
	}

	protected void setupField(TextView row, String fieldText, Integer colorId, FieldBehavior behavior) {
		setupField(row, fieldText, colorId, behavior, true);
	}

	protected void setupField(TextView row, String fieldText, Integer colorId, FieldBehavior behavior, boolean columnVisible) {
		// The text is set even when the field is hidden. Color and flash are applied only when a
		// color id is given, so a behavior passed without a color id has no effect.
		row.setVisibility(columnVisible ? View.VISIBLE : View.GONE);

		row.setText(fieldText);

		if (colorId != null) {
			int color = getColorById(colorId);

			row.setTextColor(color);

			setupFieldFlash(row, behavior, color);
		}
	}

	// Flashes the field with the behavior color, then restores the regular color after the delay
	private void setupFieldFlash(TextView row, FieldBehavior behavior, int regularColor) {
		if (row != null && behavior != null && behavior != FieldBehavior.NEUTRAL) {
			int flashColor = getColorById(behavior.getColorId());

			// A mode other than AREA or FONT sets no flash color, yet the restore is still
			// scheduled.
			switch (flashingMode) {
				case AREA:
					row.setBackgroundColor(flashColor);
					break;
				case FONT:
					row.setTextColor(flashColor);
					break;
			}

			// Restores the regular text color after flashingDelay milliseconds, the unit
			// postDelayed uses.
			row.postDelayed(new ColorRestoreRunnable(row, regularColor), flashingDelay);
		}
	}

	protected int getColorById(int colorId) {
		// The context must be a BaseToolbarActivity, or the cast throws.
		return ((BaseToolbarActivity) getContext()).getColorById(colorId);
	}
}
