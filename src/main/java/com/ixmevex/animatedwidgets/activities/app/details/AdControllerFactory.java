/*
 * Builds the ad pair for the details screen: a NativeAdPresenter bound to the first card and a
 * NativeAdController bound to the second. Both share the same context, gradient, view helper and
 * activity, and are handed to an AdSwitcher, which wires the fallback between them.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;

import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;

final class AdControllerFactory {

    public static AdSwitcher create(@NonNull final CardView adViewCardFacebook,
                                    @NonNull final CardView adViewCardBanner,
                                    @NonNull final Context context,
                                    @NonNull final LinearGradientDrawable gradientDrawable,
                                    @NonNull final ViewUtils viewUtils,
                                    @NonNull final Activity activity) {
        NativeAdPresenter adFacebook = new NativeAdPresenter(adViewCardFacebook,
                viewUtils, context, gradientDrawable, activity);
        NativeAdController adBanner = new NativeAdController(adViewCardBanner, context,
                gradientDrawable, viewUtils, activity);
        // The switcher's constructor calls showAd, so one of the two cards is made visible before
        // this returns.
        return new AdSwitcher(adFacebook, adBanner);
    }
}
