/*
 * Response whose result is a service address given as a String.
 */
package com.daltatro.etnamobile.android.entities.responses;

public class ServiceAddressResponse extends Response<String> {
}
