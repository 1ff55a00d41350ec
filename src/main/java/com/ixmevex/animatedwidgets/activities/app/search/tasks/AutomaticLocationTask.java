/*
 * Marks location as automatically detected in the application-wide settings and, when one is
 * given, in a per-widget settings store. It runs as an AsyncOperation with no input and no result.
 */
package com.ixmevex.animatedwidgets.activities.app.search.tasks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.common.async.AsyncOperation;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.util.validation.Validator;

public final class AutomaticLocationTask extends AsyncOperation<Void, Void>
{
    private final ApplicationSettingsAggregate locationSettings;
    private final WidgetSettingsAccessor locationRepository;

    public AutomaticLocationTask(@NonNull final ApplicationSettingsAggregate locationSettings,
                                 @Nullable final WidgetSettingsAccessor locationRepository){
        Validator.validateNotNull(locationSettings);

        this.locationSettings = locationSettings;
        this.locationRepository = locationRepository;
    }

    @Override
    protected final Void execute(Void... params) {
        // The widget store is optional, so a task built with null only updates the application
        // settings.
        if(this.locationRepository != null)
        {
            this.locationRepository.setAutomaticallyDetectLocation();
        }

        // The application settings are updated on every run, after the optional widget store.
        this.locationSettings.setAutomaticallyDetectLocation();

        return null;
    }
}
