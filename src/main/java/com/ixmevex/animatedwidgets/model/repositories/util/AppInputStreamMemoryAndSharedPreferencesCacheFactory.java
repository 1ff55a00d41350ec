package com.ixmevex.animatedwidgets.model.repositories.util;

import android.content.Context;

import com.ixmevex.animatedwidgets.util.cache.AppCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * <p>
 *     This is a factory class which helps to create {@link MemoryAndSharedPreferencesCache} instances.
 * </p>
 */
public class AppInputStreamMemoryAndSharedPreferencesCacheFactory {

    /**
     * Unused; kept for logging.
     */
    private final static String TAG = AppInputStreamMemoryAndSharedPreferencesCacheFactory.class.getSimpleName();

    private static MemoryAndSharedPreferencesCache instance;

    /**
     * Creates and gets a {@link MemoryAndSharedPreferencesCache} instance.
     * @param context current context.
     * @return a {@link MemoryAndSharedPreferencesCache} instance.
     */
    public static MemoryAndSharedPreferencesCache get(Context context){
        Validator.validateNotNull(context);
        // Built on the first call only; later calls return the same shared instance and do not use
        // the context they pass, so it must be safe to keep across the app.
        if (instance == null) {
            instance = new MemoryAndSharedPreferencesCache(
                    AppCache.getSharedPreferencesCache(context),
                    AppCache.getTimeBasedCache(), InputStreamConverter.getInputStreamConverter());
        }
        return instance;
    }
}
