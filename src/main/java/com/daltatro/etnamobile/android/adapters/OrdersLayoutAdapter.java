/*
 * Binds orders into recycler rows of three kinds. Top-level orders that have legs get an
 * expandable row whose arrow toggles their legs in and out of the list. Null entries become a
 * plain delimiter row, and any other order uses the non-expandable row from createViewHolder.
 * Every row fills its shared fields through bindCommonFields, which decides what to show from
 * whether the order has legs, has a parent and is complex. Row taps and the leg details button
 * pass an order to the supplied DataProcessor with Op.ORDER_DETAILS, and updateQuote pushes new
 * quotes into matching orders and refreshes their rows.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

/**
 * LayoutAdapter implementation to represent RecyclerView content
 * which shall contain light order views.
 */
public class OrdersLayoutAdapter extends LayoutElementAdapter<Order> {

    /**
     * Receives every details request made through openDetails; it is set once in the constructor.
     */
    private DataProcessor<Order> orderDataProcessor;

    public OrdersLayoutAdapter(
            Context context,
            List<Order> orders,
            DataProcessor<Order> orderDataProcessor) {

        super(context, orders, true);

        this.orderDataProcessor = orderDataProcessor;

        // This type claims top-level orders that have legs, i.e. the head row of a multi-leg
        // order, and also supplies the view holder used for its legs when they are expanded.
        add(new ExpandableDataType() {
            @Override
            boolean useForDataPosition(int position) {
                // An empty list yields null here, so the type is not chosen. A null delimiter
                // entry is also rejected and falls to the delimiter type below.
                Order order = !getDataList().isEmpty() ? getDataList().get(position) : null;
                return order != null && !order.getLegs().isEmpty() && !order.hasParent();
            }

            @Override
            LayoutAdapter<Order>.LayoutViewHolder createViewHolder(ViewGroup parent) {
                return new LayoutAdapter<Order>.LayoutViewHolder(parent,
                        R.layout.order_row_expandable,
                        R.id.expandedView, R.id.orderSecurityName, R.id.orderSide,
                        R.id.orderTypePrice, R.id.orderStatus, R.id.orderModifyDate,
                        R.id.orderQuantity, R.id.orderCredit, R.id.mark,
                        R.id.colorMarker) {

                    @Override
                    void onBind(Order item) {
                        // Passing false gives the head row the active background and a
                        // down-pointing arrow.
                        bindCommonFields(this, item, false);
                        setupShowDetails(itemView, item);

                        // the arrow button shows or hides the legs of the order
                        final Order finalOrder = item;
                        getView(R.id.expandedView).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the legs under this order if they are hidden, or removes
                                // them if they are shown.
                                toggleExpandables(finalOrder, finalOrder.getLegs());
                            }
                        });
                    }
                };
            }


