// Stand-in for the Fabric kit loader (crash-report service): starts nothing remote, logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit kept on the device: " + kit.getClass().getSimpleName());
        }
    }
}
