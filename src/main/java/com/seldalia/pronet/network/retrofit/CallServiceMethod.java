/*
 * Wraps the platform ConnectivityManager behind a lazily created singleton. The object keeps no
 * fields, so sharing one instance only saves allocations and every call reads the current network
 * state afresh.
 */
package com.seldalia.pronet.network.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection check that every screen makes before calling the service. getInstance creates the
 * object on its first call and returns that same object afterwards.
 */
public class CallServiceMethod {

    private static CallServiceMethod instance;

    public static CallServiceMethod getInstance() {
        // The object has no state, so whichever instance a caller ends up with gives the same
        // answer.
        if (instance == null) {
            instance = new CallServiceMethod();
        }
        return instance;
    }

    private CallServiceMethod() {

    }

    /**
     * True when the device's active network is connected. No active network counts as offline.
     */
    public boolean isConnected(Context context) {
        // The platform requires the ACCESS_NETWORK_STATE permission for getActiveNetworkInfo, and
        // the context must be able to reach system services.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The null check comes first, so a missing network returns false instead of throwing on
        // isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
