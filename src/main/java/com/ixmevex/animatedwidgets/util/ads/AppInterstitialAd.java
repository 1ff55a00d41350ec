package com.ixmevex.animatedwidgets.util.ads;

import android.support.annotation.NonNull;
import android.text.format.Time;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to wrap com.google.android.gms.ads.InterstitialAd. The ad is requested on creation
 * and again after each close; it is shown at most once every few minutes.
 */
public final class AppInterstitialAd {
    private static final long MIN_MILLIS_BETWEEN_ADS = TimeUnit.MINUTES.toMillis(5);

    private final InterstitialAd interstitialAd;
    private final ApplicationSettingsAggregate applicationSettingsAggregate;
    private AdListener adListener;

    /**
     * Package-private, so instances come from AppInterstitialAdFactory.
     */
    AppInterstitialAd(@NonNull final InterstitialAd interstitialAd,
                      @NonNull final ApplicationSettingsAggregate applicationSettingsAggregate) {
        Validator.validateNotNull(interstitialAd, "interstitialAd");
        Validator.validateNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
        this.interstitialAd = interstitialAd;
        this.applicationSettingsAggregate = applicationSettingsAggregate;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
                // The listener set by the caller serves one display only.
                final AdListener listener = adListener;
                adListener = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        loadAd();
    }

    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only if the ad was shown: false when none is loaded or one was shown less
     * than MIN_MILLIS_BETWEEN_ADS ago.
     */
    public boolean displayAdd() {
        final long now = System.currentTimeMillis();
        final Time lastTimeShown = applicationSettingsAggregate.getLastTimeWhenAdWasShown();
        if (!interstitialAd.isLoaded()
                || (lastTimeShown != null && now - lastTimeShown.toMillis(false) < MIN_MILLIS_BETWEEN_ADS)) {
            return false;
        }
        final Time time = new Time();
        time.set(now);
        applicationSettingsAggregate.setLastTimeWhenAdWasShown(time);
        interstitialAd.show();
        return true;
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    /**
     * Only onAdClosed is passed on to the listener.
     */
    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }
}
