/*
 * Turns a collection of AdvancedLeg objects into the set of distinct securities they hold. The
 * inherited reSubscribeToQuotes uses this set to subscribe to quotes and unsubscribe previous
 * ones.
 */
package com.daltatro.etnamobile.android.managers;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteSubscriber;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LegSubscriptionManager extends QuoteReSubscriptionManager<AdvancedLeg> {

    public LegSubscriptionManager(QuoteSubscriber<Security> securityQuoteSubscriber) {
        super(securityQuoteSubscriber);
    }

    @Override
    public Set<Security> extractSecurities(Collection<AdvancedLeg> entities) {
        Set<Security> securities = new HashSet<>();
        for (AdvancedLeg leg : entities) {
            if (leg != null) {
                Security security = leg.getSecurity();
                if (security != null && !securities.contains(security)) {
                    securities.add(security);
                }
            }
        }
        return securities;
    }
}
