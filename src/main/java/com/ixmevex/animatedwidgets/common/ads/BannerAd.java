/*
 * Wraps one AdMob banner docked at the bottom center of a parent FrameLayout. The first load
 * reuses a view with id banner_ad_view from the parent if one exists. Otherwise it builds one with
 * the unit id and the configured height, adds it, then shows it and sends a request. Failures go
 * to the optional listener. Later loads only make the view visible again. Parent and activity are
 * held weakly, so load does nothing once either is collected. hide, show, pause, resume and
 * destroy do nothing until a view exists.
 */
package com.ixmevex.animatedwidgets.common.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgets.util.validator.Assertion;
import com.ixmevex.animatedwidgetsfree.R;
import com.ixmevex.animatedwidgetsfree.WeatherApp;

import java.lang.ref.WeakReference;

/**
 * Helper class to wrap com.google.android.gms.ads.AdView.
 */
public final class BannerAd {

    /**
     * Checked non-empty in the constructor; used only when a new view is built.
     */
    private final String adUnitId;
    @NonNull
    private final WeakReference<FrameLayout> parentViewRef;
    @NonNull
    private final WeakReference<Activity> activityRef;
    /**
     * Null until load finds or builds a view; it can stay null if the parent or activity has been
     * collected.
     */
    private AdView adView;

    BannerAd(
            @NonNull final Activity activity,
            @NonNull FrameLayout parentView,
            @NonNull String adUnitId) {
        Validator.validateNotNull(activity, "activity");
        Validator.validateNotNull(parentView, "parentView");
        Validator.validateNotNullOrEmpty(adUnitId, "adUnitId");
        this.adUnitId = adUnitId;
        parentViewRef = new WeakReference<FrameLayout>(parentView);
        activityRef = new WeakReference<Activity>(activity);
        WeatherApp.init(activity.getApplication());
    }


    public final void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public final void hide() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public final void load(@Nullable final AdLoadFailureListener listener) {
        if (adView != null) {
            // A repeat call only re-shows the view: no new request is sent, and this call's
            // listener is not attached.
            show();
            return;
        }
        if (adView == null) {
            FrameLayout parentView = parentViewRef.get();
            if (parentView != null) {
                // A view found here is used as it is, without this code setting its unit id or
                // size.
                adView = (AdView) parentView.findViewById(R.id.banner_ad_view);
                if (adView == null) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        Assertion.assertNotNull(activity, "activity");
                        AdView adView = new AdView(activity);
                        adView.setAdUnitId(adUnitId);
                        this.adView = adView;
                        // The dimension is in pixels, truncated to int. The width wraps its
                        // content so the banner is centred by gravity.
                        final int height = (int) activity.getResources().getDimension(R.dimen.banner_ad_height);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, height);
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // The id lets a later BannerAd on the same parent find and reuse this view
                        // at the lookup above.
                        this.adView.setId(R.id.banner_ad_view);
                        this.adView.setLayoutParams(params);
                        parentView.addView(this.adView, params);
                        this.adView.setAdSize(AdSize.a);
                    }
                }
            }
        }
        if (adView == null) {
            // Reached when the parent or activity was already collected; nothing is shown or
            // requested.
            return;
        }
        show();
        AdRequest adRequest = new AdRequest.Builder().build();
        // A listener is attached only when one is given; otherwise the view keeps whatever
        // listener it already had.
        if (listener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    listener.onAdFailedToLoad(errorCode);
                }
            });
        }
        adView.loadAd(adRequest);
    }

    public final void pause() {
        if (adView != null) {
            adView.pause();
        }
    }


    public final void resume() {
        if (adView != null) {
            adView.resume();
        }

    }

    public final void show() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
