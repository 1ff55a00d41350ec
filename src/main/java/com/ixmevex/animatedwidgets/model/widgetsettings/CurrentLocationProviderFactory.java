package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoderFactory;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

/**
 * Creates a CurrentLocationProvider object.
 */
public final class CurrentLocationProviderFactory {

    /**
     * Creates a new instance of the CurrentLocationProvider object.
     * @param context : The application context.
     * @return Returns a new instance of the CurrentLocationProvider object using android.
     */
    public static CurrentLocationProvider create(@NonNull final Context context) {
        // The application-level location utility is always used, since this factory has no
        // per-widget variant.
        LocationGeocoder locationGeocoder = LocationGeocoderFactory.create(context);
        LocationUtil locationUtil = LocationUtilWithFailoverFactory.createApplicationLocation(context);
        return new CurrentLocationProvider(context, locationUtil, locationGeocoder);
    }
}
