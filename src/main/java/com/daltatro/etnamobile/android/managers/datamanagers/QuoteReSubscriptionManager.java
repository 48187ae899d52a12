package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * QuoteReSubscriptionManager handles the one-time subscription to
 * update quotes of securities. User need to call this method passing
 * some collection of entities (e.g. Positions, Orders, Legs) each
 * time subscription update to quotes is needed. The securities are
 * taken from the entities by {@link SecurityExtractor#extractSecurities}.
 * The method reSubscribeToQuotes() at first time will subscribe
 * to quotes of all securities found from entities passed to th method.
 * Then if again it is called reSubscribeToQuotes() with a new array of
 * entities passed, the new array of securities will be subscribed to quotes
 * and then all previously subscribed securities will be unsubscribed
 * from quotes update. All future calls to the method will have the same behavior.
 * <p>
 * !Also note, if reSubscribeToQuotes() will be never called, no action will
 * be done, and no exception will be thrown.
 * <p>
 * The main purpose of this manager - easy management of quotes subscription,
 * when there is no certainty that the array of entities for which quotes
 * should be subscribed will change. Here, quotes will be updated anyway without
 * any additional actions from a user. There is also possibility to
 * destroy any subscription to quotes updates by calling unsubscribeFromQuotes().
 *
 * @param <E> entities whose securities need quote updates
 */
public abstract class QuoteReSubscriptionManager<E> extends BaseQuoteSubscriptionManager implements QuoteReSubscriber<E>, SecurityExtractor<E> {

    /**
     * Securities from the last reSubscribeToQuotes call. Empty at start and after
     * unsubscribeFromQuotes().
     */
    private Set<Security> subscribed;

    public QuoteReSubscriptionManager(QuoteSubscriber<Security> securityQuoteSubscriber) {
        super(securityQuoteSubscriber);
        subscribed = new HashSet<>();
    }

    @Override
    public void reSubscribeToQuotes(Collection<E> entities) {
        // Null keeps the current subscriptions. An empty collection releases them all.
        if (entities == null) {
            return;
        }
        Set<Security> securities = extractSecurities(entities);
        // New set first, then the old one is released and replaced. Example: old {A, B}, new {B,
        // C}. Subscribe {B, C}, unsubscribe {A, B}, record {B, C}.
        subscribeToQuotes(securities);
        unsubscribeFromQuotes();
        subscribed.addAll(securities);
    }

    @Override
    public void unsubscribeFromQuotes() {
        // Calls the inherited Set overload, not this no-arg method.
        unsubscribeFromQuotes(subscribed);
        // Cleared, so a repeated call passes an empty set.
        subscribed.clear();
    }
}
