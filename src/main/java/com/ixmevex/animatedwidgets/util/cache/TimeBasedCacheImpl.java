/*
 * Keeps a bounded number of values in an LruCache, each wrapped with an absolute expiry time.
 * Expired values are removed in two ways: lazily on get, and by one background sweep scheduled on
 * a single daemon thread. Each put, and each remove or sweep that leaves entries behind, may move
 * that sweep earlier toward the soonest known expiry. All of this happens under a shared lock, so
 * the sweeps form a chain that continues until the cache is empty. Shutting down the executor
 * marks the instance as destroyed.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.support.v4.util.LruCache;

import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimeBasedCacheImpl<V> implements TimeBasedCache<V> {
    private static final String TAG = "TimeBasedCache";

    /**
     * Each entry counts as one, so the constructor's limit is an entry count. The least recently
     * used entries are evicted once it is reached, whether or not they have expired.
     */
    private LruCache<String, TimeBasedCacheValue<V>> lruCache;
    private ScheduledExecutorService executorService;
    /**
     * Guards lruCache and the pending-task handle across caller threads and the sweep thread.
     */
    private final Object lock = new Object();
    /**
     * Handle of the one pending sweep; null before the first put, and set back to null inside a
     * sweep just before that sweep schedules the next one.
     */
    private ScheduledFuture<?> taskToRemoveExpiredValuesFuture;

    /**
     * Creates a TimeBasedCacheImpl with 60 elements as maximum
     */
    public TimeBasedCacheImpl() {
        this(60);
    }

    /**
     * Creates a TimeBasedCacheImpl with number as maximum elements size
     *
     * @param maxElementsSize max number of elements to store in the cache
     */
    public TimeBasedCacheImpl(int maxElementsSize) {
        this.lruCache = new LruCache<String, TimeBasedCacheValue<V>>(maxElementsSize);
        // Daemon threads keep a pending sweep from holding the process open.
        executorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * destroy shuts the executor down, so its shutdown state doubles as the destroyed flag for put
     * and remove.
     */
    private void checkIfIsDestroyed() {
        if (executorService.isShutdown()) {
            throw new WidgetException("The time based cache is destroyed");
        }
    }

    private Map.Entry<String, TimeBasedCacheValue<V>> findTheFirstKeyValueThatWillExpire() {
        // snapshot returns a copy, so the scan is not disturbed by later changes to lruCache; the
        // result is null when the cache is empty.
        Set<Map.Entry<String, TimeBasedCacheValue<V>>> cacheValues = lruCache.snapshot().entrySet();

        Map.Entry<String, TimeBasedCacheValue<V>> entryWillExpireFirst = null;
        for (Map.Entry<String, TimeBasedCacheValue<V>> keyValue : cacheValues) {

            if (entryWillExpireFirst == null || keyValue.getValue().isExpiringBefore(entryWillExpireFirst.getValue())) {
                entryWillExpireFirst = keyValue;
            }
        }

        return entryWillExpireFirst;
    }

    private void removeExpiredValues() {
        // Iterating a snapshot lets entries be removed from lruCache inside the loop; callers
        // already hold the lock.
        final Set<Map.Entry<String, TimeBasedCacheValue<V>>> cacheValues = lruCache.snapshot().entrySet();

        for (final Map.Entry<String, TimeBasedCacheValue<V>> keyValue : cacheValues) {
            if (keyValue.getValue().isExpired()) {
                //Remove the key from the LRU cache
                lruCache.remove(keyValue.getKey());
            }
        }
    }

    /**
     * Keeps at most one sweep pending and replaces it when a sooner expiry arrives. The extra
     * millisecond starts the sweep just after the expiry instant, so isExpired holds when it
     * checks. For example, a pending sweep 10000 ms away and a new 3000 ms entry give 10000 >
     * 3000, so the old sweep is cancelled and a new one is set for 3001 ms. A new 20000 ms entry
     * leaves the old sweep in place.
     */
    private void setupTaskToRemoveExpiredValues(long cacheDurationInMilliseconds) {
        try {
            final Runnable taskToRemoveExpiredValues = new ExpiredValuesRemover();
            if (taskToRemoveExpiredValuesFuture == null) {
                // Launch the task for the first time.
                taskToRemoveExpiredValuesFuture = executorService.schedule(taskToRemoveExpiredValues,
                        cacheDurationInMilliseconds + 1, TimeUnit.MILLISECONDS);
            } else {
                // Reschedule only if the pending task is done or would start later than needed.
                if (taskToRemoveExpiredValuesFuture.isDone() || taskToRemoveExpiredValuesFuture.getDelay(TimeUnit.MILLISECONDS) > cacheDurationInMilliseconds) {
                    // Cancel the task before to launch another
                    taskToRemoveExpiredValuesFuture.cancel(true);
                    // Launch the task with the delay between the current timeInMilliseconds and the one that will expire first
                    if (taskToRemoveExpiredValuesFuture.isDone()) {
                        // cancel leaves the future done whether it stopped the task or the task
                        // had already finished, so this branch is taken after the cancel above.
                        taskToRemoveExpiredValuesFuture = executorService.schedule(taskToRemoveExpiredValues,
                                cacheDurationInMilliseconds + 1, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }catch(Throwable error){
            // Scheduling failures are ignored.
        }
    }

    private void setupTaskToRemoveExpiredValues(Time2 expirationTime){
        Assertion.assertNotNull(expirationTime);
        // A past expiry gives a negative delay, which the scheduler treats as zero, so the sweep
        // runs at once.
        setupTaskToRemoveExpiredValues(expirationTime.getDelayFromNow(TimeUnit.MILLISECONDS));
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts any pending sweep and refuses new ones, then evictAll empties the
        // entries. After this, put and remove throw WidgetException.
        executorService.shutdownNow();
        lruCache.evictAll();
    }

    @Override
    public V get(String key) {
        Validator.validateNotNull(key);

        synchronized (lock) {
            TimeBasedCacheValue<V> timeBasedCacheValue = lruCache.get(key);
            if (timeBasedCacheValue == null) {
                return null;
            } else {
                // An expired entry found here is removed at once instead of waiting for the sweep,
                // and remove also re-aims the sweep.
                if (timeBasedCacheValue.isExpired()) {
                    //Remove the expired key from the cache right away.
                    remove(key);
                    return null;
                }
                return timeBasedCacheValue.getValue();
            }
        }
    }

    @Override
    public void put(String key, V value, long cacheDuration, TimeUnit timeUnit) {
        checkIfIsDestroyed();
        Validator.validateNotNull(key);
        Validator.validateNotNull(value);

        synchronized (lock) {
            // Expiry and the task delay both keep milliseconds.
            lruCache.put(key, new TimeBasedCacheValue<>(value,
                    Time2.from(System.currentTimeMillis() + timeUnit.toMillis(cacheDuration))));
            // Example: 5 seconds gives an entry expiring at now + 5000 ms and a sweep request of
            // 5000 ms, which is scheduled at 5001 ms.
            setupTaskToRemoveExpiredValues(timeUnit.toMillis(cacheDuration));
        }
    }

    @Override
    public void put(String key, V value, Time2 expirationTime) {
        checkIfIsDestroyed();
        Validator.validateNotNull(key);
        Validator.validateNotNull(value);
        Validator.validateNotNull(expirationTime);

        synchronized (lock) {
            lruCache.put(key, new TimeBasedCacheValue<>(value, expirationTime));
            // The delay is measured from this moment to expirationTime.
            setupTaskToRemoveExpiredValues(expirationTime);
        }
    }

    @Override
    public void remove(String key) {
        checkIfIsDestroyed();
        Validator.validateNotNull(key);

        synchronized (lock) {
            // A missing key changes nothing here, but the sweep is still re-aimed below.
            lruCache.remove(key);

            //Try to update the task to remove expired values
            Map.Entry<String, TimeBasedCacheValue<V>> entryWillExpireFirst = findTheFirstKeyValueThatWillExpire();
            // Empty cache: any pending sweep is left as it is and will find nothing to remove.
            if (entryWillExpireFirst == null) {
                return;
            }

            Time2 time = (entryWillExpireFirst.getValue()).getExpirationTime();
            // This can only move the sweep earlier. If the removed entry was the soonest to
            // expire, the old sweep stays pending, finds nothing expired, and then reschedules
            // itself for the new earliest expiry.
            setupTaskToRemoveExpiredValues(time);
        }
    }

    /**
     * Sweep run on the executor thread. Each run schedules the next one for the earliest remaining
     * expiry, forming a chain that ends when the cache is empty.
     */
    class ExpiredValuesRemover implements Runnable {
        private ExpiredValuesRemover() {}

        @Override
        public void run() {
            try {
                synchronized (lock) {
                    removeExpiredValues();

                    //Try to setup the new task to remove expired values
                    Map.Entry<String, TimeBasedCacheValue<V>> entryWillExpireFirst = findTheFirstKeyValueThatWillExpire();
                    // When we arrive here the scheduled task has run
                    taskToRemoveExpiredValuesFuture = null;
                    // No entries left: the chain stops until the next put schedules a sweep again.
                    if (entryWillExpireFirst == null) {
                        return;
                    }

                    Time2 time = entryWillExpireFirst.getValue().getExpirationTime();
                    // The handle was cleared above, so setup takes its first branch and schedules
                    // a new task instead of cancelling the one running now.
                    setupTaskToRemoveExpiredValues(time);
                }
            }catch(Throwable error){
                // Failures of the background task are ignored.
            }
        }
    }
}
