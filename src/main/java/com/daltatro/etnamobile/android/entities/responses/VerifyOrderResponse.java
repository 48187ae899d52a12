/*
 * Response whose result is the VerifyOrderInfo of an order check.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;

public class VerifyOrderResponse extends Response<VerifyOrderInfo> {
}
