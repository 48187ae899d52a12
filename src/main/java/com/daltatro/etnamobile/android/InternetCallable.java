/*
 * Reports whether any network the system knows of is currently connected, for use as a Callable
 * task. The constructor fetches the ConnectivityManager once, and call walks the networks,
 * returning true at the first connected one after logging its type name.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.daltatro.etnamobile.android.utils.Logger;

import java.util.concurrent.Callable;

public class InternetCallable implements Callable<Boolean> {
    private ConnectivityManager connectivityManager;

    public InternetCallable(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Boolean call() throws Exception {
        Logger.printToLog("Connecting to Internet...");
        boolean internetConnected = false;
        // From Android N the per-Network query is used; older versions use getAllNetworkInfo,
        // which returns NetworkInfo objects directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // getNetworkInfo can return null for a network the system no longer knows, so such
                // entries are skipped.
                if (networkInfo != null && networkInfo.isConnected()) {
                    Logger.printToLog("Internet connected via " + networkInfo.getTypeName());
                    internetConnected = true;
                    break;
                }
            }
        } else {
            for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
                if (networkInfo.isConnected()) {
                    Logger.printToLog("Internet connected via " + networkInfo.getTypeName());
                    internetConnected = true;
                    break;
                }
            }
        }
        Logger.printToLog("Internet connection established: " + String.valueOf(internetConnected));
        return internetConnected;
    }
}
