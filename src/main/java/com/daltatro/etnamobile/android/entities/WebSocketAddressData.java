/*
 * Pairs two lists of streaming addresses, one for quotes and one for data, fixed at construction.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Streaming addresses of the session: the quote streamer's and the data streamer's.
 */
public class WebSocketAddressData implements Serializable {
    private List<UrlInfo> quoteAddresses;
    private List<UrlInfo> dataAddresses;

    /**
     * Stores the given list references as they are; a null list is accepted and later returned by
     * its getter.
     */
    public WebSocketAddressData(List<UrlInfo> quoteAddresses, List<UrlInfo> dataAddresses) {
        this.quoteAddresses = quoteAddresses;
        this.dataAddresses = dataAddresses;
    }

    public List<UrlInfo> getQuoteAddresses() {
        return quoteAddresses;
    }

    public List<UrlInfo> getDataAddresses() {
        return dataAddresses;
    }
}
