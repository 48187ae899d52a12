/*
 * Requests the expiration dates for a security.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

public interface ExpirationData extends BaseData {
    void requestExpirationDatesFor(Security security);
}
