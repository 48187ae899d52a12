/*
 * A DataProcessor that also reports, through operations(), which Op values it handles.
 */
package com.daltatro.etnamobile.android.interfaces;

import com.daltatro.etnamobile.android.entities.enums.Op;

import java.util.Collection;

public interface DataProcessorEx<T> extends DataProcessor<T> {

    Collection<Op> operations();
}
