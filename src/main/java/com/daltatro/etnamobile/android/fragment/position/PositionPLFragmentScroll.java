/*
 * Footer below the positions table that shows the summed P/L figures for every held position, plus
 * the account's cash, total equity and net liquidation value. It keeps its own set of positions
 * from GET_POSITIONS and POSITION_UPDATE messages. On each change it rebuilds one synthetic total
 * Position and binds it into one TextView per scrolling column of the shared PositionTableModel.
 * The model and the horizontal scroll offset come from internal messages sent by the main
 * positions fragment, which keeps the footer's columns aligned with the table above it. The
 * expandable account section remembers its open or closed state across recreation.
 */
package com.daltatro.etnamobile.android.fragment.position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderAccountFieldType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.BaseFooterFragment;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.daltatro.etnamobile.android.views.LockableHorizontalScrollView;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PositionPLFragmentScroll extends BaseFooterFragment {
    private ScreenViewHolder viewHolder;

    /**
     * Whether the account section is open; onSaveInstanceState saves it and onResume re-applies
     * it.
     */
    protected boolean expanded;
    private int duration;
    private AccountBalance accountBalance;
    private PositionTableModel model;
    private static final String expandedStateKey="PositionPLFragmentExExpanded";
    /**
     * A HashSet, so a position is replaced only when an equal element is removed first; see
     * POSITION_UPDATE.
     */
    private Set<Position> positions;


    public PositionPLFragmentScroll() {
        // onMessageOk handles each of these response types, including the two internal sync
        // messages that PositionsFragmentEx broadcasts for scroll offset and table model.
        super(Arrays.asList(
                ResponseType.QUOTE_UPDATE,
                ResponseType.ACCOUNT_UPDATE,
                ResponseType.GET_POSITIONS,
                ResponseType.POSITION_UPDATE,
                ResponseType.POSITION_MASTER_TABLE_SCROLL_SYNC_INTERNAL,
                ResponseType.POSITION_TABLE_MODEL_SYNC_INTERNAL
        ));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.positions_footer_scroll,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewHolder = new ScreenViewHolder(getView());
        duration = getResources().getInteger(R.integer.animationDuration);
        // The starting expanded state is read from the saved state, or else from the inflated
        // layout's visibility of the expandable section.
        this.expanded = viewHolder.expandablePart.getVisibility() == View.VISIBLE;
        if (savedInstanceState != null) this.expanded = savedInstanceState.getBoolean(expandedStateKey, this.expanded);

        viewHolder.positionsFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFooter();
            }
        });

        // A placeholder model builds the column views at once; a
        // POSITION_TABLE_MODEL_SYNC_INTERNAL message later replaces it with the table's own model.
        setUpModel(new PositionTableModel(getContext()));

        positions = new HashSet<>();
        // Starts from an empty set. updatePositions then has nothing to sum, so the cells keep
        // their placeholder text.
        updatePositions(positions);

        accountBalance = new AccountBalance();
        updateAccountBalance(accountBalance.getFields());
    }

    /**
     * Rebuilds the footer cells: one right-aligned TextView per scrolling column, in the model's
     * column order, each as wide as that column's width resource. updateTotal relies on this order
     * to reach column i through child i. With no context the method returns early, and the old
     * model and views stay.
     */
    private void setUpModel(PositionTableModel model) {
        if (getContext()==null)return;
        this.model = model;
        // Scrolling by the user is locked, so the footer moves only through scrollBy calls driven
        // by the table's scroll messages.
        viewHolder.scrollablePart.setScrollingEnabled(false);
        viewHolder.columnContainer.removeAllViews();
        int space = getContext().getResources().getDimensionPixelSize(R.dimen.smallPadding);
        float textSize = getContext().getResources().getDimension(R.dimen.textSizeSecondary);
        for (BaseTFHColumn<Position> column : model.getScrollingColumns()){
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(R.string.nullPrettyValue);
            textView.setWidth(getContext().getResources().getDimensionPixelSize(column.getColumnWidthResId()));
            textView.setGravity(Gravity.END);

            textView.setPadding(0,0,space,0);

            viewHolder.columnContainer.addView(textView);
        }
    }

    @Override
    public void toggleFooter(boolean expand) {
        this.expanded = expand;
        // The arrow turns 180 degrees when the section opens and back to 0 when it closes,
        // animated over the duration read from resources.
        viewHolder.arrow.animate().rotation(expand ? 180 : 0).setDuration(duration).start();
        StyleUtil.expandCollapseView(viewHolder.expandablePart, expand);
    }

    private void toggleFooter() {
        toggleFooter(!expanded);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(expandedStateKey, expanded);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the restored or inflated state, so the arrow and the section match the flag
        // after recreation.
        toggleFooter(expanded);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()){
            case POSITION_MASTER_TABLE_SCROLL_SYNC_INTERNAL:
                // The result is the table's horizontal pixel delta. Scrolling by the same amount
                // keeps the footer cells under their column headers.
                viewHolder.scrollablePart.scrollBy((Integer)response.getResult(),0);
                break;

            case QUOTE_UPDATE:
                Quote quote = (Quote)response.getResult();
                // Recomputes totals only if the quote's security matches a held position. The
                // quote itself is not stored here; updateTotal sums whatever values the positions
                // in the set already hold.
                for (Position position: positions){
                    if (position.getSecurity().equals(quote.getSecurity())){
                        updateTotal(position);
                        break;
                    }
                }
                break;

            case POSITION_UPDATE:
                Position position = (Position)response.getResult();
                // Removing first makes the new object replace the old equal one. A plain add would
                // keep the stale element already in the set.
                positions.remove(position);
                positions.add(position);
                updateTotal(position);
                break;

            case GET_POSITIONS:
                // This local shadows the positions field. updatePositions copies the result into
                // the field's set.
                Collection<Position> positions = (Collection<Position>)response.getResult();
                updatePositions(positions);

                break;

            case ACCOUNT_UPDATE:
                accountBalance = (AccountBalance)response.getResult();
                updateAccountBalance(accountBalance.getFields());
                break;
            case POSITION_TABLE_MODEL_SYNC_INTERNAL:
                setUpModel((PositionTableModel)response.getResult());
                break;
        }
    }

    /**
     * Replaces the held set with the given positions. Any element is passed to updateTotal only as
     * a non-null trigger, because the totals are summed over the whole set. An empty collection
     * clears the set but leaves the previously bound text in place.
     */
    private void updatePositions(Collection<Position> positionsFromResult) {
        positions.clear();
        positions.addAll(positionsFromResult);
        if (!positionsFromResult.isEmpty()) updateTotal(positionsFromResult.iterator().next());
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }

    @Override
    protected void onRequestDataAsync() {
        DataManager.getInstance().getmPositionData().requestTableModel();
        DataManager.getInstance().getmPositionData().requestPositions();
        DataManager.getInstance().getmAccountData().requestAccount();
    }

    public class ScreenViewHolder{
        private View positionsFooter;
        private ImageView arrow;
        private LockableHorizontalScrollView scrollablePart;
        private LinearLayout columnContainer;
        private View expandablePart;
        private TextView cash;
        private TextView totalEquity;
        private TextView netLiqField;

        public ScreenViewHolder(View rootView) {
            positionsFooter = rootView.findViewById(R.id.positionsFooter);
            arrow = (ImageView) positionsFooter.findViewById(R.id.expandedView);
            scrollablePart = (LockableHorizontalScrollView)rootView.findViewById(R.id.scrollablePart);
            columnContainer = (LinearLayout)rootView.findViewById(R.id.columnContainer);
            expandablePart = positionsFooter.findViewById(R.id.positionsFooterExpandableSection);
            cash = (TextView)expandablePart.findViewById(R.id.cash);
            totalEquity = (TextView)expandablePart.findViewById(R.id.totalEquity);
            netLiqField = (TextView)expandablePart.findViewById(R.id.netLiqField);
        }
    }

    private void updateTotal(Position position) {
        // Does nothing until the fragment is attached and a model exists, because binding needs a
        // context and the column list.
        if ((!isAdded()) || (model==null)) return;
        if (position == null) return;
        if (isScrollingLayoutReady()) {
            // The total starts with quantity 1.0 and the CommonStock type. Each position's values
            // are then added into it by sumFields.
            Position total = new Position();
            total.setQuantity(1.0);
            total.setEtnaSecurityTypeEnum(EtnaSecurityType.CommonStock);
            for (Position p : positions){
                sumFields(total, p);
            }

            Double averageOpenPrice = getValue(total.getAverageOpenPrice());
            // The percentage is gain open over the accumulated cost-weighted open price. For
            // example, gainOpen 50 over 1000 gives 5.0. A zero denominator gives 0 instead of
            // dividing by zero.
            total.setGainOpenPercents(averageOpenPrice != 0 ? 100.0 * (getValue(total.getGainOpen()) / averageOpenPrice) : 0 );

            // binding fields

            for (int i = 0 ; i < model.getScrollingColumns().size(); i++) {
                BaseTFHColumn<Position> column = model.getScrollingColumns().get(i);
                // Only sortable columns are bound, through the first field of each, with child i
                // of the container as the target. Other columns keep their placeholder text.
                if (column instanceof BaseSortableTFHColumn) {
                    TextView textView = (TextView) viewHolder.columnContainer.getChildAt(i);
                    ((SortableField) ((BaseSortableTFHColumn)column).getFields().get(0)).onBindField(getContext(), textView, total);
                }
            }
        }
    }

    /**
     * Adds otherPosition's values into the running total, with null counted as 0. The open price
     * is not summed as an average. Each position adds price × |quantity| × contract size. For
     * example, price 10, quantity −5 and contract size 100 add 5000.
     */
    private void sumFields(Position position, Position otherPosition) {
        position.setCostBasis(getValue(position.getCostBasis()) + getValue(otherPosition.getCostBasis()));
        position.setRealizedProfitLoss(getValue(position.getRealizedProfitLoss()) + getValue(otherPosition.getRealizedProfitLoss()));
        position.setMarketValue(getValue(position.getMarketValue()) + getValue(otherPosition.getMarketValue()));
        position.setGainDay(getValue(position.getGainDay()) + getValue(otherPosition.getGainDay()));
        position.setGainOpen(getValue(position.getGainOpen()) + getValue(otherPosition.getGainOpen()));
        position.setTotalPl(getValue(position.getTotalPl()) + getValue(otherPosition.getTotalPl()));
        position.setAverageOpenPrice(getValue(position.getAverageOpenPrice())
                + getValue(otherPosition.getAverageOpenPrice()) * Math.abs(getValue(otherPosition.getQuantity())) * getValue(otherPosition.getContractSize()));
    }

    private double getValue(Double value){
        return value != null ? value : 0;

    }

    /**
     * Walks the account fields and writes each recognised one into its view. Net liquidity is held
     * until the end and shown as 0 when absent. Available cash, cash and available-to-withdraw all
     * write the same cash view, so the last such field in list order decides what is shown. The
     * method returns early until the fragment is attached.
     */
    private void updateAccountBalance(List<AccountBalance.AccountField> accountFields) {
        if (!isAdded()) return;
        double netLiq = 0;
        for (AccountBalance.AccountField field: accountFields){
            switch (field.getName()){
                case netLiquidity:
                    // The value is cast to Double, so this field must carry a Double.
                    netLiq = (Double) field.getValue();
                    break;
                case equityTotal:
                    setupField(viewHolder.totalEquity, (Number) field.getValue());
                    break;
                case availableCash:
                case cash:
                    for (AccountBalance.AccountField field2: accountFields){
                        if (field2.getName().equals(TraderAccountFieldType.availableToWithdraw)){
                            break;
                        }
                    }
                    // falls through: the cash field's own value is shown
                case availableToWithdraw:
                    setupField(viewHolder.cash,(Number) field.getValue());
            }
        }
        setupField(viewHolder.netLiqField,netLiq);
    }

    private void setupField(TextView textField, Number value) {
        // Formats the value as dollars with two decimals. The colour comes from the host activity,
        // which must be a BaseToolbarActivity; a null value is coloured as 0.
        textField.setText(FieldFormatUtil.getDollarsFormatted(getActivity(), 1, value, 2, true));
        textField.setTextColor(((BaseToolbarActivity)getContext()).getFieldColorByValue(value != null ? value.doubleValue() : 0));
    }

    private boolean isScrollingLayoutReady() {
        return true;
    }
}
