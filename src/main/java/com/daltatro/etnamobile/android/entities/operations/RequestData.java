/*
 * Base class for the request data objects. It reads the device and version strings from app
 * resources once, at construction, and they are read-only after that, so the Context must be
 * non-null.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;

import com.daltatro.etnamobile.android.R;

import java.io.Serializable;

public class RequestData implements Serializable {
	private String device;
	private String version;

	public RequestData(Context context) {
		this.device = context.getString(R.string.device);
		this.version = context.getString(R.string.version);
	}

	public String getDevice() {
		return device;
	}

	public String getVersion() {
		return version;
	}
}
