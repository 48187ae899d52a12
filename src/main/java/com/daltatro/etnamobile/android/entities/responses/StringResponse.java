/*
 * Response whose result is a single String value.
 */
package com.daltatro.etnamobile.android.entities.responses;

public class StringResponse extends Response<String> {
}
