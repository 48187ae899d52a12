/*
 * Response carrying one Long result; its constructor passes the value and ResponseType straight to
 * Response.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

public class LongResponse extends Response<Long> {

    public LongResponse(Long result, ResponseType type) {
        super(result, type);
    }
}
