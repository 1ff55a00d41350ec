package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.AddressUtil;

/**
 * Facade class that allows to inject an {@link LocationGeocoder} without
 * see its internal structure.
 */
public class LocationGeocoderFactory {
    /**
     * The log tag for this class.
     */
    private static final String TAG = "LocationGeocoderFactory";

    /**
     * This method allows to create new instance of the {@link LocationGeocoder} without to see its internal structure.
     *
     * @param applicationContext the application context.
     * @return the mentioned instance of {@link LocationGeocoder}.
     */
    public static LocationGeocoder create(Context applicationContext) {
        ApplicationSettingsAggregate applicationSettingsAggregate = ApplicationSettingsAggregateFactory.
                create(applicationContext);
        // AddressUtil is built from the application settings before it is handed to the geocoder.
        AddressUtil addressUtil = new AddressUtil(applicationSettingsAggregate);
        // Returns the Android geocoder alone, without LocationGeocoderWithFailover, so
        // CannotGetLocationException reaches the caller.
        return new AndroidLocationGeocoder(applicationContext, addressUtil);

    }
}
