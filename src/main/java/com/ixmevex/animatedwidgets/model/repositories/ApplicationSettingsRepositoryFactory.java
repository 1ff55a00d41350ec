package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettingsSerializer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntitySerializer;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

/**
 * Factory class to create the ApplicationSettingsRepository instances with all its dependencies.
 */
public class ApplicationSettingsRepositoryFactory {

    /** The constant TAG. */
    public static final String TAG = "ApplicationSettingsRepositoryFactory";

    /**
     * Creates a new ApplicationSettingsRepository with all dependencies provided.
     * @param context the android context.
     * @return the ApplicationSettingsRepository with all dependencies provided but the android context.
     */
    public static ApplicationSettingsRepository create(final Context context){

        // Each call builds new serializers and a new SharedPreferencesUtil, so nothing is shared
        // between repositories.
        ApplicationSettingsSerializer applicationSettingsSerializer =
                new ApplicationSettingsSerializer(
                        new LocationEntitySerializer(), new LocaleUtil());
        // context is used only here, to reach the stored preferences.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        return new ApplicationSettingsRepository(sharedPreferencesUtil, applicationSettingsSerializer);
    }
}
