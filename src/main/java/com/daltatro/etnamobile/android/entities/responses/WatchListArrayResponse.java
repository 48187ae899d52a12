/*
 * Response whose result is a list of WatchList objects.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.WatchList;
import java.util.List;

public class WatchListArrayResponse extends Response<List<WatchList>> {
}
