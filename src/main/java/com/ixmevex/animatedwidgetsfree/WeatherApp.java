/*
 * Performs one-time app setup by activating the event logger and initializing the mobile ads SDK
 * with the application context.
 */
package com.ixmevex.animatedwidgetsfree;

import android.app.Application;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;

@Keep
public class WeatherApp {
    private final static String TAG = "WeatherApp";
    private static boolean isInitialized;

    public static void init(@NonNull Application app) {
        // The static flag turns repeat calls in the same process into a no-op, so setup runs at
        // most once.
        if (!isInitialized) {
            AppEventsLogger.activateApp(app);
            MobileAds.initialize(app.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            isInitialized = true;
        }
    }
}
