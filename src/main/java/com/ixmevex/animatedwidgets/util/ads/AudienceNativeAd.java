/*
 * Shares a loaded NativeAd between instances for one placement through a TimeBasedCache. loadAd
 * first asks the cache: on a hit, it hands the cached ad to the listener and leaves its own
 * NativeAd unloaded. On a miss, it requests an ad, and the SDK callback stores the result before
 * reporting it. destroy removes the entry only when it holds this instance's own ad.
 */
package com.ixmevex.animatedwidgets.util.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to wrap com.facebook.ads.NativeAd. A loaded ad is kept in the cache for
 * cacheSeconds under its placement id, so a new instance for the same placement reuses it instead
 * of sending a new request.
 */
public final class AudienceNativeAd {
    /**
     * The prefix keeps these keys apart from other entries in a cache shared as TimeBasedCache of
     * Object.
     */
    private static final String CACHE_KEY_PREFIX = "AudienceNativeAd:";

    private final NativeAd nativeAd;
    private final String cacheKey;
    private final TimeBasedCache<Object> cache;
    private final AudienceNativeAdListener listener;

    public AudienceNativeAd(@NonNull final Context context,
                            @NonNull final String placementId,
                            @NonNull final TimeBasedCache<Object> cache,
                            @NonNull final AudienceNativeAdListener listener,
                            final int cacheSeconds) {
        Validator.validateNotNull(context, "context");
        Validator.validateNotNullOrEmpty(placementId, "placementId");
        Validator.validateNotNull(cache, "cache");
        Validator.validateNotNull(listener, "listener");
        this.cacheKey = CACHE_KEY_PREFIX + placementId;
        this.cache = cache;
        this.listener = listener;
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The error is reported with this instance's nativeAd rather than the ad argument.
                listener.onError(nativeAd, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is stored before the listener runs, so a load started from inside
                // onAdLoaded already finds it.
                cache.put(cacheKey, ad, cacheSeconds, TimeUnit.SECONDS);
                listener.onAdLoaded((NativeAd) ad);
            }
        });
    }

    public void destroy() {
        // This is an identity check, so an entry put there by another instance for the same
        // placement stays in the cache.
        if (cache.get(cacheKey) == nativeAd) {
            cache.remove(cacheKey);
        }
        nativeAd.destroy();
    }

    public void loadAd() {
        final Object cachedAd = cache.get(cacheKey);
        // instanceof also turns a missing or expired entry (null) into a miss that falls through
        // to a real request.
        if (cachedAd instanceof NativeAd) {
            listener.onAdLoaded((NativeAd) cachedAd);
            return;
        }
        nativeAd.loadAd();
    }
}
