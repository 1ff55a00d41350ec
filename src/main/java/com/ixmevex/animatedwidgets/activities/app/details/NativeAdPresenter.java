/*
 * Loads one native ad through the fragment's LoaderManager and renders it into a card. The card
 * shows a title, a cover image sized to the card, a call-to-action with an attention animation, an
 * AdChoices badge and a clickable body. showAd controls visibility and respects the adCanBeShown
 * flag; hideAd does not check the flag. On a failed result, or on any exception while binding, the
 * card is hidden and the registered failure command runs, which lets the caller switch to another
 * ad source.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.activities.common.ads.AudienceNativeAdLoader;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.animations.AnimationInjection;
import com.ixmevex.animatedwidgets.util.animations.NotifyUserOfViewAnimation;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgetsfree.R;

final class NativeAdPresenter {
    final Context context;
    final LinearGradientDrawable gradientDrawable;
    final ViewUtils viewUtils;
    RelativeLayout backgroundLayout;
    RelativeLayout bodyLayout;
    MediaView mediaView;
    TextView titleView;
    TextView callToActionView;
    /**
     * Built once over the call-to-action view and started each time an ad is bound.
     */
    final NotifyUserOfViewAnimation callToActionAnimation;
    /**
     * Created on the first bound ad and then kept, so repeated loads do not stack several badges
     * in the title container.
     */
    AdChoicesView adChoicesView;
    final ImageView adTextView;
    final Activity activity;
    private CardView cardView;
    /**
     * Optional; every failure path checks it for null before running it.
     */
    SimpleCommand adFailedCommand;
    /**
     * Only showAd reads this flag, so clearing it keeps a hidden card hidden but does not hide a
     * card that is already visible.
     */
    private boolean adCanBeShown = true;

    NativeAdPresenter(@NonNull final CardView cardView,
                             @NonNull final ViewUtils viewUtils,
                             @NonNull final Context context,
                             @NonNull final LinearGradientDrawable gradientDrawable,
                             @NonNull final Activity activity) {
        this.viewUtils = viewUtils;
        this.context = context;
        this.gradientDrawable = gradientDrawable;
        this.activity = activity;
        this.cardView = cardView;

        titleView = (TextView) this.cardView.findViewById(R.id.native_ad_title);
        mediaView = (MediaView) this.cardView.findViewById(R.id.native_ad_media);
        backgroundLayout = (RelativeLayout) this.cardView.findViewById(R.id.native_ad_background_layout);
        callToActionView = (TextView) this.cardView.findViewById(R.id.native_ad_call_to_action);
        bodyLayout = (RelativeLayout) this.cardView.findViewById(R.id.native_ad_body_layout);
        adTextView = (ImageView) this.cardView.findViewById(R.id.native_ad_ad_text);
        callToActionAnimation = AnimationInjection.provideNotifyUserOfViewAnimation(callToActionView, true);
    }

    public void hideAd() {
        cardView.setVisibility(View.GONE);
    }

    public void loadAd(final Fragment fragment) {
        // initLoader reuses an existing loader with id FIRST, so calling this again on the same
        // fragment delivers the existing result again instead of starting a new request.
        fragment.getLoaderManager().initLoader(DisplayMode.FIRST, null,
                new NativeAdLoaderCallbacks());
    }

    public void setAdCanBeShown() {
        this.adCanBeShown = true;
    }

    public void setAdCanNotBeShown() {
        this.adCanBeShown = false;
    }

    public void setOnAdFailedToLoad(SimpleCommand failedCommand) {
        this.adFailedCommand = failedCommand;
    }

    public void showAd() {
        if (adCanBeShown) {
            cardView.setVisibility(View.VISIBLE);
        }
    }

    final class NativeAdLoaderCallbacks implements LoaderManager.LoaderCallbacks<AsyncResult<NativeAd>> {


        @Override
        public Loader<AsyncResult<NativeAd>> onCreateLoader(int id, Bundle args) {
            AudienceNativeAdLoader loader = new AudienceNativeAdLoader(activity,
                    "YOUR_PLACEMENT_ID", 300);
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<AsyncResult<NativeAd>> loader,
                                   final AsyncResult<NativeAd> asyncResult) {
            // A failed result never reaches the binding code; the card is hidden before the
            // failure command runs.
            if (asyncResult.hasFailed()) {
                hideAd();
                if (adFailedCommand != null) {
                    adFailedCommand.execute();
                }
                return;
            }
            final NativeAd ad = asyncResult.getResult();
            try {
                // Detaches any earlier registration before this ad is registered on bodyLayout
                // below, because the same ad can be delivered more than once.
                ad.unregisterView();
                showAd();

                int topColor =
                        ContextCompat.getColor(context, R.color.color200);
                int bottomColor =
                        ContextCompat.getColor(context, com.facebook.R.color.cardview_light_background);
                Drawable background = gradientDrawable.getDrawable(
                        topColor,
                        bottomColor,
                        0.0f,
                        0.95f);

                viewUtils.setBackground(backgroundLayout, background);
                titleView.setText(ad.getAdTitle());
                NativeAd.Image image = ad.getAdCoverImage();
                int width = image.getWidth();
                int height = image.getHeight();
                DisplayMetrics display = context.getResources().getDisplayMetrics();
                int screenWidth = display.widthPixels;
                // Uses the body layout's width once it has been laid out; before that, getWidth
                // returns 0 and the display width is used instead.
                if (bodyLayout.getWidth() > 0) {
                    screenWidth = bodyLayout.getWidth();
                }
                int screenHeight = display.heightPixels / 3;
                // Scales the cover image to that width while keeping its aspect ratio, capped at a
                // third of the display height. Example: a 1200 by 628 image in a 1080-pixel body
                // gives 1080/1200*628 = 565.2, truncated to 565; on a 1920-pixel-tall display the
                // cap is 640, so the height is 565.
                final double newHeightDouble = ((double) screenWidth / (double) width) * height;
                final int newHeight = Math.min((int) (newHeightDouble), screenHeight);
                mediaView.setLayoutParams(new FrameLayout.LayoutParams(
                        screenWidth,
                        newHeight));
                mediaView.setNativeAd(ad);
                callToActionView.setText(ad.getAdCallToAction());
                callToActionView.setVisibility(View.VISIBLE);
                adTextView.setVisibility(View.VISIBLE);
                callToActionAnimation.startAnimation();
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(context, ad, true);
                    LinearLayout adChoicesViewContainer = (LinearLayout) backgroundLayout
                            .findViewById(R.id.native_ad_card_title);
                    adChoicesViewContainer.addView(adChoicesView, 0);
                }
                ad.registerViewForInteraction(bodyLayout);
                AppTrackerFactory.getSafeAppTracker(context).sendActionUi("NativeAd", "Success");
            } catch (Exception e) {
                e.getMessage();
                AppTrackerFactory.getSafeAppTracker(context).sendActionUi("NativeAd", "Exception");
                hideAd();
                if (adFailedCommand != null) {
                    adFailedCommand.execute();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<NativeAd>> loader) {

        }
    }
}
