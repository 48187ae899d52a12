/*
 * Price alert contract with streaming and quote re-subscription: requests alerts by tab type or by
 * id.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;

public interface PriceAlertData extends BaseData, StreamingData, QuoteReSubscriber<PriceAlert> {

    void request(PriceAlertTab.Type tabType );

    void requestPriceAlertByID(Long id);

}
