package com.ixmevex.animatedwidgets.common.ads;

/**
 * Represents a load failure listener.
 */
public interface AdLoadFailureListener {
    /**
     * Receives the error code the ad view reports when a load fails.
     */
    void onAdFailedToLoad(int errorCode);
}
