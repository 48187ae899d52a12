/*
 * Exchange contract with streaming: requests all exchanges, the exchanges for one security, and
 * the current exchange state.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

public interface ExchangeData extends BaseData, StreamingData {
    void requestExchanges();

    void requestExchangesFor(Security security);

    void requestCurrentExchangeState();
}
