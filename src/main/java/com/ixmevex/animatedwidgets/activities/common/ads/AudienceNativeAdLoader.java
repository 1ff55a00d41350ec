/*
 * Loads one native ad through an AudienceNativeAd wrapper and hands it to the Loader framework,
 * wrapped in an AsyncResult as a success or as a failure carrying a WidgetException.
 * onStartLoading creates the wrapper only when none exists, passing in the placement, a time-based
 * cache, a listener and adCount, and then requests an ad. onForceLoad requests another ad from
 * that same wrapper, so it relies on a start having happened first. onReset destroys the wrapper
 * unless the placement is the default Facebook native placement. The listener delivers results
 * only while the loader is started.
 */
package com.ixmevex.animatedwidgets.activities.common.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.common.AdPlacementId;
import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.util.ads.AudienceNativeAd;
import com.ixmevex.animatedwidgets.util.ads.AudienceNativeAdListener;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.cache.AppCache;
import com.ixmevex.animatedwidgets.util.validation.Validator;

public final class AudienceNativeAdLoader extends Loader<AsyncResult<NativeAd>> {

    /**
     * Checked non-null and non-empty in the constructor; onReset compares it case-insensitively
     * with the default placement id to decide whether the ad survives a reset.
     */
    private final String placementId;
    /**
     * Passed unchanged to the AudienceNativeAd constructor.
     */
    private final int adCount;
    /**
     * Null until the first onStartLoading, and null again after a reset for any non-default
     * placement; otherwise it is reused across starts.
     */
    private AudienceNativeAd audienceAd;

    public AudienceNativeAdLoader(@NonNull final Context context,
                                  @NonNull final String placementId,
                                  final int adCount) {
        super(context);
        Validator.validateNotNullOrEmpty(placementId);
        this.placementId = placementId;
        this.adCount = adCount;
    }

    @Override
    public final void onForceLoad() {
        super.onForceLoad();
        // Uses the wrapper that onStartLoading built.
        audienceAd.loadAd();
    }

    @Override
    public final void onReset() {
        super.onReset();
        // The ad of the default Facebook placement is kept across resets.
        if (audienceAd != null &&
                !placementId.equalsIgnoreCase(AdPlacementId.FACEBOOK_NATIVE_AD_PLACEMENT_ID.toValue())) {
            // Clearing the field makes the next onStartLoading build a fresh wrapper and listener.
            audienceAd.destroy();
            audienceAd = null;
        }
    }

    @Override
    public final void onStartLoading() {
        super.onStartLoading();
        if (audienceAd == null) {
            audienceAd = new AudienceNativeAd(this.getContext(), placementId, AppCache.getTimeBasedCache(), new AudienceNativeAdListener() {
                @Override
                public final void onAdLoaded(NativeAd ad) {
                    // Callbacks that arrive while the loader is stopped or reset are dropped
                    // instead of delivered.
                    if (AudienceNativeAdLoader.this.isStarted()) {
                        AsyncResult result = AsyncResult.createSuccessResult(ad);
                        AudienceNativeAdLoader.this.deliverResult(result);
                    }
                }

                @Override
                public final void onError(NativeAd ad, AdError error) {
                    if (AudienceNativeAdLoader.this.isStarted()) {
                        AsyncResult<NativeAd> result = AsyncResult.createFailureResult(
                                new WidgetException(error != null ? error.getErrorMessage() :
                                        " null error."));
                        AudienceNativeAdLoader.this.deliverResult(result);
                    }
                }
            }, adCount);
        }
        // Runs on every start, including when the wrapper is reused, so each start requests an ad.
        audienceAd.loadAd();
    }

    @Override
    public final void stopLoading() {
        super.stopLoading();
    }
}
