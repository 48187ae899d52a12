package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Streamed state of the user's session. IsActive false means the session was closed on the server.
 */
public class ActiveSession implements Serializable {
    private Boolean IsActive;

    public Boolean getIsActive() {
        return IsActive;
    }
}
