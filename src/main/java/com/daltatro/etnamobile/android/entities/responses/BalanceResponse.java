/*
 * Response typed to carry a single Balance as its result.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Balance;

public class BalanceResponse extends Response<Balance> {
}
