/*
 * Plain holder filled by name from the logFileConfig JSON, with getters for the maximum size,
 * minimum size and interval count.
 */
package com.daltatro.etnamobile.android;

public class LogFileConfig {
    Integer maxFileSize;
    Integer minFileSize;
    Integer numberFiveSecondsInterval;

    public Integer getMaxFileSize() {
        return maxFileSize;
    }

    public Integer getMinFileSize() {
        return minFileSize;
    }

    public Integer getNumberFiveSecondsInterval() {
        return numberFiveSecondsInterval;
    }
}
