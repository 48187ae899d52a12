/*
 * Response whose result is a plain list of String values.
 */
package com.daltatro.etnamobile.android.entities.responses;

import java.util.List;

public class StringArrayResponse extends Response<List<String>> {
}
