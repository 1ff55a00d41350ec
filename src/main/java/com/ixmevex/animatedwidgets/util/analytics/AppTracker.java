package com.ixmevex.animatedwidgets.util.analytics;

/**
 * Analytics sink used across the app. Instances come from AppTrackerFactory, which returns a
 * SafeAppTracker that catches any Exception thrown by the underlying tracker.
 */
public interface AppTracker {
    /**
     * <p>
     * Records an action that occurred within the scope of a particular component and category.
     * </p>
     * @param component
     *          Specifies the high level component name, such as the fragment, view, screen or
     *          any other "object" visible in code that performed the action, such as List view, The Today
     *          weather widget or Main Activity.
     * @param action
     *          Specifies the particular user action that occurred such as a button press.
     * @param category
     *          Category string to assign for the action.
     */
    void sendAction(String component, String action, String category);

    /**
     * <p>
     * Records a service action that occurred within the scope of a component.
     * </p>
     * @param component
     *          Specifies the high level component name, such as the fragment name where the
     *          button was pressed.
     * @param action
     *          Specifies the particular user action that occurred such as a button press.
     */
    void sendActionService(String component, String action);

    /**
     * <p>
     * Records a user interface action that occurred within the scope of a component.
     * </p>
     * @param component
     *          Specifies the high level component name, such as the fragment name where the
     *          button was pressed.
     * @param action
     *          Specifies the particular user action that occurred such as a button press.
     */
    void sendActionUi(String component, String action);

    /**
     * <p>
     * Records a screen view.
     * </p>
     * @param screenName
     *           The screen name to record.
     */
    void sendScreenView(String screenName);

    /**
     * Records a service action under the fixed TodayWeatherWidgetService component, so callers
     * pass only the action.
     */
    void sendTodayWeatherWidgetServiceAction(String action);
}
