/*
 * Maps each extended-hours choice to a display string resource, a button view id and a list of
 * ExchangeState values. getByButtonId turns a tapped button id back into its constant by scanning
 * values() in declaration order, so the first matching constant wins. It falls back to AUTO when
 * no constant matches.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ExtendedHours {
    AUTO(R.string.durationAutoHoursMobile, R.id.extendedHoursAutoBtn, ExchangeState.undefined, ExchangeState.extendedHoursOpened, ExchangeState.opened, ExchangeState.closed, ExchangeState.extendedHoursClosed),
    REG(R.string.durationRegMarketHoursMobile, R.id.extendedHoursRegularBtn, ExchangeState.undefined, ExchangeState.extendedHoursOpened, ExchangeState.opened, ExchangeState.closed, ExchangeState.extendedHoursClosed),
    PRE(R.string.durationPreMarketHoursMobile, R.id.extendedHoursPREBtn, ExchangeState.extendedHoursOpened),
    POST(R.string.durationPostMarketHoursMobile, R.id.extendedHoursPOSTBtn, ExchangeState.undefined, ExchangeState.closed),
    PREREG(R.string.durationPreRegMarketHoursMobile, R.id.extendedHoursPREREGBtn, ExchangeState.extendedHoursOpened),
    REGPOST(R.string.durationRegPostMarketHoursMobile, R.id.extendedHoursREGPOSTBtn, ExchangeState.closed),
    PREPOST(R.string.durationPrePostMarketHoursMobile, R.id.extendedHoursPREPOSTBtn),
    ALL(R.string.durationAllMarketHoursMobile, R.id.extendedHoursALLBtn);

    private final int stringResourceId;
    private final int buttonID;
    private final List<ExchangeState> exchangeStates;

    ExtendedHours(int stringResourceId, int buttonID, ExchangeState... exchangeStates) {
        this.stringResourceId = stringResourceId;
        this.buttonID = buttonID;
        // Arrays.asList wraps the varargs array in a fixed-size list, so add or remove on the
        // returned list throws UnsupportedOperationException.
        this.exchangeStates = Arrays.asList(exchangeStates);
    }

    /**
     * PREPOST and ALL pass exactly two arguments, and Java prefers this non-varargs overload, so
     * they get an empty list.
     */
    ExtendedHours(int stringResourceId, int buttonID) {
        this.stringResourceId = stringResourceId;
        this.buttonID = buttonID;
        // An empty list rather than null lets callers iterate getExchangeStates for every constant
        // without a null check.
        this.exchangeStates = Collections.emptyList();
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

    public int getButtonID() {
        return buttonID;
    }

    public List<ExchangeState> getExchangeStates() {
        return exchangeStates;
    }

    public static ExtendedHours getByButtonId(int buttonId) {
        for (ExtendedHours type : values()) {
            if (type.buttonID == buttonId) {
                return type;
            }
        }

        // Any unmatched id falls back to AUTO; for example, an id of 0 returns AUTO.
        return AUTO;
    }
}
