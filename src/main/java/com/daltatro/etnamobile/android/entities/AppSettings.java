package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Application settings as the server sends them: a list of key/value pairs whose keys are
 * ApplicationConfigurator field names.
 */
public class AppSettings implements Serializable {

    public List<KVContainer> Settings = new ArrayList<>();

    public static class KVContainer implements Serializable {
        public String Key;
        public String Value;
    }
}
