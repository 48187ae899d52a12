package com.daltatro.etnamobile.android.entities.operations;

/**
 * The push player id of this device for the signed-in user.
 */
public class OneSignalPlayerIdOperation extends UserOperation {
    private String playerId;

    public OneSignalPlayerIdOperation(String ticket, long userId, String playerId) {
        super(ticket, userId);
        this.playerId = playerId;
    }
}
