/*
 * A quote source that is itself a QuoteSubscriber of Security, so it can be the delegate the
 * subscription managers forward to.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;

public interface QuoteData extends BaseData, QuoteSubscriber<Security> {
    void initTimers();

    void requestQuoteFor(Security createdSecurity);

    Quote getQuoteFor(Security security);
}
