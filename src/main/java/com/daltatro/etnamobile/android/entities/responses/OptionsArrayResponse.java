/*
 * Response whose result is a list of Option entries, an option chain.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Option;
import java.util.List;

public class OptionsArrayResponse extends Response<List<Option>> {
}
