// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.NativeExpressAdView; never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
