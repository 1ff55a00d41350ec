/*
 * Keeps analytics failures away from callers by wrapping an AppTrackerImp. The constructor and
 * every forwarding method catch any Exception, so tracking calls do not throw into the app. If
 * construction fails, appTracker stays null and each method becomes a no-op through its null
 * check. Throwables that are not Exception subclasses, such as Errors, are not caught by these
 * handlers.
 */
package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;

class SafeAppTracker implements AppTracker{

    private final static String TAG = "SafeAppTracker";
    /**
     * Set only in the constructor; null means the wrapped tracker could not be created.
     */
    private AppTracker appTracker;

    /**
     * Class constructor, creates the underlying tracker object.
     * @param context
     *          App context
     * @param trackerId
     *          Tracker id.
     */
    SafeAppTracker(Context context, String trackerId) {
        try {
            appTracker = new AppTrackerImp(context, trackerId);
        } catch (Exception exception){
            String builder =
                    "In SafeAppTracker constructor" +
                            " exception: " +
                            exception.getMessage() +
                            " id: " +
                          trackerId;
            // Keeps the wrapper usable after a failed construction: later calls see null and
            // return without forwarding.
            appTracker = null;
        }
    }

    @Override
    public void sendAction(String component, String action, String category) {
        // An exception thrown inside the delegate's sendAction ends here and is not rethrown; the
        // arguments are only copied into a local string.
        try {
            if(appTracker != null) {
                appTracker.sendAction(component, action, category);
            }
        } catch (Exception exception){
            String builder =
                    "In SafeAppTracker sendAction" +
                            " exception: " +
                            exception.getMessage() +
                            " component: " +
                            component +
                            " action: " +
                            action +
                            " category: " +
                            category;
        }
    }

    @Override
    public void sendActionService(String component, String action) {
        // The delegate's sendActionService calls its own sendAction with the Service category
        // directly, not this wrapper's sendAction. A failure along that path is therefore caught
        // by this method's handler.
        try {
            if(appTracker != null) {
                appTracker.sendActionService(component, action);
            }
        } catch (Exception exception){
            String builder =
                    "In SafeAppTracker sendActionService" +
                            " exception: " +
                            exception.getMessage() +
                            " component: " +
                            component +
                            " action: " +
                            action;
        }
    }

    @Override
    public void sendActionUi(String component, String action) {
        // Same as above, but with the UX category; failures inside the delegate's sendAction are
        // caught here.
        try {
            if(appTracker != null) {
                appTracker.sendActionUi(component, action);
            }
        } catch (Exception exception){
            String builder =
                    "In SafeAppTracker sendActionUi" +
                            " exception: " +
                            exception.getMessage() +
                            " component: " +
                            component +
                            " action: " +
                            action;
        }
    }

    @Override
    public void sendScreenView(String screenName) {
        try {
            if(appTracker != null) {
                appTracker.sendScreenView(screenName);
            }
        } catch (Exception exception){
            String builder =
                    "In SafeAppTracker sendScreenView" +
                            " exception: " +
                            exception.getMessage() +
                            " screen name: " +
                            screenName;
        }
    }

    @Override
    public void sendTodayWeatherWidgetServiceAction(String action){
        // Only the action is passed, because the delegate supplies the fixed component name
        // itself.
        try {
            if(appTracker != null) {
                appTracker.sendTodayWeatherWidgetServiceAction(action);
            }
        } catch (Exception exception){
            String builder =
                    "In sendTodayWeatherWidgetServiceAction" +
                    " exception: " +
                    exception.getMessage() +
                    " action: " +
                    action;
        }
    }
}
