package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * A file sent with feedback: its name, MIME type and Base64 content.
 */
public class Attachment implements Serializable {
    private String name;
    private String contentType;
    private String data;

    public Attachment(String name, String contentType, String data) {
        this.name = name;
        this.contentType = contentType;
        this.data = data;
    }
}
