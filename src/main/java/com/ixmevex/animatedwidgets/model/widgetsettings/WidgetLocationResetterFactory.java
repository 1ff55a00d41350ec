package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepository;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepositoryFactory;

/**
 * Responsible for creating WidgetLocationResetter instances.
 */
public final class WidgetLocationResetterFactory {

    /**
     * Creates an WidgetLocationResetter instance.
     *
     * @param applicationContext Application Context, not {@code null}.
     * @return WidgetLocationResetter instance, never {@code null}.
     */
    public static WidgetLocationResetter create(final Context applicationContext){

        // The repository is built here, so callers only need to supply the application context.
        final ApplicationSettingsRepository settingsRepository = ApplicationSettingsRepositoryFactory.create(applicationContext);

        return new WidgetLocationResetter(applicationContext, settingsRepository);
    }
}
