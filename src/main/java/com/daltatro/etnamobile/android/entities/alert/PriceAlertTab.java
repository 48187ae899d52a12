/*
 * Holds the alerts shown in one tab in a LongSparseArray keyed by alert id, so adding an alert
 * whose id is already present replaces the earlier entry. Each Type names the statuses that belong
 * to its tab, but add does not filter by them, so the caller decides what goes in.
 */
package com.daltatro.etnamobile.android.entities.alert;

import android.util.LongSparseArray;

import com.daltatro.etnamobile.android.utils.CollectionUtil;

import java.util.Collection;
import java.util.List;

public class PriceAlertTab {
    /**
     * ALL takes every status; ACTIVE, TRIGGERED and OTHER take disjoint subsets that together
     * cover all statuses.
     */
    public enum Type {
        ALL(PriceAlert.Status.ALL_STATUSES),
        ACTIVE(PriceAlert.Status.ACTIVE_STATUSES),
        TRIGGERED(PriceAlert.Status.TRIGGERED_STATUSES),
        OTHER(PriceAlert.Status.OTHER_STATUSES);

        public List<PriceAlert.Status> statuses;

        Type(List<PriceAlert.Status> statuses) {
            this.statuses = statuses;
        }

        public List<PriceAlert.Status> getStatuses() {
            return statuses;
        }
    }

    private Type type;
    private LongSparseArray<PriceAlert> priceAlerts;

    //-----------ctor-------------//

    public PriceAlertTab(Type type) {
        this.type = type;
        this.priceAlerts = new LongSparseArray<>();
    }

    //-----------get methods-----------//

    public Collection<PriceAlert> getPriceAlerts() {
        // Builds a collection through CollectionUtil instead of exposing the sparse array itself.
        return CollectionUtil.asList(priceAlerts);
    }

    public void clear() {
        priceAlerts.clear();
    }

    //-----------alerts managing methods----------//

    public void add(PriceAlert alert) {
        // The Id is unboxed to the long key, so an alert with a null Id throws.
        this.priceAlerts.put(alert.getId(), alert);
    }

    /**
     * Returns false for a null alert or an id that is not stored; true only after an entry was
     * removed.
     */
    public boolean remove(PriceAlert alert) {
        boolean isSuccess = false;

        if (alert != null && priceAlerts.get(alert.getId()) != null) {
            priceAlerts.remove(alert.getId());
            isSuccess = true;
        }

        return isSuccess;
    }

    //-----------service methods-----------//

    public Type getType() {
        return type;
    }

    /**
     * Returns the live array, so changes made through it change this tab.
     */
    public LongSparseArray<PriceAlert> getPriceAlertsMap() {
        return priceAlerts;
    }
}
