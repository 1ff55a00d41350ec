/*
 * Hands out one SafeAppTracker shared by the whole process. It is created on the first call to
 * either overload, and LOCK ensures that concurrent first calls build only one. Whichever overload
 * runs first fixes the context, and later calls return that same instance.
 */
package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

public class AppTrackerFactory {
    private static final Object LOCK = new Object();
    private final static String TAG = "AppTrackerFactory";
    private static final String TRACKING_ID = "UA-XXXXXXXX-X";
    private static AppTracker safeAppTracker;



    public static AppTracker getSafeAppTracker(Context context) {
        synchronized (LOCK) {
            if (safeAppTracker == null) {
                safeAppTracker = new SafeAppTracker(context, TRACKING_ID);
            }
            return safeAppTracker;
        }
    }

    public static AppTracker getSafeAppTracker(Fragment fragment) {
        synchronized (LOCK) {
            // Returns null while no tracker exists and the fragment has no activity. Otherwise it
            // passes the activity's application context rather than the activity itself.
            if (safeAppTracker == null && fragment.getActivity() != null) {
                safeAppTracker = new SafeAppTracker(fragment.getActivity().getApplicationContext(), TRACKING_ID);
            }
            return safeAppTracker;
        }
    }
}
