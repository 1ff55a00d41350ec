package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state utilities.
 */
public class NetworkUtil {

    private final Context context;

    public NetworkUtil(final Context context) {
        this.context = context;
    }

    /**
     * Returns true when the active network is connected. Needs the ACCESS_NETWORK_STATE
     * permission.
     */
    public boolean hasNetworkConnection() {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
