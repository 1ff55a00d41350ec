// Stand-in for Google Mobile Ads (play-services-ads) com.google.android.gms.ads.AdSize; `a` is the
// code's hidden name for the 320x50 banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize a = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
