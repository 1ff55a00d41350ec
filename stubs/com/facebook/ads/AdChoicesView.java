// Stand-in for Facebook Audience Network (pre-4.99 API) com.facebook.ads.AdChoicesView; shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
