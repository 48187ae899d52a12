/*
 * Positions screen with a fixed-header table of the account's positions. It keeps rows current
 * from position updates, quote updates and exchange-state changes. The table's column model is
 * created here, registered with the position data manager and broadcast internally, so the P/L
 * footer builds matching columns. Horizontal scroll deltas are broadcast the same way, so the
 * footer moves with the table. A menu action sends the model to a column editor activity, and
 * onActivityResult takes the edited model back and spreads it again to the adapter, the data
 * manager and the footer.
 */
package com.daltatro.etnamobile.android.fragment.position;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.PositionTableAdapter;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.utils.IntentCodes;
import com.daltatro.etnamobile.android.views.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PositionsFragmentEx extends BaseSearchableFragment implements DataProcessor<Position> {
    public static final String TAG = "positionsFragment";
    private ScreenViewHolder viewHolder;
    private PositionTableAdapter adapter;
    /**
     * The last exchange state received. It is stamped onto positions on quote updates and on every
     * state change.
     */
    private ExchangeState currentExchangeState = ExchangeState.undefined;
    private PositionTableModel model;

    public PositionsFragmentEx(){
        // onMessageOk handles these response types; errors for GET_POSITIONS and POSITION_UPDATE
        // also reach onMessageError.
        super(Arrays.asList(
                ResponseType.QUOTE_UPDATE,
                ResponseType.POSITION_UPDATE,
                ResponseType.GET_POSITIONS,
                ResponseType.CURRENT_EXCHANGE_STATE_CHANGED
        ));
    }

    @Override
    protected boolean showAccountID(){
        return true;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.positions_list_ex,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewHolder = new ScreenViewHolder(getView());
        // The model must exist before the adapter, which is built with it and starts with an empty
        // list until GET_POSITIONS arrives.
        setUpPositionTableModel();
        adapter = new PositionTableAdapter(getActivity(), model, new ArrayList<Position>());
        showProgress(true);

        viewHolder.table.setAdapter(adapter);
        viewHolder.table.setRowClickListener(new TableFixHeaders.RowClickListener() {
            @Override
            public void onRowClick(int row) {
                // Any exception while reading or opening the clicked row is swallowed, so the
                // click then does nothing.
                try{
                    processData(Op.POSITION_DETAILS,adapter.getItem(row));
                }catch (Exception e){
                    return;
                }
            }
        });

        viewHolder.table.setScrollListener(new TableFixHeaders.ScrollListener() {
            @Override
            public void onScrollBy(int dx, int dy) {
                // Only horizontal movement is forwarded, as the pixel delta that the footer passes
                // to scrollBy.
                if(dx!=0) {
                    InternalMessagingManagerImpl.getInstance().notifyListeners(new Response(dx, ResponseType.POSITION_MASTER_TABLE_SCROLL_SYNC_INTERNAL));
                }
            }
        });
    }

    /**
     * Creates a fresh model, hands it to the position data manager and broadcasts it so the footer
     * rebuilds its column cells from the same model.
     */
    private void setUpPositionTableModel() {
        model = new PositionTableModel(getContext());
        DataManager.getInstance().getmPositionData().setTableModel(model);
        InternalMessagingManagerImpl.getInstance().notifyListeners(new Response(model, ResponseType.POSITION_TABLE_MODEL_SYNC_INTERNAL));
    }
    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);
        switch (response.getResponseType()){
            case QUOTE_UPDATE:
                Quote quote = (Quote)response.getResult();
                // Only the first row with the quote's security is updated. The row also takes the
                // current exchange state, so a quote arriving after a state change shows the right
                // state.
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    Position position = adapter.getDataList().get(i);
                    if (position.getSecurity().equals(quote.getSecurity())) {
                        position.setQuote(quote);
                        position.setCurrentExchangeState(currentExchangeState);
                        adapter.update(i,position,response.getResponseType());
                        break;
                    }
                }
                break;

            case GET_POSITIONS:
                List<Position> positions = (List<Position>)response.getResult();
                // The list is replaced, quotes are re-subscribed for the new rows, and the
                // progress bar is hidden. showProgress checks the adapter after the update, so the
                // empty label reflects the new list.
                adapter.update(positions);
                subscribeToQuotes();
                showProgress(false);
                break;

            case POSITION_UPDATE:
                Position position = (Position)response.getResult();
                if (position == null) return;
                boolean isNotContain = true;
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    Position item = adapter.getDataList().get(i);
                    // Rows are matched by id. An unknown id is inserted as a new row and quotes
                    // are re-subscribed so that row also gets prices.
                    if (item.getId().equals(position.getId())){
                        adapter.update(i, position, response.getResponseType());
                        isNotContain = false;
                        break;
                    }
                }
                if (isNotContain){
                    adapter.insert(position);
                    subscribeToQuotes();
                }
                break;

            case CURRENT_EXCHANGE_STATE_CHANGED:
                currentExchangeState = (ExchangeState)response.getResult();
                // Every row takes the new state and is refreshed as a position update.
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    Position item = adapter.getDataList().get(i);
                    item.setCurrentExchangeState(currentExchangeState);
                    adapter.update(i,item,ResponseType.POSITION_UPDATE);
                }
                break;
        }
    }

    private void showProgress(boolean show){
        // While loading, only the progress bar shows. Afterwards the empty label appears only if
        // there is no adapter or it has no rows.
        final boolean showEmptyMessage = this.adapter == null || this.adapter.isEmpty();
        viewHolder.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        viewHolder.emptyMessageView.setVisibility(show || !showEmptyMessage ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onRequestDataAsync() {
        super.onRequestDataAsync();
        DataManager.getInstance().getmPositionData().requestPositions();
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        // Before the adapter exists there are no rows, so no subscription is made.
        if (adapter!=null)DataManager.getInstance().getmPositionData().reSubscribeToQuotes(adapter.getDataList());
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        DataManager.getInstance().getmPositionData().unsubscribeFromQuotes();
    }

    @Override
    public boolean onMessageError(Response response) {
        switch (response.getResponseType()){
            // A failed load or update still hides the spinner, so it does not stay on screen.
            case GET_POSITIONS:
            case POSITION_UPDATE:
                showProgress(false);
                break;
        }
        return super.onMessageError(response);
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.edit_quotes_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.editQuotesBtn:
                        // Sort listeners are removed from the model before it is put into the
                        // intent. onActivityResult hands a model back to the adapter in both
                        // outcomes.
                        model.removeModelSortListeners();
                        final Intent intent=new Intent(getActivity(),DetailsActivity.class)
                                .putExtra("TFH_MODEL_DATA",model)
                                .putExtra("fragmentClassData", PositionColumnEditorFragment.class);
                        // The request code is matched again in onActivityResult.
                        startActivityForResult(intent, IntentCodes.EDIT_POSITIONS_SCREEN);
                        return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentCodes.EDIT_POSITIONS_SCREEN && resultCode == Activity.RESULT_OK){
            // The edited model from the editor replaces the current one, and the adapter, the data
            // manager and the footer all receive it.
            model = (PositionTableModel)data.getSerializableExtra("TFH_MODEL_DATA_UPDATED");
            adapter.updateModel(model);
            DataManager.getInstance().getmPositionData().setTableModel(model);
            InternalMessagingManagerImpl.getInstance().notifyListeners(
                    new Response(model, ResponseType.POSITION_TABLE_MODEL_SYNC_INTERNAL));
        } else if (requestCode == IntentCodes.EDIT_POSITIONS_SCREEN) {
            // On cancel the existing model is given back to the adapter, because its sort
            // listeners were removed before the editor opened.
            adapter.updateModel(model);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processData(Op operation, Position item) {
        switch (operation){
            case POSITION_DETAILS:
                // Opens quote details with the clicked position attached as an extra.
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                        .putExtra("fragmentClassData",DetailsFragment.class)
                        .putExtra("orderPositionDetails",item)
                );
                break;
        }
    }

    public class ScreenViewHolder{
        private View emptyMessageView;
        private TableFixHeaders table;
        private ProgressBar progressBar;
        public ScreenViewHolder(View rootView){
            emptyMessageView = rootView.findViewById(R.id.emptyPositionsLabel);
            table = (TableFixHeaders)rootView.findViewById(R.id.dataTable);
            progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        }
    }
}
