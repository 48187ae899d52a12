package com.daltatro.etnamobile.android.entities.enums;

/**
 * How a changed quote value flashes: its background (AREA) or its text colour (FONT).
 */
public enum QuoteFlashMode {
    AREA,
    FONT
}
