// Stand-in for an obfuscated app-links helper (a.c); hands on to the served bolts-applinks.
package a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

public final class c {
    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        return AppLinks.getTargetUrlFromInboundIntent(context, intent);
    }
}
