/*
 * Maps an order duration to its allowed extended-hours modes. getByTimeInForce picks the list
 * stored for that duration and never returns null. A null duration, a constant without a case, or
 * a list absent from the settings all give an empty list. The security types and the
 * byMarketStatus flag are returned as read.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extended-hours modes allowed per duration, from the app setting extendedHoursSettings. The JSON
 * keys of the per-duration lists are TimeInForce names; a duration without a list allows none.
 */
public class ExtendedHoursSettings {
    private List<String> SecurityTypes = new ArrayList<>();
    private boolean byMarketStatus;
    private List<ExtendedHours> Day;
    private List<ExtendedHours> GoodTillCancel;
    private List<ExtendedHours> AtTheOpening;
    private List<ExtendedHours> ImmediateOrCancel;
    private List<ExtendedHours> FillOrKill;
    private List<ExtendedHours> GoodTillCrossing;
    private List<ExtendedHours> GoodTillDate;
    private List<ExtendedHours> GoodTillTime;

    /**
     * Security type names (EtnaSecurityType names, plus "Spread") whose orders may use extended hours.
     */
    public List<String> getSecurityTypes() {
        return SecurityTypes;
    }

    public boolean isByMarketStatus() {
        return byMarketStatus;
    }

    public List<ExtendedHours> getByTimeInForce(TimeInForce timeInForce) {
        // Stays null for a null argument or for a constant that no case names, so the fallback
        // below covers it.
        List<ExtendedHours> result = null;
        if (timeInForce != null) {
            switch (timeInForce) {
                case Day:
                    result = Day;
                    break;
                case GoodTillCancel:
                    result = GoodTillCancel;
                    break;
                case AtTheOpening:
                    result = AtTheOpening;
                    break;
                case ImmediateOrCancel:
                    result = ImmediateOrCancel;
                    break;
                case FillOrKill:
                    result = FillOrKill;
                    break;
                case GoodTillCrossing:
                    result = GoodTillCrossing;
                    break;
                case GoodTillDate:
                    result = GoodTillDate;
                    break;
                case GoodTillTime:
                    result = GoodTillTime;
                    break;
                default:
                    break;
            }
        }
        // The stored list itself is returned, so callers share it. The empty fallback is an
        // immutable list.
        return result != null ? result : Collections.<ExtendedHours>emptyList();
    }
}
