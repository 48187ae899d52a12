package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One news item about a symbol. Date comes as "/Date(<ms>...)/", Attachment is the article URL,
 * Content its HTML and Key the news source.
 */
public class News implements Serializable {
    private String Header;
    private String Date;
    private String Attachment;
    private String Content;
    private String Key;

    public String getHeader() {
        return Header;
    }

    public String getDate() {
        return Date;
    }

    public String getAttachment() {
        return Attachment;
    }

    public String getContent() {
        return Content;
    }

    public String getKey() {
        return Key;
    }
}
