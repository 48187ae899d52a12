/*
 * User operation naming a strategy session and a boolean stop flag, both fixed at construction
 * with no getters.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class StopStrategyOperation extends UserOperation {
    private long sessionId;
    private boolean stop;

    public StopStrategyOperation(String ticket, long userId, long sessionId, boolean stop) {
        super(ticket, userId);
        this.sessionId = sessionId;
        this.stop = stop;
    }
}
