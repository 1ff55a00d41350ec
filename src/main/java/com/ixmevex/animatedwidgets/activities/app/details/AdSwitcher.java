/*
 * Chooses between a native ad card and a fallback banner card, and forwards lifecycle and
 * visibility calls to one or both of them. A failed native load hides the native card, requests
 * the banner and clears a static flag; from then on, loadAd and showAd use the banner.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.validation.Validator;

final class AdSwitcher {

    private final NativeAdPresenter nativeAd;
    private final NativeAdController bannerAd;
    /**
     * Static, so after one native failure every AdSwitcher in the process uses the banner for the
     * rest of the process's life.
     */
    private static boolean useNativeAd = true;

    AdSwitcher(@NonNull final NativeAdPresenter nativeAd,
                      @NonNull final NativeAdController bannerAd) {
        Validator.validateNotNull(nativeAd);
        Validator.validateNotNull(bannerAd);
        this.nativeAd = nativeAd;
        this.bannerAd = bannerAd;
        this.nativeAd.setOnAdFailedToLoad(new SimpleCommand() {
            @Override
            public void execute() {
                nativeAd.hideAd();
                bannerAd.requestAd();
                useNativeAd = false;
            }
        });
        // Shows whichever card the flag selects, so a switcher created after a native failure
        // starts on the banner.
        this.showAd();
    }

    public void destroy() {
        bannerAd.destroy();
    }

    public void hideAd() {
        bannerAd.hideAd();
        nativeAd.hideAd();
    }

    public void loadAd(final Fragment fragment) {
        try {
            // Returns early when the fragment is not attached, because the native path loads
            // through the fragment's LoaderManager.
            if (!fragment.isAdded()) {
                return;
            }
            if (useNativeAd) {
                nativeAd.loadAd(fragment);
            } else {
                bannerAd.loadAd(fragment);
            }
        } catch (Exception ex) {

        }
    }

    public void pause() {
        bannerAd.pause();
    }

    public void resume() {
        bannerAd.resume();
    }

    public void setAdCanBeShown() {
        nativeAd.setAdCanBeShown();
        bannerAd.setAdCanBeShown();
    }

    public void setAdCanNotBeShown() {
        nativeAd.setAdCanNotBeShown();
        bannerAd.setAdCanNotBeShown();
    }

    public void showAd() {
        if (useNativeAd) {
            nativeAd.showAd();
            bannerAd.hideAd();
        } else {
            bannerAd.showAd();
            nativeAd.hideAd();
        }
    }
}
