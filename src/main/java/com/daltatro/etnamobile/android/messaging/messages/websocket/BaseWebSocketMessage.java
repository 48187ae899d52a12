/*
 * A plain bean for websocket message fields: a command string, a status code string and the
 * SubscribeEntity concerned, each with a getter and a setter.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;

public class BaseWebSocketMessage {

    private String Cmd;
    private String StatusCode;
    /**
     * The entity the command applies to; it is null until set, like the other two fields.
     */
    private SubscribeEntity EntityType;

    public String getCmd() {
        return Cmd;
    }

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        this.StatusCode = statusCode;
    }

    public SubscribeEntity getEntityType() {
        return EntityType;
    }

    public void setEntityType(SubscribeEntity entityType) {
        this.EntityType = entityType;
    }
}
