/*
 * Maps a collection of entities to the distinct set of securities they refer to. The subscription
 * managers use it to decide what to subscribe.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

import java.util.Collection;
import java.util.Set;

public interface SecurityExtractor<E> {
    Set<Security> extractSecurities(Collection<E> entities);
}
