/*
 * Holds one process-wide instance each of an in-memory time-based cache and a
 * SharedPreferences-backed cache, and the getters create them lazily. The destroy methods tear an
 * instance down and clear its field, so the next getter call builds a fresh one.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.content.Context;

public class AppCache {
    private static final String FILE_NAME_FOR_SHARED_PREFERENCES_CACHE = "appSharedPreferencesCache";

    private static TimeBasedCache<Object> timeBasedCache = new TimeBasedCacheImpl<>();

    private static SharedPreferencesCache sharedPreferencesCache;

    public static void destroySharedPreferencesCache(){
        sharedPreferencesCache.destroy();
        sharedPreferencesCache = null;
    }

    public static void destroyTimeBasedCache(){
        timeBasedCache.destroy();
        timeBasedCache = null;
    }

    /**
     * The context is used only when the instance is created; later calls return the existing cache
     * whatever context they pass.
     */
    public static SharedPreferencesCache getSharedPreferencesCache(Context context) {
        if (sharedPreferencesCache == null) {
            sharedPreferencesCache = new SharedPreferencesCache(FILE_NAME_FOR_SHARED_PREFERENCES_CACHE, context);
        }
        return sharedPreferencesCache;
    }

    public static TimeBasedCache<Object> getTimeBasedCache() {
        if (timeBasedCache == null) {
            timeBasedCache = new TimeBasedCacheImpl<>();
        }
        return timeBasedCache;
    }
}
