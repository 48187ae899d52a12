package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.StrategySignal;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a strategy session's signals and the session's total signal count.
 */
public class SignalsPage implements Serializable {
    private int SignalsCount;
    private List<StrategySignal> Signals;

    public int getSignalsCount() {
        return SignalsCount;
    }

    public List<StrategySignal> getSignals() {
        return Signals;
    }
}
