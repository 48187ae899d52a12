/*
 * Reports per environment index whether a button is enabled, from a list of integer flags.
 */
package com.daltatro.etnamobile.android.entities;

import java.util.List;

public class EnvironmentButtonSettings {

    private List<Integer> environments;

    /**
     * True only when the entry at index equals 1; a null list, an index out of range or a null
     * entry are all caught and give false.
     */
    public boolean isEnabledFor(int index) {
        boolean result = false;
        try {
            result = environments.get(index).equals(1);
        } catch (Exception ignore) {
        }
        return result;
    }
}
