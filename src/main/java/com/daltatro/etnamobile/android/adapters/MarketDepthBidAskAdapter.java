/*
 * Lists market depth entries as rows showing price, quantity and exchange, with each row tinted by
 * the entry's level and opening a trade screen when tapped. Prices use the precision given at
 * construction, and quantities use none. The four level colors are read once from theme
 * attributes, so the context must be a BaseToolbarActivity.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

public class MarketDepthBidAskAdapter extends LayoutElementAdapter<MarketDepthUpdateEntity> {
	private FragmentOpener<MarketDepthUpdateEntity> fragmentOpener;
	/**
	 * Decimal places passed to the formatter for prices.
	 */
	int precision;
	private int colorDepthLevel1;
	private int colorDepthLevel2;
	private int colorDepthLevel3;
	private int colorDepthLevel0;

	public MarketDepthBidAskAdapter(Context context, FragmentOpener<MarketDepthUpdateEntity> fragmentOpener, int precision) {
		super(context, false);

		this.fragmentOpener = fragmentOpener;
		this.precision = precision;

		BaseToolbarActivity activity = (BaseToolbarActivity) context;
		colorDepthLevel0 = activity.getColorById(R.attr.colorDepthLevel0);
		colorDepthLevel1 = activity.getColorById(R.attr.colorDepthLevel1);
		colorDepthLevel2 = activity.getColorById(R.attr.colorDepthLevel2);
		colorDepthLevel3 = activity.getColorById(R.attr.colorDepthLevel3);
	}

	@Override
	protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {
		return new LayoutViewHolderEx(parent, R.layout.market_depth_bid_ask_row, R.id.price, R.id.quantity, R.id.exchange);
	}

	@Override
	public void onBind(final LayoutViewHolderEx holder, final MarketDepthUpdateEntity data) {
		TextView price = holder.getTextView(R.id.price);
		price.setText(NumberFormatter.format(data.getPrice(), precision));

		TextView quantity = holder.getTextView(R.id.quantity);
		quantity.setText(NumberFormatter.format(data.getQuantity(), 0));

		holder.getTextView(R.id.exchange).setText(FieldFormatUtil.getStringFormatted(context, data.getMMID()));

		// The row is taken to be the price view's parent, so the layout must keep price as a
		// direct child of the row container.
		View row = (View) holder.getView(R.id.price).getParent();
		// The level is looked up in the groups map using the entry itself.
		row.setBackgroundColor(getBackgroundByLevel(getDataGroups().get(data)));
		// The listener captures this binding's entry and is replaced on every rebind.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragmentOpener.openDataFragment(data, TradeFragment.class);
			}
		});
	}

	/**
	 * Levels 0 to 3 map to their theme colors, e.g. level 2 gives colorDepthLevel2.
	 */
	private int getBackgroundByLevel(Integer level) {
		if (level == null) {
			// Such rows get no tint; the same applies to levels outside 0–3.
			return Color.TRANSPARENT;
		}

		switch (level) {
			case 0:
				return colorDepthLevel0;
			case 3:
				return colorDepthLevel3;
			case 2:
				return colorDepthLevel2;
			case 1:
				return colorDepthLevel1;
			default:
				return Color.TRANSPARENT;
		}
	}
}
