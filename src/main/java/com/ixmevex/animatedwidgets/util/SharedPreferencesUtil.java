package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class used for managing the storing of data into shared
 * pref files.
 */
public class SharedPreferencesUtil {

    /**
     * The tag for this class.
     */
    public static String TAG = "SharedPreferencesUtil";

    private final Context context;

    /**
     * Create a new instance.
     * @param context the context.
     */
    public SharedPreferencesUtil(final Context context) {
        this.context = context;
    }

    private String removeSpecialCharactersFromFileName(final String fileName) {
        // The characters | ? * < " : > + / are replaced with '_'. Distinct names can collide, e.g.
        // "a:b" and "a/b" both map to "a_b".
        return fileName.replaceAll("[|\\?*<\":>+/]", "_");
    }

    /**
     * Store the {@code data} into a file specified by 'fileName' into shared preferences.
     *
     * @param data     The data to be saved.
     * @param fileName The file name.
     * @param key      The key.
     */
    public void cacheData(final String data,
                          final String fileName,
                          final String key) {
        // Null or blank file names make the call store nothing, silently.
        if (fileName == null) {
            return;
        }

        if (fileName.trim().length() == 0) {
            return;
        }

        final String fileNamePrepared = removeSpecialCharactersFromFileName(fileName);

        final SharedPreferences preferences
                = context.getSharedPreferences(fileNamePrepared, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, data);

        // apply commits in memory at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Get data from shared pref file. The returned data is associated with the key, which
     * is stored in a file.
     *
     * @param fileName saved data is situated in this file.
     * @param key access the shared pref data from this key.
     * @return Get data from shared pref file.
     */
    public String getCachedData(final String fileName, final String key) {
        // Unlike cacheData, a blank file name is not rejected here.
        if (fileName == null) {
            return null;
        }

        final String fileNamePrepared = removeSpecialCharactersFromFileName(fileName);

        final SharedPreferences preferences
                = context.getSharedPreferences(fileNamePrepared, Context.MODE_PRIVATE);

        // A missing key yields null.
        final String res = preferences.getString(key, null);

        return res;
    }

    /**
     * <p>Remove all the data stored in the file with name {@code fileName}.</p>
     *
     * @param fileName the file to remove.
     */
    public void removeCacheData(final String fileName) {

        if (fileName == null) {
            return;
        }

        final String fileNamePrepared = removeSpecialCharactersFromFileName(fileName);

        final SharedPreferences preferences =
                context.getSharedPreferences(fileNamePrepared, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();

        // All keys in the file are removed; the preference file itself remains.
        editor.clear();

        editor.apply();
    }
}
