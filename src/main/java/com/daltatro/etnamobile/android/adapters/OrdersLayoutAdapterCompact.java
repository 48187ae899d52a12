/*
 * Flattens orders and their legs into one list and shows each entry as a compact leg-info row,
 * indented by how deeply it is nested. The static extractLegs builds the flat list before the
 * superclass sees it. processIndents then derives a depth for each order id from the parent ids,
 * and bindCommonFields reads that depth to set the row padding. Option orders use a two-line
 * layout, null entries use a transparent delimiter row, and all other orders use the single-line
 * default type.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LayoutAdapter implementation to represent RecyclerView content
 * which shall contain light order views.
 */
public class OrdersLayoutAdapterCompact extends LayoutAdapter<Order> {

    /**
     * Both fields belong to this instance and hold the indents of this adapter's own list.
     */
    private Map<Long, Integer> indents = new HashMap<Long, Integer>();
    /**
     * Deepest indent level found by processIndents; rows at this level get no top padding.
     */
    private int indentMax;

    public OrdersLayoutAdapterCompact(
            Context context,
            List<Order> orders,
            boolean addChildrenRecursive) {

        // extractLegs is static because it must run before super, where no instance members are
        // available yet.
        super(context, extractLegs(orders, addChildrenRecursive));

        // Must finish before any row is bound, because bindCommonFields unboxes the indent stored
        // for each order id.
        processIndents(getDataList());

        add(new DataTypeForPosition() {
            @Override
            boolean useForDataPosition(int position) {
                return getDataList().get(position).isOption();
            }

            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutViewHolder(parent, R.layout.leg_info_row,
                        R.id.legInfoText, R.id.legSide, R.id.legQuantity, R.id.legPrice){

                    @Override
                    void onBind(Order item) {
                        bindCommonFields(this, item);
                    }
                };
            }
        });

        // Null entries in the flat list become delimiter rows.
        add(new DataTypeForPosition() {

            @Override
            boolean useForDataPosition(int position) {
                return getDataList().get(position) == null;
            }

            @Override
            LayoutAdapter<Order>.LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutAdapter<Order>.LayoutViewHolder(parent, R.layout.account_intersection_row) {
                    @Override
                    void onBind(Order item) {
                        // no need to update any fields in this delimiter
                        // just set transparent background
                        itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                };
            }
        });
    }

    /**
     * Orders that are not options and not null fall through to this single-line layout.
     */
    @Override
    public DataType defineDefaultDataType() {
        return new DataType() {
            @Override
            LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutViewHolder(parent, R.layout.leg_info_row_single_line,
                        R.id.legInfoText, R.id.legSide, R.id.legQuantity, R.id.legPrice){

                    @Override
                    void onBind(Order item) {
                        bindCommonFields(this, item);
                    }
                };
            }
        };
    }

    /**
     * Fills the leg row fields with order data and indents the row
     * according to its nesting level.
     */
    private void bindCommonFields(final LayoutViewHolder viewHolder, final Order order){

        if (context == null) {
            return;
        }

        TextView marketField = viewHolder.getTextView(R.id.legInfoText);
        TextView sideField = viewHolder.getTextView(R.id.legSide);
        TextView quantityField = viewHolder.getTextView(R.id.legQuantity);
        TextView priceField = viewHolder.getTextView(R.id.legPrice);

        final boolean hasLegs = !order.getLegs().isEmpty();
        final boolean hasParent = order.hasParent();
        final boolean isComplex = order.isComplex();
        final boolean isOption = order.isOption();

        Order parentOrder = DataManager.getInstance().getmOrderData().getOrderById(order.getParentId());
        final boolean parentOrderIsComplex = parentOrder != null && parentOrder.isComplex();

        boolean isAvailableForQuantity = !hasLegs;
        boolean isAvailableForSide = !hasLegs;
        // Price is shown on top-level orders and on legs of a complex parent.
        boolean isAvailableForPrice = !hasParent || parentOrderIsComplex;

        setupField(marketField, FieldFormatUtil.getOrderNameFormatted(getContext(),
                order), true);

        setupField(sideField, FieldFormatUtil.getSideFormatted(getContext(),
                order.getSide(), isOption), order.getSide().getColorId(),
                isAvailableForSide);

        setupField(quantityField,
                FieldFormatUtil.getVerifyOrderQuantityFormatted(getContext(), order, order.getQuote()),
                isAvailableForQuantity);

        setupField(priceField,
                FieldFormatUtil.getLabeledStringFormatted(getContext(), R.string.priceFieldMobile,
                        FieldFormatUtil.getOrderNormalPriceStringFormatted(getContext(), order)),
                isAvailableForPrice);

        Resources resources = context.getResources();

        int padding = resources.getDimensionPixelSize(R.dimen.padding);
        // Every non-null order in the list has an entry here, because processIndents visited the
        // same list.
        int indent = indents.get(order.getId());
        // Example: with padding 8px and indentMax 2, a depth-1 leg gets left 16 and top 16, while
        // a depth-2 leg gets left 32 and top 0. An order without a parent gets top 24 whatever its
        // depth.
        int paddingLeft = indent * padding * 2;
        int paddingRight = 0;
        int paddingTop = indent >= indentMax ? 0 : padding * 2;
        if (!order.hasParent()) {
            paddingTop = padding * 3;
        }

        viewHolder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
    }

    /**
     * Builds a pre-order list in which each order is followed by its legs. Example: A has legs B
     * and C, and B has leg D. The recursive form gives A, B, D, C, while the non-recursive form
     * gives A, B, C and drops D.
     */
    private static List<Order> extractLegs(List<Order> orders, boolean addChildrenRecursive) {
        List<Order> list = new ArrayList<Order>();
        for (Order item : orders) {
            list.add(item);
            if (!item.getLegs().isEmpty()) {
                if (addChildrenRecursive) {
                    list.addAll(extractLegs(item.getLegs(), addChildrenRecursive));
                }
                else {
                    list.addAll(item.getLegs());
                }
            }
        }

        return list;
    }

    /**
     * Method process order indents in expanded child orders.
     * @param orderList the orders list to be processed to fill indents map
     */
    private void processIndents(List<Order> orderList){

        indents.clear();
        indentMax = 0;

        for (Order order : orderList){

            if (order == null) {
                continue; // just a delimiter row
            }

            // Parents come before their legs in the list, so a parent's indent is already stored
            // when its leg is reached. An order whose parent is not in the list starts again at
            // depth 0.
            Integer parentIndent = indents.get(order.getParentId());
            int indent;
            if (parentIndent == null) {
                indent = 0;
            }
            else {
                indent = parentIndent + 1;
            }

            // If an id appears more than once, the later entry's depth replaces the earlier one.
            indents.put(order.getId(), indent);

            if (indent >= indentMax) {
                indentMax = indent;
            }
        }
    }
}
