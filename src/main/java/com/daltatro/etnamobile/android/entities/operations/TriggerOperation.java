/*
 * User operation carrying only a PriceAlert.Trigger, with none of the other fields that
 * PriceAlertOperation sends; getTrigger returns the same object given to the constructor.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

/**
 * Creates a price alert from its trigger alone.
 */
public class TriggerOperation extends UserOperation {
    private PriceAlert.Trigger trigger;

    public TriggerOperation(String ticket, long userId, PriceAlert.Trigger trigger) {
        super(ticket, userId);
        this.trigger = trigger;
    }

    public PriceAlert.Trigger getTrigger() {
        return trigger;
    }
}
