/*
 * Static factories that wire the Places helpers, and the GeoNames autocomplete helper, with their
 * network and locale dependencies. The first two build a new NetworkUtil, HttpConnectionUtil and
 * LocaleUtil on every call, so the objects they return share no instances.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.NetworkUtil;
import com.ixmevex.animatedwidgets.util.location.places.GeoNamesPlacesAutocompleteUtil;
import com.ixmevex.animatedwidgets.util.network.NetworkInjection;
import com.ixmevex.animatedwidgets.util.validation.Validator;

public class PlaceUtilFactory {

    public static PlaceAutocompleteUtil create(final Context context) {
        final NetworkUtil networkUtil = new NetworkUtil(context);
        final HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
        final LocaleUtil localeUtil = new LocaleUtil();
        return new PlaceAutocompleteUtil(httpConnectionUtil, localeUtil);
    }

    public static PlaceDetailsUtil createPlaceDetails(final Context context) {
        final NetworkUtil networkUtil = new NetworkUtil(context);
        final HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
        final LocaleUtil localeUtil = new LocaleUtil();
        // The same context is also stored by PlaceDetailsUtil for string lookup, so it stays
        // referenced as long as that object lives.
        return new PlaceDetailsUtil(httpConnectionUtil, localeUtil, context);
    }

    @NonNull
    public static GeoNamesPlacesAutocompleteUtil provideGeoNamesPlacesAutocompleteUtil(@NonNull final Application application) {
        // Validator checks the application before use. The HTTP client comes from NetworkInjection
        // instead of a new HttpConnectionUtil as in the methods above.
        Validator.validateNotNull(application, "application");
        return new GeoNamesPlacesAutocompleteUtil(NetworkInjection.provideHttpClient(), application);
    }
}
