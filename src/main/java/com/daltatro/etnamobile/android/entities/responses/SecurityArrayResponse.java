/*
 * Response whose result is a list of WatchListSecurity rows.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import java.util.List;

public class SecurityArrayResponse extends Response<List<WatchListSecurity>> {
}
