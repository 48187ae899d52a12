/*
 * Renders rows of Security search results, each showing a symbol, a description and up to three
 * action views whose clicks pass the row's Security to the shared DataProcessorEx together with
 * the matching Op. The constructor fixes which actions may appear, based on the operations the
 * processor supports and, for alerts, the price-alert tab setting. The add action also depends on
 * the modificationAllowed flag, which is read each time a row is bound. The filter handed to the
 * search widget never narrows anything, so the rows shown are exactly what is placed in the
 * adapter's list.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessorEx;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BaseSearchAdapter extends BaseAdapter<Security> {

	/**
	 * Starts false, so the add action stays hidden until setModificationAllowed(true) is called;
	 * only rows bound after the change reflect it.
	 */
	private boolean modificationAllowed;
	private DataProcessorEx<Security> dataProcessor;
	private boolean allowAddToWL;
	private boolean allowCreatePA;
	private boolean allowTrade;

	public BaseSearchAdapter(Context context, DataProcessorEx<Security> dataProcessor,
							 ApplicationConfigurator applicationConfigurator) {
		super(context, R.layout.symbol_search_row, new ArrayList<Security>());
		this.dataProcessor = dataProcessor;

		this.allowAddToWL = dataProcessor.operations().contains(Op.SECURITY_ADD_TO_WATCHLIST);
		// The alert action needs both the app-level price-alert switch and processor support for
		// SECURITY_CREATE_ALERT; if either is off, it is hidden on every row.
		this.allowCreatePA = applicationConfigurator.getMainTabsConfig().isEnablePriceAlerts() && dataProcessor.operations().contains(Op.SECURITY_CREATE_ALERT);
		this.allowTrade = dataProcessor.operations().contains(Op.SECURITY_TRADE);
	}



	@Override
	@NonNull
	public View getView(int position, View convertView, @NotNull ViewGroup parent) {
		// A holder is created only for freshly inflated rows; recycled rows reuse the holder in
		// their tag, which is why every property below is reset on each bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutRes, parent, false);
			convertView.setTag(new BaseSearchViewHolder(convertView));
		}

		final Security security = getItem(position);

		final BaseSearchViewHolder viewHolder = (BaseSearchViewHolder) convertView.getTag();
		viewHolder.symbolName.setText(security.getSymbolDisplay());
		viewHolder.symbolDescription.setText(security.getDescription());
		viewHolder.actionAddToWL.setVisibility(modificationAllowed && allowAddToWL ? View.VISIBLE : View.GONE);
		// The add action can be visible yet disabled: it is clickable only while security.isNew()
		// returns true.
		viewHolder.actionAddToWL.setEnabled(security.isNew());
		// Listeners are recreated on each bind so that each one captures the Security now at this
		// position, not the one from the row's previous use.
		viewHolder.actionAddToWL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataProcessor.processData(Op.SECURITY_ADD_TO_WATCHLIST, security);
			}
		});

		viewHolder.actionCreatePA.setVisibility(allowCreatePA ? View.VISIBLE : View.GONE);
		viewHolder.actionCreatePA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataProcessor.processData(Op.SECURITY_CREATE_ALERT, security);
			}
		});

		viewHolder.actionTrade.setVisibility(allowTrade ? View.VISIBLE : View.GONE);
		viewHolder.actionTrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataProcessor.processData(Op.SECURITY_TRADE, security);
			}
		});

		return convertView;
	}

	@Override
	@NonNull
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				//no filtering, the current values are returned as they are
				FilterResults filterResults = new FilterResults();
				// The whole current list is returned unchanged whatever the constraint, so typing
				// never removes rows here.
				filterResults.count = getCount();
				filterResults.values = mValues;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The results object is ignored; the adapter just redraws from its own list.
				notifyDataSetChanged();
			}
		};
	}

	public boolean isModificationAllowed() {
		return modificationAllowed;
	}

	public void setModificationAllowed(boolean modificationAllowed) {
		this.modificationAllowed = modificationAllowed;
	}

	/**
	 * Holds a row's child views, looked up once per inflated row, so that binding does not repeat
	 * findViewById.
	 */
	private class BaseSearchViewHolder {
		private TextView symbolName;
		private TextView symbolDescription;
		private View actionAddToWL;
		private View actionCreatePA;
		private View actionTrade;

		private BaseSearchViewHolder(final View convertView) {
			this.symbolName = (TextView) convertView.findViewById(R.id.symbolName);
			this.symbolDescription = (TextView) convertView.findViewById(R.id.symbolDescription);
			this.actionAddToWL = convertView.findViewById(R.id.actionAddToWL);
			this.actionCreatePA = convertView.findViewById(R.id.actionCreatePA);
			this.actionTrade = convertView.findViewById(R.id.actionTrade);
		}
	}
}
