/*
 * Logs and forwards security-set quote subscriptions to a QuoteSubscriber of Security. Subclasses
 * decide which securities to pass, usually by extracting them from their own entities. The log
 * line uses the runtime subclass's simple name.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Set;

public abstract class BaseQuoteSubscriptionManager {

    /**
     * The delegate that performs the actual subscription. The package-private constructor means
     * only classes in this package can extend this base.
     */
    private QuoteSubscriber<Security> securityQuoteSubscriber;

    BaseQuoteSubscriptionManager(QuoteSubscriber<Security> securityQuoteSubscriber) {
        this.securityQuoteSubscriber = securityQuoteSubscriber;
    }

    protected void subscribeToQuotes(Set<Security> securities) {
        Logger.printToLog(getClass().getSimpleName() + " subscribes To Quotes");
        securityQuoteSubscriber.subscribeToQuotes(securities);
    }

    protected void unsubscribeFromQuotes(Set<Security> securities) {
        Logger.printToLog(getClass().getSimpleName() + " unsubscribes From Quotes");
        securityQuoteSubscriber.unsubscribeFromQuotes(securities);
    }
}
