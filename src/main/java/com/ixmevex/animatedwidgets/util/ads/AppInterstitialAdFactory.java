/*
 * Builds an InterstitialAd for the activity, gives it its ad unit id, and pairs it with the
 * application settings that record when an ad was last shown. The AppInterstitialAd constructor
 * then starts the first load.
 */
package com.ixmevex.animatedwidgets.util.ads;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.InterstitialAd;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Provides interstitial ads.
 */
public final class AppInterstitialAdFactory {

    /**
     * Creates an interstitial ad and starts loading it.
     *
     * @param activity The activity.
     */
    @NonNull
    public static AppInterstitialAd createNewAppInterstitialAd(@NonNull final Activity activity) {
        Validator.validateNotNull(activity, "activity");
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        // The ad unit id is set here, before the wrapper's constructor calls loadAd.
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // The settings come from the application context, not from the activity itself.
        return new AppInterstitialAd(interstitialAd,
                ApplicationSettingsAggregateFactory.create(activity.getApplicationContext()));
    }
}
