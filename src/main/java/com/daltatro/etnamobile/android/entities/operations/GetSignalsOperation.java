package com.daltatro.etnamobile.android.entities.operations;

/**
 * One page of a strategy session's signals; pages are numbered from 1.
 */
public class GetSignalsOperation extends UserOperation {
    private long sessionId;
    private int pageNumber;

    public GetSignalsOperation(String ticket, long userId, long sessionId, int pageNumber) {
        super(ticket, userId);
        this.sessionId = sessionId;
        this.pageNumber = pageNumber;
    }

    public long getSessionId() {
        return sessionId;
    }
}
