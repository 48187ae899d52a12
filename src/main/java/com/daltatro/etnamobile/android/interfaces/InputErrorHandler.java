/*
 * Receives an input error together with its field id, confirmation id and message.
 */
package com.daltatro.etnamobile.android.interfaces;

public interface InputErrorHandler {
    void handleError(int fieldId, int confirmationId, String errorMessage);
}
