package com.ixmevex.animatedwidgets.common.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Provides banner ads.
 */
public final class BannerAdProvider {

    /**
     * Creates a banner ad to be placed in the given parent view.
     *
     * @param activity   The activity.
     * @param parentView The parent view where the ad view will be placed.
     * @param resources  The resources.
     * @param adUnitId   The ad unit id.
     */
    @NonNull
    public static BannerAd provideAdMobBanner(@NonNull Activity activity,
                                              @NonNull FrameLayout parentView,
                                              @NonNull Resources resources,
                                              @NonNull String adUnitId) {
        // resources is only validated and not passed on; the same checks run again in the BannerAd
        // constructor.
        Validator.validateNotNull(parentView, "parentView");
        Validator.validateNotNull(resources, "resources");
        Validator.validateNotNull(activity, "activity");
        Validator.validateNotNullOrEmpty(adUnitId, "adUnitId");
        // Each call creates a new BannerAd; nothing is cached or shared.
        return new BannerAd(activity, parentView, adUnitId);
    }
}
