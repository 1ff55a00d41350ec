// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.BaseAdView: an ad
// service that never fills; a load reports no fill to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        reportNoFill(adListener);
    }

    /** Tells the listener, on the main thread, that no ad filled. */
    static void reportNoFill(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
