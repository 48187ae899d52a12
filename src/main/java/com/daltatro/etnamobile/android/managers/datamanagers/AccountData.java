/*
 * Adds an account request to the base and streaming data contracts.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

public interface AccountData extends BaseData, StreamingData {
    void requestAccount();
}
