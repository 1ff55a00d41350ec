package com.ixmevex.animatedwidgets.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Each key is stored as three entries: the value, key + "_expiration_time" and key + "_timestamp",
 * both in epoch milliseconds. All keys are also listed under KEYS_SET_KEY so a background sweep
 * can find and remove expired ones. The sweep runs at most once per configured interval.
 */
public class SharedPreferencesCache implements TimeBasedCache<String> {
    private static final String TAG = "SharedPreferencesCache";

    private final static String KEY_EXPIRATION_SUFFIX = "_expiration_time";
    private final static String KEY_TIMESTAMP_SUFFIX = "_timestamp";
    private final static String KEYS_SET_KEY = "KeysSetKey";
    private final static String KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED = "KeyLastTimeWhenExpiredValuesWereRemoved";

    private final String fileName;

    private final Context context;

    private final SharedPreferences sharedPreferences;

    private final int secondsToWaitUntilToCheckForExpiredValues;

    private final ExecutorService executorService;

    private final Object lock = new Object();

    private boolean isObjectValid;

    public SharedPreferencesCache(String fileName, Context context) {
        // 86400 seconds is one day between sweeps.
        this(fileName, context, 86400);
    }

    public SharedPreferencesCache(String fileName, Context context, int secondsToWaitUntilToCheckForExpiredValues) {
        Validator.validateNotNullOrEmpty(fileName);
        Validator.validateNotNull(context);

        this.fileName = fileName;
        this.context = context;
        this.secondsToWaitUntilToCheckForExpiredValues = secondsToWaitUntilToCheckForExpiredValues;

        this.sharedPreferences = this.context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
        this.executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = Executors.defaultThreadFactory().newThread(runnable);
                // A daemon thread does not keep the process alive.
                result.setDaemon(true);
                return result;
            }
        });
        // Recording now as the last sweep time, when none is stored yet, delays the first sweep by
        // one full interval after the cache is first created.
        if (!sharedPreferences.contains(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)) {
            setLastTimeWhenTheExpiredValuesWereRemovedToNow();
        }
        isObjectValid = true;
    }

    @Override
    public void destroy() {
        validateObject();

        synchronized (lock) {
            try {
                // Marked invalid first so every later call throws IllegalStateException;
                // shutdownNow interrupts a running sweep.
                isObjectValid = false;
                executorService.shutdownNow();

                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                // commit writes synchronously, so the entries are cleared before the backing XML
                // file under shared_prefs is deleted.
                editor.commit();

                final String path = context.getFilesDir().getParent() + "/shared_prefs/" + fileName + ".xml";
                final File file = new File( path );

                file.delete();
            } catch (Exception e) {
                // Failures while deleting the cache are ignored.
            }
        }
    }

    @Override
    public String get(String key) {
        validateObject();
        Validator.validateNotNull(key);

        synchronized (lock) {
            // A key counts as present only when its expiration entry exists.
            boolean containsKey = sharedPreferences.contains(key + KEY_EXPIRATION_SUFFIX);

            if (!containsKey) {
                return null;
            } else {
                // The fallback date lies in the past, so a missing entry would read as expired.
                long expirationDateInEpochMilliseconds = sharedPreferences.getLong(key + KEY_EXPIRATION_SUFFIX,
                        Time2.of(1978, 1,1 ).toEpochMilliseconds());

                if (Time2.from(expirationDateInEpochMilliseconds).isInThePast()) {
                    // If the value has expired remove the value associated with the keys of the map.
                    remove(key);
                    return null;
                }
                return sharedPreferences.getString(key, null);
            }
        }
    }

    public Time2 getTimeStamp(String key){
        validateObject();
        // Unlike get, an empty key is rejected here.
        Validator.validateNotNullOrEmpty(key);

        synchronized (lock) {
            boolean containsKey = sharedPreferences.contains(key + KEY_TIMESTAMP_SUFFIX);

            if (!containsKey) {
                return null;
            }else{
                // Reads the stored insertion time from the _timestamp entry.
                long timestampInEpochMilliseconds = sharedPreferences.getLong(key + KEY_TIMESTAMP_SUFFIX, 0);
                return Time2.from(timestampInEpochMilliseconds);
            }
        }
    }

    /**
     * Ignores the expiration time and never removes the entry. Returns null only when no
     * expiration entry exists.
     */
    public String getValueEvenIsExpired(String key){
        validateObject();
        Validator.validateNotNull(key);

        synchronized (lock) {
            boolean containsKey = sharedPreferences.contains(key + KEY_EXPIRATION_SUFFIX);

            if (!containsKey) {
                return null;
            } else {
                return sharedPreferences.getString(key, null);
            }
        }
    }

    @Override
    public void put(String key, String value, long duration, TimeUnit timeUnit) {
        validateObject();
        Validator.validateNotNullOrEmpty(key);
        Validator.validateNotNullOrEmpty(value);
        Validator.validateNotNull(timeUnit);
        validateKey(key);

        synchronized (lock) {
            // The duration is truncated to whole seconds and cast to int. For example, 1500 ms
            // gives 1 s, and more than Integer.MAX_VALUE seconds is capped at Integer.MAX_VALUE.
            put(key, value, Time2.now().plusSeconds((int) Math.min(timeUnit.toSeconds(duration), Integer.MAX_VALUE)));
        }
    }

    /**
     * Validation happens in the delegated put. The lock is reentrant, so taking it again there
     * does not block.
     */
    public void put(String key, String value, long duration, TimeUnit timeUnit, Time2 timestamp){
        synchronized (lock){
            put(key, value, Time2.now().plusSeconds((int) Math.min(timeUnit.toSeconds(duration), Integer.MAX_VALUE)), timestamp);
        }
    }

    @Override
    public void put(String key, String value, Time2 expirationTime) {
        // The insertion timestamp defaults to now.
        put(key, value, expirationTime, Time2.now());
    }

    public void put(String key, String value, Time2 expirationTime, Time2 timestamp){
        validateObject();
        Validator.validateNotNullOrEmpty(key);
        Validator.validateNotNullOrEmpty(value);
        Validator.validateNotNull(expirationTime);
        validateKey(key);
        Validator.validateNotNull(timestamp);

        synchronized (lock) {
            // Save the keys with expiration dates in the shared preferences to be able to iterate the values
            // stored to be able to remove the values expired.
            final Set<String> currentKeysWithExpirationDates = sharedPreferences.getStringSet(KEYS_SET_KEY,new LinkedHashSet<String>());

            // Edit the preferences by creating the new editor
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Store the key and the value
            editor.putString(key, value);

            // Add the new key to the set where holds all the keys saved in the shared preferences.
            final Set<String> keysSet = new HashSet<>();
            // The set returned by getStringSet must not be modified, so a fresh set is built and
            // stored instead.
            keysSet.addAll(currentKeysWithExpirationDates);
            keysSet.add(key);
            editor.putStringSet(KEYS_SET_KEY, keysSet);

            // Store the expiration  date
            editor.putLong(key + KEY_EXPIRATION_SUFFIX, expirationTime.toEpochMilliseconds());

            // Also store the insertion time
            editor.putLong(key + KEY_TIMESTAMP_SUFFIX, timestamp.toEpochMilliseconds());

            // And apply the changes to the shared preferences
            editor.apply();
        }

        // Checked outside the lock. The task repeats the check under the lock, so extra
        // submissions do nothing.
        if(isTimeToRemoveExpiredValues()){
            // Remove the values expired asynchronously.
            removeExpiredValues();
        }
    }

    @Override
    public void remove(String key) {
        validateObject();
        Validator.validateNotNullOrEmpty(key);
        validateKey(key);

        synchronized (lock) {
            // Entries are removed only when the value entry exists; a lone expiration or timestamp
            // entry stays.
            boolean containsKey = sharedPreferences.contains(key);
            if (!containsKey) {
                return;
            }

            // Edit the preferences by creating the new editor
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            // Remove the key of the set where holds all the keys
            final Set<String> currentKeysWithExpirationDates = sharedPreferences.getStringSet(KEYS_SET_KEY,new LinkedHashSet<String>());

            // The value, both companion entries and the key set go into one editor, so apply
            // writes them together.
            editor.remove(key);
            editor.remove(key + KEY_EXPIRATION_SUFFIX);
            editor.remove(key + KEY_TIMESTAMP_SUFFIX);

            final Set<String> keysSet = new HashSet<>();
            keysSet.addAll(currentKeysWithExpirationDates);
            keysSet.remove(key);
            editor.putStringSet(KEYS_SET_KEY, keysSet);
            // And apply the changes to the shared preferences
            editor.apply();
        }
    }

    /**
     * Without a recorded sweep time, a sweep is due at once. For example, a last sweep at 10:00
     * with 86400 seconds makes the next one due at 10:00 the following day.
     */
    private boolean isTimeToRemoveExpiredValues(){
        if(!sharedPreferences.contains(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)){
            return true;
        }

        Time2 lastRemovedExpirationDate = Time2.from(sharedPreferences.getLong(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED, Time2.of(1978, 1,1 ).toEpochMilliseconds()));
        Time2 nextRemovedExpirationDate = lastRemovedExpirationDate.plusSeconds(secondsToWaitUntilToCheckForExpiredValues);

        // If the 'expiration date to remove' is in the past is the time to remove the expired values.
        return nextRemovedExpirationDate.isInThePast();
    }

    private boolean isValueExpiredForKey(String key){
        boolean containsKey = sharedPreferences.contains(key + KEY_EXPIRATION_SUFFIX);

        // A listed key without an expiration entry counts as expired.
        if(!containsKey){
            return true;
        }
        long expirationDateInEpochMilliseconds = sharedPreferences.getLong(key + KEY_EXPIRATION_SUFFIX, Time2.of(1978, 1,1 ).toEpochMilliseconds());
        return Time2.from(expirationDateInEpochMilliseconds).isInThePast();

    }

    private void removeExpiredValues() {
        executorService.submit(new RemoveExpiredValuesTask());
    }

    private void setLastTimeWhenTheExpiredValuesWereRemovedToNow(){
        // Edit the preferences by creating new editor
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED, Time2.now().toEpochMilliseconds());
        editor.apply();
    }

    private void validateKey(String key){
        Assertion.assertNotNullOrEmpty(key);

        // Reserved names are refused so a caller's key cannot overwrite bookkeeping entries. For
        // example, key "a_timestamp" would clash with the timestamp of key "a".
        if(key.endsWith(KEY_EXPIRATION_SUFFIX) || key.endsWith(KEY_TIMESTAMP_SUFFIX) || key.equals(KEYS_SET_KEY) || key.equals(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)){
            throw new IllegalArgumentException("The key cannot have this suffix: " + key);
        }
    }

    private void validateObject(){
        if(!isObjectValid){
            throw new IllegalStateException("The state of teh object is invalid");
        }
    }

    class RemoveExpiredValuesTask implements Runnable {

        private RemoveExpiredValuesTask() {}

        @Override
        public void run() {
            // Takes the same lock as the public methods, so a sweep never interleaves with get,
            // put or remove.
            synchronized (lock){
                if(!isTimeToRemoveExpiredValues()){
                    return;
                }
                final Set<String> keysWithExpirationDates = sharedPreferences.getStringSet(KEYS_SET_KEY, new LinkedHashSet<String>());

                // Iterate over a copy of the keys so that removing expired values does not modify the
                // set being iterated.
                final List<String> keysWithExpirationDatesCopy = new ArrayList<>(keysWithExpirationDates);
                for(String key: keysWithExpirationDatesCopy) {
                    boolean isExpired = isValueExpiredForKey(key);

                    if(isExpired) {
                        // remove validates the object, so after destroy it throws and the
                        // exception ends the task inside its Future.
                        remove(key);
                    }
                }

                // Recorded even when nothing expired, which postpones the next sweep by a full
                // interval.
                setLastTimeWhenTheExpiredValuesWereRemovedToNow();
            }
        }
    }
}
