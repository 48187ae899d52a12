/*
 * Callback that receives data of type T together with the Op describing the change.
 */
package com.daltatro.etnamobile.android.interfaces;

import com.daltatro.etnamobile.android.entities.enums.Op;

public interface DataProcessor<T> {
    void processData(Op op, T data);

}
