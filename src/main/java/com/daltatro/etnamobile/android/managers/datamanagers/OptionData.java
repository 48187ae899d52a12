/*
 * Requests options for a security, an expiration and a range. Options get quote re-subscription,
 * and legs have their own separate subscribe and unsubscribe pair.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Security;

import java.util.List;

public interface OptionData extends BaseData, QuoteReSubscriber<Option> {

    void requestOptions(Security security, Expiration expiration, Integer range);

    void subscribeLegsToQuotes(List<AdvancedLeg> legs);

    void unsubscribeLegsFromQuotes();

}
