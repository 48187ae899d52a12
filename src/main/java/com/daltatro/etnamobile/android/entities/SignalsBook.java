package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.responses.SignalsPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The signals of a strategy session loaded so far, and how many the server holds (null while
 * unknown). The list object is kept for the session's life, so screens may hold it.
 */
public class SignalsBook {
    private final List<StrategySignal> signals = new ArrayList<>();
    private Integer signalsCount;

    public List<StrategySignal> getSignals() {
        return signals;
    }

    public void incSignalsCount() {
        if (signalsCount == null) {
            signalsCount = 0;
        }
        signalsCount++;
    }

    public boolean isMoreSignalsAvailable() {
        return signalsCount == null || signalsCount > signals.size();
    }

    /**
     * Adds a page: a signal already held is replaced, a new one appended.
     */
    public void update(SignalsPage page) {
        signalsCount = page.getSignalsCount();
        for (StrategySignal signal : page.getSignals()) {
            int index = indexOf(signal.getId());
            if (index >= 0) {
                signals.set(index, signal);
            } else {
                signals.add(signal);
            }
        }
    }

    public void clear() {
        signals.clear();
        signalsCount = null;
    }

    private int indexOf(long id) {
        for (int i = 0; i < signals.size(); i++) {
            if (signals.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
