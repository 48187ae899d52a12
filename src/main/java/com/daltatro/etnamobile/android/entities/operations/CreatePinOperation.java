package com.daltatro.etnamobile.android.entities.operations;

/**
 * A new PIN with the chosen secret image file name and personal phrase.
 */
public class CreatePinOperation extends EnterPinOperation {
    private String secretImage;
    private String personalPhrase;

    public CreatePinOperation(String ticket, String pin, String secretImage, String personalPhrase) {
        super(ticket, pin);
        this.secretImage = secretImage;
        this.personalPhrase = personalPhrase;
    }
}
