/*
 * Controls a native express ad shown inside a card, sized from the screen width. requestAd builds
 * the ad view on its first call, puts it in the card's container over a gradient background, and
 * loads a request. The load listener hides the whole card when loading fails. When loading
 * succeeds it shows the card, but only if setAdCanBeShown was called first. pause, resume and
 * destroy pass through to the ad view once it exists. The activity is held weakly, so requestAd
 * does nothing after the activity has been collected.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgetsfree.R;

import java.lang.ref.WeakReference;

final class NativeAdController {
    private final ViewUtils viewUtils;
    private final CardView cardView;
    private final Context context;
    private final LinearGradientDrawable gradientDrawable;
    private final LinearLayout adContainer;
    /**
     * Weak reference so the controller does not keep the activity alive; requestAd returns early
     * once this is cleared.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Null until the first requestAd, which is why every lifecycle method checks it before use.
     */
    private NativeExpressAdView adView;
    /**
     * Starts false, so a load that finishes before setAdCanBeShown leaves the card as it was.
     */
    private boolean adCanBeShown;

    NativeAdController(@NonNull CardView cardView,
                       @NonNull Context context, @NonNull LinearGradientDrawable gradientDrawable,
                       @NonNull final ViewUtils viewUtils,
                       @NonNull final Activity activity) {
        this.cardView = cardView;
        activityRef = new WeakReference<>(activity);
        this.context = context;
        this.viewUtils = viewUtils;
        this.gradientDrawable = gradientDrawable;
        // The ad view and the gradient background both go into this container, not into the card
        // itself.
        adContainer = (LinearLayout) cardView.findViewById(R.id.admob_native_ad_background_layout);
    }


    /**
     * Must run once per controller because each call adds another view to the container; requestAd
     * guards this with its null check.
     */
    private void createAdView(final Activity activity) {

        adView = new NativeExpressAdView(activity);

        int roundedHeight;
        int adWidth = calculateAdWidth();
        //the height is derived from the width and kept between 250 and 1200.
        double valueCalculated = calculateAdWidth() / 1.91;
        // Example: a width of 328 dp gives 328 / 1.91 = 171.7, plus 140 is 311.7, truncated to
        // 311. A width of 100 dp gives 192, which is raised to 250.
        int height = (int) (valueCalculated + 140);
        if (height < 250) {
            roundedHeight = 250;
        } else {
            roundedHeight = height;
        }
        if (roundedHeight > 1200) roundedHeight = 1200;

        adView.setAdSize(new AdSize(adWidth, roundedHeight));
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adContainer.addView(adView);
        int startColor = ContextCompat.getColor(context, R.color.color200);
        int endColor = ContextCompat.getColor(context, com.facebook.R.color.cardview_light_background);

        Drawable gradientDrawable = this.gradientDrawable.getDrawable(startColor, endColor, 0.0f, 0.95f);
        viewUtils.setBackground(adContainer, gradientDrawable);
    }

    /**
     * Converts the pixel width to dp by dividing by the density and truncating. Example: 1080 px
     * at density 3.0 gives 360 dp, minus 32 gives 328.
     */
    private int calculateAdWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int internalMargin = 8;
        int externalMargin = 8;
        int padding = 8;
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        //the screen width in dp minus the margins and paddings around the ad.
        int dpWidth = (int) (widthPixels / density)
                - externalMargin - internalMargin - padding - padding;
        // Caps very wide screens so the width stays within 1200, the same bound the height uses.
        if (dpWidth > 1200) dpWidth = 1200;
        return dpWidth;
    }

    /**
     * Each call installs a fresh listener, replacing the previous one, and then issues a new
     * request on the same view.
     */
    final void requestAd() {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (adView == null) {
            createAdView(activity);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

               // Failure hides the whole card, not just the ad view, so the gradient container
               // disappears as well.
               hideAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    public final void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Hides the whole card, including the container and its background.
     */
    public final void hideAd() {
        cardView.setVisibility(View.GONE);
    }

    public final void loadAd(Fragment fragment) {
        requestAd();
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

    public final void setAdCanBeShown() {
        adCanBeShown = true;
    }

    public final void setAdCanNotBeShown() {
        adCanBeShown = false;
    }

    /**
     * Only ever makes the card visible. Clearing the flag later does not hide a card that is
     * already shown.
     */
    public final void showAd() {
        if (adCanBeShown) {
            cardView.setVisibility(View.VISIBLE);
        }
    }
}
