package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Streamed change of a watch list's content. Key is the watch list id; the lists hold security
 * ids and are empty when nothing was added or removed.
 */
public class WatchListContentStreamedEntity implements Serializable {
    private String Key;
    private List<Long> AddedSymbols = new ArrayList<>();
    private List<Long> RemovedSymbols = new ArrayList<>();

    public String getKey() {
        return Key;
    }

    public List<Long> getAddedSymbols() {
        return AddedSymbols;
    }

    public List<Long> getRemovedSymbols() {
        return RemovedSymbols;
    }
}
