/*
 * Response whose result is a list of Position entries.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Position;
import java.util.List;

public class PositionsArrayResponse extends Response<List<Position>> {
}