            @Override
            LayoutAdapter<Order>.LayoutViewHolder createExpandedViewHolder(ViewGroup parent) {
                return new LayoutAdapter<Order>.LayoutViewHolder(parent,
                        R.layout.order_row_expanded,
                        R.id.orderSecurityName, R.id.orderSide,
                        R.id.orderTypePrice, R.id.orderStatus, R.id.orderModifyDate,
                        R.id.orderQuantity, R.id.orderCredit, R.id.mark,
                        R.id.detailsButton,
                        R.id.colorMarker) {

                    @Override
                    void onBind(Order item) {
                        // Passing true makes getColor pick the transparent background for a leg
                        // with a parent, or the expanded background otherwise, and points the
                        // arrow up.
                        bindCommonFields(this, item, true);
                        setupShowDetails(itemView, item);
                        // the details button opens the parent order
                        final Long parentId = item.getParentId();
                        getView(R.id.detailsButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Order parent = DataManager.getInstance().getmOrderData().getOrderById(parentId);
                                openDetails(parent);
                            }
                        });

                        // the button is shown only on the last leg of the group
                        int positionInList = getDataList().indexOf(item);
                        // Example: for the list [P, L1, L2, X], where L1 and L2 are legs of P and
                        // X is top-level, L1 at index 1 is followed by L2, which has a parent, so
                        // its button is hidden. L2 at index 2 is followed by X, which has no
                        // parent, so its button is shown.
                        boolean isLastElementInList = getDataList().size() == positionInList + 1;
                        boolean hasNoChildOrderBelow =
                                getDataList().size() > positionInList + 1 &&
                                (getDataItem(positionInList + 1) == null ||
                                !getDataItem(positionInList + 1).hasParent());
                        boolean isVisible = isLastElementInList || hasNoChildOrderBelow;
                        getView(R.id.detailsButton).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    }
                };
            }
        });
        // Null entries in the list act as delimiters between groups and get this empty row.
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
                    }
                };
            }
        });
    }

    /**
     * Rows not claimed by the two types added in the constructor use this layout, which has
     * neither the arrow nor the details button.
     */
    @Override
    protected LayoutViewHolderEx createViewHolder(ViewGroup parent) {

        return new LayoutViewHolderEx(parent, R.layout.order_row_non_expandable,
                R.id.orderSecurityName, R.id.orderSide, R.id.orderTypePrice, R.id.orderStatus,
                R.id.orderModifyDate, R.id.orderQuantity, R.id.orderCredit, R.id.mark,
                R.id.colorMarker);
    }

    @Override
    public void onBind(LayoutViewHolderEx viewHolder, final Order order) {

        bindCommonFields(viewHolder, order, false);
        setupShowDetails(viewHolder.itemView, order);
    }

    /**
     * Tapping anywhere on the row opens details for the order bound to that row.
     */
    final void setupShowDetails(View itemView, final Order order){
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(order);
            }
        });
    }

    /**
     * Orders are matched by Security.equals, so every order for that security gets the quote and
     * its row is refreshed one position at a time. Null delimiter entries are skipped.
     */
    public void updateQuote(Quote quote){
        for (int i=0; i < getDataList().size(); i++) {
            Order order = getDataList().get(i);
            if (order != null && order.getSecurity().equals(quote.getSecurity())) {
                order.setQuote(quote);
                notifyDataItemChanged(i);
            }
        }
    }

    /**
     * Method to be called within overridden
     * {@link #onBind(LayoutViewHolderEx, Order)} method in the order to fill all grid fields
     * with order data.
     */
    final void bindCommonFields(final LayoutViewHolder viewHolder, final Order order, boolean forExpandedHolder){

        // Without a context no resources can be read, so the method returns before touching any
        // view.
        if (context == null) {
            return;
        }

        TextView marketField = viewHolder.getTextView(R.id.orderSecurityName);
        TextView quantityField = viewHolder.getTextView(R.id.orderQuantity);
        TextView creditField = viewHolder.getTextView(R.id.orderCredit);
        TextView markField = viewHolder.getTextView(R.id.mark);
        TextView sideField = viewHolder.getTextView(R.id.orderSide);
        TextView typePriceField = viewHolder.getTextView(R.id.orderTypePrice);
        TextView statusField = viewHolder.getTextView(R.id.orderStatus);
        TextView modifyDateField = viewHolder.getTextView(R.id.orderModifyDate);
        View expandedView = viewHolder.getView(R.id.expandedView);

        // Example: a leg of a non-complex parent has hasParent true and parentOrderIsComplex
        // false, so its type/price, date and color marker are hidden. A top-level limit order with
        // legs hides quantity and side but shows the credit field.
        final boolean hasLegs = !order.getLegs().isEmpty();
        final boolean hasParent = order.hasParent();
        final boolean isComplex = order.isComplex();
        final boolean isOption = order.isOption();

        // The lookup runs even for orders without a parent. When it finds nothing,
        // parentOrderIsComplex is false.
        Order parentOrder = DataManager.getInstance().getmOrderData().getOrderById(order.getParentId());
        final boolean parentOrderIsComplex = parentOrder != null && parentOrder.isComplex();

        boolean isAvailableForQuantity = !hasLegs;
        boolean isAvailableForSide = !hasLegs;
        // Equivalent to !hasParent || parentOrderIsComplex: type and price show on top-level
        // orders and on legs of complex parents.
        boolean isAvailableForTypePrice =
                hasParent && !parentOrderIsComplex ? false : true;
        boolean isAvailableForCreditField =
                hasLegs && order.getType() == OrderType.Limit;
        boolean isAvailableForDateField = !hasParent || isComplex;
        boolean isAvailableForStatusField =
                !isComplex;
        // The mark is shown only for single, non-complex orders whose status is in the active set.
        boolean isAvailableForMark = OrderStatus.ACTIVE_STATUSES.contains(order.getStatus()) && !(hasLegs ||
                isComplex);
        boolean isAvailableForColorMarker =
                !hasParent && !isComplex;

        // The row background resolved from the theme.
        int backgroundColor = getColor(order, forExpandedHolder);
        // This is a theme attribute id, not a resolved color. setupColorMarker resolves it, and it
        // is also passed on to the status field.
        int statusColorAttr = getColorIdByStatus(order);

        viewHolder.itemView.setBackgroundColor(backgroundColor);

        // The arrow points up on expanded holders and down on head rows.
        if (expandedView != null){
            ImageView imageView = (ImageView) expandedView;
            imageView.setImageResource(forExpandedHolder ? R.drawable.arrow_up
                    : R.drawable.arrow_down);
        }

        marketField.setText(FieldFormatUtil.getOrderNameFormatted(getContext(),
                order));

        final Quote quote = order.getQuote();

        // With no quote yet, the request is posted to a Handler on the current thread, so it runs
        // after this bind returns. The fields below are bound with a null quote until updateQuote
        // refreshes the row.
        if (quote == null) {

            final Security security = order.getSecurity();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
                }
            });
        }

        // The sign of the price picks the label: for example 1.25 gives debit, -1.25 gives credit
        // and 0 gives even.
        setupField(creditField, context.getString(order.getPrice().doubleValue() > 0 ? R.string.debitMobile :
                        order.getPrice().doubleValue() < 0 ? R.string.creditMobile : R.string.evenMobile),
                isAvailableForCreditField);

        // The mark starts from the neutral color and takes the quote's mark-change behavior, or
        // neutral when there is no quote.
        setupField(markField, FieldFormatUtil.getMarkFormatted(context, quote),
                Integer.valueOf(FieldBehavior.NEUTRAL.getColorId()),
                quote == null ? FieldBehavior.NEUTRAL :
                        quote.getMarkChangeValue(),
                isAvailableForMark);

        setupField(sideField, FieldFormatUtil.getSideFormatted(getContext(),
                order.getSide(), isOption).toUpperCase(), order.getSide().getColorId(),
                isAvailableForSide);

        setupField(quantityField, FieldFormatUtil.getQuantityFormatted(getContext(), order, quote),
                isAvailableForQuantity);

        setupField(typePriceField, FieldFormatUtil.getOrderShortPriceStringFormatted(context, order),
                isAvailableForTypePrice);

        String formattedStatus;
        // Filled orders show the status plus " @" and the average price at the quote's precision.
        // Partially filled orders show progress as executed over total quantity. Every other
        // status shows its plain text.
        switch (order.getStatus()){
            case Filled:
                formattedStatus = context.getResources().getString(order.getStatus().getTextCode()) +
                        " @" +
                        FieldFormatUtil.getNumberFormatted(context, order.getAveragePrice(),
                                Quote.getPrecisionFor(quote));
                break;
            case PartiallyFilled:
                formattedStatus = FieldFormatUtil.getLabeledProgressFormatted(context,
                        OrderStatus.Filled.getTextCode(), order.getExecutedQuantity(),
                        order.getQuantity());
                break;
            default:
                formattedStatus = context.getResources().getString(order.getStatus().getTextCode());
        }

        setupField(statusField,
                formattedStatus,
                Integer.valueOf(statusColorAttr),
                isAvailableForStatusField);

        setupField(modifyDateField, FieldFormatUtil.getOrderDateFormatted(context, order.getTransactionDate()),
                isAvailableForDateField);

        View colorMarker = viewHolder.getView(R.id.colorMarker);

        setupColorMarker(colorMarker, statusColorAttr, isAvailableForColorMarker);

        // Returning true consumes the long press, so the row's click listener does not fire after
        // it.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptionsMenu(order);
                return true;
            }
        });
    }

    /**
     * INVISIBLE keeps the marker's space, so rows with and without a marker stay aligned.
     */
    private void setupColorMarker(View colorMarker, int statusColor, boolean isAvailableForColorMarker) {
        colorMarker.setVisibility(isAvailableForColorMarker ? View.VISIBLE : View.INVISIBLE);
        if (isAvailableForColorMarker) {
            int argbColor = getColorById(statusColor);
            colorMarker.setBackgroundColor(argbColor);
        }
    }

    /**
     * A child order always gets the transparent attribute, even when it is shown in an expanded
     * holder. Other orders get the expanded or the active background. A missing attribute resolves
     * to 0.
     */
    private int getColor(Order order, boolean forExpandedHolder) {

        TypedArray styledAttributes = context.obtainStyledAttributes(
                new int[]{
                        R.attr.transparent,
                        R.attr.colorListExpandedBackground,
                        R.attr.colorListActiveBackground
                });

        int index;
        if (order.hasParent()) {
            index = 0;
        }
        else if (forExpandedHolder) {
            index = 1;
        }
        else {
            index = 2;
        }

        int color = styledAttributes.getColor(index, 0);
        // The TypedArray must be recycled once the color has been read.
        styledAttributes.recycle();

        return color;
    }

    public Drawable getDrawableById(int drawableId) {
        // The context must be a BaseToolbarActivity for this cast to succeed.
        BaseToolbarActivity activity = (BaseToolbarActivity) context;
        return activity.getDrawableById(drawableId);
    }

    private void showOptionsMenu(Order order) {
    }

    /**
     * Returns an attribute id. Active status is checked first, so an order that is both active and
     * filled gets the rise color. Any status that is neither active nor filled gets the fall
     * color.
     */
    private int getColorIdByStatus(Order order) {

        int colorAttr;
        if (order.getStatus().isActive()) {
            colorAttr = R.attr.quoteFieldRiseColor;
        }
        else if (order.getStatus().isFilled()){
            colorAttr = R.attr.colorToastNeutral;
        }
        else {
            colorAttr = R.attr.quoteFieldFallColor;
        }
        return colorAttr;
    }

    final void openDetails(Order order) {
        orderDataProcessor.processData(Op.ORDER_DETAILS, order);
    }

}
