/*
 * Static logging helpers: a Throwable is reported to Flurry with its caller's class, method and
 * line, while tagged text is discarded.
 */
package com.daltatro.etnamobile.android.utils;

import com.flurry.android.FlurryAgent;

@SuppressWarnings("unused")
public class Logger {

	public static void printToLog(String text) {
		printToLog("TRADER", text);
	}

	public static void printToLog(Throwable e) {
		// Frame 3 is taken as printToLog's caller, so calling through another wrapper method
		// shifts it to the wrong frame.
		String className = Thread.currentThread().getStackTrace()[3]
				.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String methodName = Thread.currentThread().getStackTrace()[3]
				.getMethodName();

		String errorLine = className + "."+methodName + "():"+Thread.currentThread().getStackTrace()[3].getLineNumber()
				+ ", " + e.toString();

		FlurryAgent.onError("ERROR: " + errorLine, errorLine, e);
	}

	public static void printToLog(String TAG, String text) {
		// Text logging is disabled.
	}
}
