package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * Base address of the REST service, as the INIT reply gives it.
 */
public class RestAddressData implements Serializable {
    private String serviceAddress;

    public RestAddressData(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }
}
