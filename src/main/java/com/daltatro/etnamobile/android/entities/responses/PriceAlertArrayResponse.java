/*
 * Response whose result is a list of PriceAlert objects.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import java.util.List;

public class PriceAlertArrayResponse extends Response<List<PriceAlert>> {
}
