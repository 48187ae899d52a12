/*
 * Response whose result is one Auth object from the server.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Auth;

public class AuthResponse extends Response<Auth> {
}
