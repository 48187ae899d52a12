package com.daltatro.etnamobile.android.managers.datamanagers;

import java.util.Collection;

/**
 * Single-entity and collection forms of the same subscribe and unsubscribe calls.
 */
public interface QuoteSubscriber<E> {

    /**
     * Subscribe to receive updates of quotes.
     *
     * @param entity whose security need an update of quotes
     */
    void subscribeToQuotes(E entity);

    /**
     * Subscribe to receive updates of quotes.
     *
     * @param entities whose securities need an update of quotes
     */
    void subscribeToQuotes(Collection<E> entities);

    /**
     * Unsubscribe from receiving of quotes update.
     *
     * @param entity the quotes update of whose security is not needed
     */
    void unsubscribeFromQuotes(E entity);

    /**
     * Unsubscribe from receiving of quotes update.
     *
     * @param entities the quotes update of whose securities is not needed
     */
    void unsubscribeFromQuotes(Collection<E> entities);
}
