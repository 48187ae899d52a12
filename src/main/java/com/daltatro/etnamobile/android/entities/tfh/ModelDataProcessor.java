package com.daltatro.etnamobile.android.entities.tfh;

import android.view.View;

/**
 * Handles an action (such as a header click, op 1) raised by a column of the model.
 */
public interface ModelDataProcessor<T> {

    void processData(int op, BaseTFHColumn<T> column, View processView);
}
