// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.AdView (banner); never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
