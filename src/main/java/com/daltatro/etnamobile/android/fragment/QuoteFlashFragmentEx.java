/*
 * Shows last, change, bid and ask for one security and briefly highlights fields whose quote value
 * moved. onActivityCreated builds the view holder, reads the flash mode and delay from settings
 * and configuration, and takes the security from the launching intent. The base class hooks then
 * request, subscribe to and unsubscribe from quotes for that security. Each QUOTE_UPDATE for the
 * same security goes through flash, which writes every field via setupField; setupFieldFlash
 * recolors a field and posts a ColorRestoreRunnable that undoes it after the delay. Both helpers
 * cast the context to BaseToolbarActivity, so the host activity must be one.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.ColorRestoreRunnable;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.QuoteFlashMode;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class QuoteFlashFragmentEx extends BaseDataFragment {

    /**
     * Set from the intent and replaced by each matching quote's security; it stays null when the
     * intent carries neither known extra, and the quote hooks then pass null.
     */
    private Security security;
    private QuoteFlashMode flashingMode;
    /**
     * Passed to postDelayed, so it is in milliseconds.
     */
    private int flashingDelay;
    private ScreenViewHolder vh;

    public QuoteFlashFragmentEx() {
        // QUOTE_UPDATE is the only response type given to the base class, and onMessageOk handles
        // only that type.
        super(Arrays.asList(ResponseType.QUOTE_UPDATE));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inc_quote_last_bid_ask, container, false);
    }

    @Override
    protected void onRequestDataAsync() {
        DataManager.getInstance().getmQuoteData().requestQuoteFor(security);
    }

    @Override
    protected void onSubscribeToQuotesAsync() {
        DataManager.getInstance().getmQuoteData().subscribeToQuotes(security);
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
        DataManager.getInstance().getmQuoteData().unsubscribeFromQuotes(security);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // flash dereferences vh, so quote updates rely on this having run first.
        vh = new ScreenViewHolder(getView());

        this.flashingMode = AccountInfoStoreManager.getUserSettings().getQuoteFlashMode();
        this.flashingDelay =
                DataManager.getInstance().getApplicationConfigurator()
                        .getDefaultQuoteFlashingDelay();

        // A selected security takes priority; from order or position details only the embedded
        // security is used.
        Intent receivedIntent = getActivity().getIntent();
        if (receivedIntent.hasExtra("selectedSecurity")) {
            security = (Security) (receivedIntent.
                    getSerializableExtra("selectedSecurity"));
        } else if (receivedIntent.hasExtra("orderPositionDetails")) {
            BaseTradeInfo info = (BaseTradeInfo) receivedIntent.
                    getSerializableExtra("orderPositionDetails");
            security = info.getSecurity();
        }

    }

    @Override
    public void onMessageOk(final Response result) {
        super.onMessageOk(result);
        switch (result.getResponseType()) {
            case QUOTE_UPDATE:
                // Skips updates that arrive while the fragment is not attached, since flash needs
                // getContext and the activity.
                if (isAdded()) {
                    final Quote tempQuote = (Quote) result.getResult();
                    // Quotes for other securities are ignored; the match uses Security.equals, so
                    // it depends on how that class defines equality.
                    if (tempQuote.getSecurity().equals(security)) {
                        flash(tempQuote);
                    }
                }
                break;
        }
    }

    /**
     * Looks up the four value TextViews once so flash does not search the layout on every update.
     */
    public class ScreenViewHolder {
        private TextView lastValue;
        private TextView changeValue;
        private TextView bidValue;
        private TextView askValue;

        public ScreenViewHolder(View view) {
            lastValue = (TextView) view.findViewById(R.id.lastValue);
            changeValue = (TextView) view.findViewById(R.id.changeValue);
            bidValue = (TextView) view.findViewById(R.id.bidValue);
            askValue = (TextView) view.findViewById(R.id.askValue);
        }
    }

    private void flash(Quote tempQuote) {
        if (tempQuote == null) {
            return;
        }
        // Keeps the quote's own Security instance, which is also handed to the change formatter
        // below.
        this.security = tempQuote.getSecurity();
        setupField(getContext(), vh.lastValue,
                FieldFormatUtil.getNumberFormatted(getContext(), tempQuote.getLast(), tempQuote.getPrecision()),
                FieldBehavior.NEUTRAL.getColorId(),
                tempQuote.getLastChangeValue());
        setupField(getContext(), vh.bidValue,
                FieldFormatUtil.getNumberFormatted(getContext(), tempQuote.getBid(), tempQuote.getPrecision()),
                FieldBehavior.NEUTRAL.getColorId(),
                tempQuote.getBidChangeValue());
        setupField(getContext(), vh.askValue,
                FieldFormatUtil.getNumberFormatted(getContext(), tempQuote.getAsk(), tempQuote.getPrecision()),
                FieldBehavior.NEUTRAL.getColorId(),
                tempQuote.getAskChangeValue());
        // The change field uses the changePc behavior color as its base color and passes null, so
        // it is tinted by direction but never flashed or restored.
        setupField(getContext(), vh.changeValue,
                FieldFormatUtil.getValueAndPercentsFormatted(getContext(), Integer.valueOf(1),
                        tempQuote.getChange(), tempQuote.getPrecision(),
                        tempQuote.getChangePc(),
                        this.security),
                tempQuote.getChangePcChangeValue().getColorId(),
                null);
    }

    private void setupField(Context context, TextView field, String formatted, int neutralColorId, FieldBehavior value) {
        field.setText(formatted);
        // The neutral color is applied first and remembered as the color the restore runnable
        // returns to.
        int currentColor = ((BaseToolbarActivity) context).getColorById(neutralColorId);
        field.setTextColor(currentColor);
        setupFieldFlash(context, field, value, currentColor);
    }

    private void setupFieldFlash(Context context, TextView field, FieldBehavior tempValue, int currentColor) {
        // A null or NEUTRAL behavior leaves the field in its base color with nothing scheduled.
        if (field != null && tempValue != null && (tempValue != FieldBehavior.NEUTRAL)) {
            int color = getColorById(context, tempValue.getColorId());

            // Modes other than AREA and FONT change nothing visible, but the restore below is
            // still posted.
            switch (flashingMode) {
                case AREA:
                    field.setBackgroundColor(color);
                    break;
                case FONT:
                    field.setTextColor(color);
                    break;
            }
            // With a delay of 500 the runnable runs about half a second later and is given
            // currentColor to restore.
            field.postDelayed(new ColorRestoreRunnable(field, currentColor), flashingDelay);
        }
    }

    private int getColorById(Context context, int tempValue) {
        return ((BaseToolbarActivity) context).getColorById(tempValue);
    }
}
