package com.daltatro.etnamobile.android.managers.datamanagers;

import java.util.Collection;

/**
 * Implementations remember what they subscribed, so a later call can replace it.
 */
public interface QuoteReSubscriber<E> {

    /**
     * Quotes subscription manager will subscribe to the quotes of items
     * from passed collection and unsubscribe from all previously
     * subscribed instances.
     *
     * @param entities collection of items which need quote updates
     */
    void reSubscribeToQuotes(Collection<E> entities);

    /**
     * Unsubscribe from all previously subscribed quotes
     * and clear info about it.
     */
    void unsubscribeFromQuotes();

}
