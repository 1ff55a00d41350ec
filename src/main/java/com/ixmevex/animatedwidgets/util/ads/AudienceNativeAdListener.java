package com.ixmevex.animatedwidgets.util.ads;

import android.support.annotation.Nullable;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

/**
 * Receives the outcome of an AudienceNativeAd load.
 */
public interface AudienceNativeAdListener {
    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, @Nullable AdError error);
}
