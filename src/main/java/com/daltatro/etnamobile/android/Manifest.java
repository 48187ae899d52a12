/*
 * Declares the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.daltatro.etnamobile.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.daltatro.etnamobile.android.sogo.permission.C2D_MESSAGE";
    }
}
