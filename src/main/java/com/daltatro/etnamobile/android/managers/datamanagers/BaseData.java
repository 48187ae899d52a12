/*
 * Contract for a data holder: setting up resources from a Context, clearing its data and handling
 * each incoming Response.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.responses.Response;

public interface BaseData {

    void initResources(Context context);

    void clearData();

    void processEvent(Response response);
}
