package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

import java.io.Serializable;

/**
 * Streamed change of a strategy session. Id is the session id; fields left out are null.
 */
public class StrategyUpdateEntity implements Serializable {
    private String Id;
    private String SignalName;
    private String ExecutionRuleName;
    private Long CreateDate;
    private StrategyStatusType StrategyStatusType;

    public String getId() {
        return Id;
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
}
