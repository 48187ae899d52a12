/*
 * Shows trade legs for trade verification in flattened depth-first order, with each parent before
 * its legs. Two position-based row types are registered: option legs use the two-line row, and
 * null entries use a transparent gap row. Other entries fall back to the default single-line row.
 * Both leg rows share bindCommonFields, which fills in side, name and quantity and sets the
 * indentation padding.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.NewTrade;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of {@link LayoutAdapter} to show trade legs during
 * trade verification routines
 *
 */
public class VerifyTradeLegsAdapter extends LayoutAdapter<NewTrade>
{
	private static int indentMax;
	public VerifyTradeLegsAdapter(Context context, List<NewTrade> data)
	{
		// The list is flattened before it reaches the base class, so each data position matches
		// one displayed row.
		super(context, extractLegs(data, true));
		
		//option legs use the two-line row
		DataType optionLegType = new DataTypeForPosition()
		{

			@Override
			boolean useForDataPosition(int position)
			{
				// Checked per position against the flattened list held by the base class.
				return getDataList().get(position).isOption();
			}

			@Override
			LayoutViewHolder createViewHolder(ViewGroup parent)
			{
				return new LayoutViewHolder(parent, R.layout.leg_info_row, R.id.legInfoText, R.id.legSide, R.id.legQuantity) {
					@Override
					void onBind(NewTrade data)
					{
						bindCommonFields(this, data);
					}
				};
			}
		};
		add(optionLegType);

		//null entries are shown as a transparent gap row
		add(new DataTypeForPosition()
		{
			@Override
			boolean useForDataPosition(int position)
			{
				return getDataList().get(position) == null;
			}

			@Override
			LayoutViewHolder createViewHolder(ViewGroup parent)
			{
				return new LayoutViewHolder(parent, R.layout.account_intersection_row){
					@Override
					void onBind(NewTrade data)
					{
						itemView.setBackgroundColor(Color.TRANSPARENT);
					}
				};
			}
		});
	}

	@Override
	public DataType defineDefaultDataType()
	{
		return new DataType(){

			@Override
			LayoutViewHolder createViewHolder(ViewGroup parent)
			{
				return new LayoutViewHolder(parent, R.layout.leg_info_row_single_line, R.id.legInfoText, R.id.legSide, R.id.legQuantity) {
					@Override
					void onBind(NewTrade data)
					{
					bindCommonFields(this, data);
					}
				};
			}
		};
	}

	private void bindCommonFields(LayoutViewHolder holder, NewTrade data)
	{
		// Without a context nothing is bound, and the row keeps whatever its views already showed.
		if (context == null)
		{
			return;
		}

		TextView legDescr = holder.getTextView(R.id.legInfoText);
		TextView legSideView = holder.getTextView(R.id.legSide);
		TextView legQtyText = holder.getTextView(R.id.legQuantity);

		boolean optionLeg = data.isOption();
		// These two flags are true only for legs that have no legs of their own, so the side and
		// quantity fields get true for leaves and false for parent legs; hasMoreLegs is their
		// inverse.
		boolean isRootLeg = data.getLegs().isEmpty();
		boolean isFirstLevelLeg = data.getLegs().isEmpty();
		boolean hasMoreLegs = !(data.getLegs().isEmpty());

		Side legSide = Side.getByCode(data.getSide());
		// When the side code maps to no Side, the side field is not set up at all.
		if (legSide != null){

			setupField(legSideView, FieldFormatUtil.getSideFormatted(getContext(), legSide, optionLeg), legSide.getColorId(), isRootLeg);
		}

		setupField(legDescr, FieldFormatUtil.getNewTradeNameFormatted(getContext(), data), true);

		setupField(legQtyText, FieldFormatUtil.getQuantityFormatted(getContext(), data), isFirstLevelLeg);


		//change legs padding depending on item position
		int paddingPartInPixels = context.getResources().getDimensionPixelSize(R.dimen.padding);

		// With the padding dimension P: a parent leg gets indent 0, left padding 0 and top padding
		// 3P. A leaf gets indent 1 and left padding 2P, and its top padding equals paddingRight,
		// which is 0 once indent reaches indentMax and 2P otherwise. Right and bottom padding are
		// always 0.
		int indent = hasMoreLegs ? 0 : 1;
		int paddingLeft = indent * paddingPartInPixels * 2;
		
		int paddingRight = indent >= indentMax ? 0 : paddingPartInPixels * 2;
		int topPadding = hasMoreLegs ? paddingPartInPixels * 3 : paddingRight;
	
		holder.itemView.
				setPadding(paddingLeft,
						topPadding,
						0,/*no padding on right!*/
						0);

	}

	/**
	 * Depth-first flattening with a parent before its legs. For example, A with legs B (leg C) and
	 * D gives A, B, C, D. With recursive false, only one level is added.
	 */
	private static List<NewTrade> extractLegs(List<NewTrade> data, boolean recursive)
	{
		List<NewTrade> toReturn = new ArrayList<>();
        for (NewTrade leg : data) {
            toReturn.add(leg);
            if (!leg.getLegs().isEmpty()) {
                toReturn.addAll(recursive ? extractLegs(leg.getLegs(), true) : leg.getLegs());
            }
        }

		return toReturn;
	}
}
