/*
 * Response whose result is a list of option Expiration entries.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Expiration;
import java.util.List;

public class ExpirationArrayResponse extends Response<List<Expiration>> {
}
