/*
 * Maps entity-level subscribe and unsubscribe calls to sets of securities. Each call extracts
 * securities through the subclass's extractSecurities and passes them to the base class's
 * forwarding methods. It keeps no record of what is subscribed, so callers must pair each
 * subscribe with a matching unsubscribe.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public abstract class QuoteSubscriptionManager<E> extends BaseQuoteSubscriptionManager
        implements QuoteSubscriber<E>, SecurityExtractor<E> {

    public QuoteSubscriptionManager(QuoteSubscriber<Security> securityQuoteSubscriber) {
        super(securityQuoteSubscriber);
    }

    @Override
    public void subscribeToQuotes(Collection<E> entities) {
        Set<Security> securities = extractSecurities(entities);
        // A Set of Security resolves to the inherited protected overload, so this line forwards to
        // the delegate and does not recurse.
        subscribeToQuotes(securities);
    }

    @Override
    public void subscribeToQuotes(E entity) {
        // Wraps the single entity in a one-element list and goes through the collection path.
        subscribeToQuotes(Arrays.asList(entity));
    }

    @Override
    public void unsubscribeFromQuotes(Collection<E> entities) {
        Set<Security> securities = extractSecurities(entities);
        unsubscribeFromQuotes(securities);
    }

    @Override
    public void unsubscribeFromQuotes(E entity) {
        unsubscribeFromQuotes(Arrays.asList(entity));
    }

}
