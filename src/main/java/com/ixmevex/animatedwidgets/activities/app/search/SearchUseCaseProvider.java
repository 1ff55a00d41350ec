package com.ixmevex.animatedwidgets.activities.app.search;

import android.content.Context;

import com.ixmevex.animatedwidgets.activities.app.search.tasks.AutomaticLocationTask;
import com.ixmevex.animatedwidgets.activities.app.search.tasks.SetLocationTask;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;

/**
 * A factory to provide the use cases for this fragment.
 */
public final class SearchUseCaseProvider {

    /**
     * Provide the use case to set the app and the widget with the provided id to automatically
     * location detection.
     *
     * @param context  the context to be used.
     * @param widgetId the widget id to be configured.
     * @return a use case.
     */
    public static AutomaticLocationTask provideSetAppAndWidgetLocationToAutomaticallyDetectionUseCase(
            Context context, int widgetId) {
        // Builds fresh settings objects on every call instead of sharing them.
        ApplicationSettingsAggregate appSettings =
                ApplicationSettingsAggregateFactory.create(context);
        WidgetSettingsAccessor widgetLocationAccessor =
                WidgetSettingsAccessorFactory.create(context, widgetId);
        return new AutomaticLocationTask(appSettings, widgetLocationAccessor);
    }

    public static AutomaticLocationTask provideSetAppAndWidgetLocationToAutomaticallyDetectionUseCase(
            Context context) {
        ApplicationSettingsAggregate appSettings =
                ApplicationSettingsAggregateFactory.create(context);
        // Passes no widget accessor, for a search that was not started from a widget.
        return new AutomaticLocationTask(appSettings, null);
    }

    /**
     * Provide the use case to set the location of the app to the widget.
     *
     * @param context  the context to be used.
     * @param widgetId the widget id to be configured.
     * @return a use case.
     */
    public static SetLocationTask provideUpdateWidgetLocationWithAppLocationUseCase(
            Context context, int widgetId) {
        // Takes just the widget accessor, because the location to set is passed later when the
        // task runs.
        WidgetSettingsAccessor widgetLocationAccessor =
                WidgetSettingsAccessorFactory.create(context, widgetId);
        return new SetLocationTask(widgetLocationAccessor);
    }
}
