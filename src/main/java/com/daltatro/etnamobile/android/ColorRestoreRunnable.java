package com.daltatro.etnamobile.android;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Ends a quote flash: gives the view back its regular text color and a clear background.
 */
public class ColorRestoreRunnable implements Runnable {

    private final TextView view;
    private final int color;

    public ColorRestoreRunnable(TextView view, int color) {
        this.view = view;
        this.color = color;
    }

    @Override
    public void run() {
        view.setTextColor(color);
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
