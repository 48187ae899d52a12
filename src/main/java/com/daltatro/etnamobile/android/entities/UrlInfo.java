package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One streaming address: its URL, the session id to open it with and a type shown to the user.
 * Two infos with the same values are the same address.
 */
public class UrlInfo implements Serializable {
    private String URL;
    private String SessionId;
    private String Type;

    public String getURL() {
        return URL;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getType() {
        return Type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UrlInfo)) {
            return false;
        }
        UrlInfo other = (UrlInfo) o;
        return (URL != null ? URL.equals(other.URL) : other.URL == null)
                && (SessionId != null ? SessionId.equals(other.SessionId) : other.SessionId == null)
                && (Type != null ? Type.equals(other.Type) : other.Type == null);
    }

    @Override
    public int hashCode() {
        int result = URL != null ? URL.hashCode() : 0;
        result = 31 * result + (SessionId != null ? SessionId.hashCode() : 0);
        result = 31 * result + (Type != null ? Type.hashCode() : 0);
        return result;
    }
}
