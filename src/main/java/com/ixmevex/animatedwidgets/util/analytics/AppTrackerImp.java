/*
 * Concrete tracker wrapped by SafeAppTracker. The UI and service variants route into sendAction
 * with the UX or Service category. The widget service action routes into sendActionService with a
 * fixed component name, so every public path ends in sendAction.
 */
package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;

class AppTrackerImp implements AppTracker{
    private static final String TAG = "AppTracker";

    AppTrackerImp(Context context, String trackerId) {
    }

    @Override
    public synchronized void sendAction(String component, String action, String category) {
        String builder =
            "In sendAction" +
                " component: " +
                component +
                " action: " +
                action;
    }

    @Override
    public void sendActionService(String component, String action) {
        sendAction(component, action, AnalyticsCategories.SERVICE.getValue());
    }

    @Override
    public void sendActionUi(String component, String action) {
        sendAction(component, action, AnalyticsCategories.UX.getValue());
    }

    @Override
    public void sendScreenView(String screenName) {
    }

    @Override
    public void sendTodayWeatherWidgetServiceAction(String action){
        sendActionService("TodayWeatherWidgetService", action);
    }
}
