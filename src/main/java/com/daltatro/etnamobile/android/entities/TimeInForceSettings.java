package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.util.ArrayList;
import java.util.List;

/**
 * Durations offered on the tickets and in the settings, from the app setting timeInForceSettings.
 */
public class TimeInForceSettings {
    private List<TimeInForce> timeInForce = new ArrayList<>();

    public List<TimeInForce> getTimeInForceValues() {
        return timeInForce;
    }
}
