/*
 * Response whose result is a list of StrategySession objects.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.StrategySession;
import java.util.List;

public class StrategyResponse extends Response<List<StrategySession>> {
}
