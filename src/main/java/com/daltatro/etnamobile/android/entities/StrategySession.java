package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

/**
 * A running or finished strategy (market scanner) session of the user, with the signals it gave.
 * CreateDate is in epoch milliseconds.
 */
public class StrategySession {
    private Session Session;
    private String SignalName;
    private String ExecutionRuleName;
    private Long CreateDate;
    private StrategyStatusType StrategyStatusType;

    private transient SignalsBook signalsBook;

    public StrategySession(Long sessionId) {
        Session = new Session(sessionId);
    }

    public Session getSession() {
        return Session;
    }

    public String getSignalName() {
        return SignalName;
    }

    public String getExecutionRuleName() {
        return ExecutionRuleName;
    }

    public Long getCreateDate() {
        return CreateDate;
    }

    public StrategyStatusType getStrategyStatusType() {
        return StrategyStatusType;
    }

    /**
     * Created on first use; the server does not send it.
     */
    public SignalsBook getSignalsBook() {
        if (signalsBook == null) {
            signalsBook = new SignalsBook();
        }
        return signalsBook;
    }

    /**
     * Takes every value the update carries.
     */
    public void update(StrategyUpdateEntity update) {
        if (update.getSignalName() != null) {
            SignalName = update.getSignalName();
        }
        if (update.getExecutionRuleName() != null) {
            ExecutionRuleName = update.getExecutionRuleName();
        }
        if (update.getCreateDate() != null) {
            CreateDate = update.getCreateDate();
        }
        if (update.getStrategyStatusType() != null) {
            StrategyStatusType = update.getStrategyStatusType();
        }
    }

    public static class Session {
        private Long Id;

        public Session(Long id) {
            Id = id;
        }

        public Long getId() {
            return Id;
        }
    }
}
