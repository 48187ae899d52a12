/*
 * Response whose result is a single PriceAlert object.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

public class PriceAlertResponse extends Response<PriceAlert> {
}
