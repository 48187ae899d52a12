/*
 * Response whose result is one SignalsPage of strategy signals.
 */
package com.daltatro.etnamobile.android.entities.responses;

public class StrategySignalResponse extends Response<SignalsPage> {
}
