/*
 * Fragment that shows an interstitial ad, optionally before running an action, and skips ads when
 * the settings report the ads or animations package as bought. onCreate prepares the ad only when
 * that package is not bought. showAdAndRun then decides whether to show the ad and when to run the
 * action: either right away or after the ad is closed.
 */
package com.ixmevex.animatedwidgets.activities.common;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.ixmevex.animatedwidgets.common.Executable;
import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.ads.AppInterstitialAd;
import com.ixmevex.animatedwidgets.util.ads.AppInterstitialAdFactory;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.WeatherApp;

public class InterstitialAdFragment extends BaseFragment {
    private AppInterstitialAd interstitialAd;

    /**
     * Outcome by case: if the fragment is not added, nothing happens, not even the action; buyers
     * run the action at once; with no action, a loaded ad is shown and nothing else; with a loaded
     * ad, the action runs from onAdClosed, or at once if displayAdd returns false; otherwise the
     * action runs at once.
     */
    private void showAdAndRun(final Executable action) {
        if (!isAdded()) {
            return;
        }
        if(ApplicationSettingsAggregateFactory.create(this.getActivity().getApplicationContext())
                .isAdsOrAnimationsPackageBought())
        {
            if(action != null) {
                action.execute();
            }

            return; // Advertisements are not presented for those who bought the do not show advertisements package
        }

        if(action == null)
        {
            if(this.interstitialAd != null) {
                if(this.interstitialAd.isLoaded()) {
                    this.interstitialAd.displayAdd();
                }
            }

            return;
        }

        if(this.interstitialAd != null) {
            if(this.interstitialAd.isLoaded()) {
                if(action != null) {
                    this.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            action.execute();
                        }
                    });
                }

                // If the ad does not display, the action runs now so the caller's flow still
                // continues.
                boolean wasAdDisplayed = this.interstitialAd.displayAdd();
                if(!wasAdDisplayed) {
                    action.execute();
                }
                return;
            }
        }

        action.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(ApplicationSettingsAggregateFactory.create(this.getActivity().getApplicationContext())
                .isAdsOrAnimationsPackageBought())
        {
            return;
        }

        // A setup failure leaves interstitialAd null, and showAdAndRun then runs actions without
        // an ad.
        try {
            // Advertisements are not presented for those who bought the do not show advertisements package
            WeatherApp.init(this.getActivity().getApplication());
            this.interstitialAd = AppInterstitialAdFactory.createNewAppInterstitialAd(this.getActivity());
        } catch (Exception ex) {
            ex.getMessage();
            this.interstitialAd = null;
        }
    }

    public void showInterstitialAd() {
        showAdAndRun(null);
    }

    /**
     * A null action is rejected here; the ad-only path is reached only through the no-argument
     * overload.
     */
    public void showInterstitialAd(final Executable action) {
        Validator.validateNotNull(action);
        showAdAndRun(action);
    }
}
