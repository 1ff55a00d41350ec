/*
 * Reads the device's cached location through the standard Android location service, for
 * application-wide use rather than for one widget. getLocation picks the best enabled provider
 * that matches a shared low-power, coarse, no-cost criteria set. It then checks the location
 * permission through PermissionUtil and returns that provider's last known fix without asking for
 * a new one. Each failure becomes its own exception: no usable provider, a permission that is
 * missing or rejected, or no cached fix.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixmevex.animatedwidgets.util.exceptions.NoAvailableLocationProvidersException;
import com.ixmevex.animatedwidgets.util.exceptions.NoLocationFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.places.LocationPermissionDeniedException;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * The application-wide {@link LocationClient} implementation
 * which works with the location through the standard android classes.
 */
public class ApplicationLocationClientAndroid implements LocationClient {
    /**
     * The log tag for this class.
     */
    private static final String TAG = "ApplicationLocationClientAndroid";
    /**
     * The location criteria of this LocationClient.
     */
    private static final Criteria sLocationCriteria = new Criteria();

    static {
        // Set once when the class loads and shared by all instances; getLocation passes it to
        // getBestProvider.
        sLocationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        sLocationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        sLocationCriteria.setCostAllowed(false);
    }

    /**
     * The application context.
     */
    private final Context context;
    /**
     * The permission util.
     */
    private final PermissionUtil permissionUtil;

    /**
     * Creates a new instance of the {@link ApplicationLocationClientAndroid} class.
     *
     * @param context        the context of this application.
     * @param permissionUtil the permission util.
     */
    public ApplicationLocationClientAndroid(@NonNull Context context,
                                            @NonNull PermissionUtil permissionUtil) {
        Validator.validateNotNull(context);
        this.context = context;
        this.permissionUtil = permissionUtil;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Location getLocation() {

        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly set to true, only a currently enabled provider is returned, and the
        // result may be null, which TextUtils.isEmpty treats as empty.
        String bestProvider = locationManager.getBestProvider(sLocationCriteria, true);

        // A null or empty name, or a provider that is disabled after the lookup, skips to the
        // NoAvailableLocationProvidersException at the end.
        if (!TextUtils.isEmpty(bestProvider) && locationManager.isProviderEnabled(bestProvider)) {

            // When the check fails, the exception is thrown without a cause; the catch below
            // covers a SecurityException raised by the manager itself.
            if (this.permissionUtil.isLocationPermissionGranted()) {

                try {

                    // Only the cached fix is read, so the result can be old; a null result means
                    // the provider has no fix stored yet.
                    Location location = locationManager.getLastKnownLocation(bestProvider);

                    if (location != null) {
                        return location;
                    } else {
                        throw new NoLocationFoundException("Cannot find the location");
                    }

                } catch (SecurityException se) {
                    throw new LocationPermissionDeniedException("The location permission is not granted", se);
                }
            } else {
                throw new LocationPermissionDeniedException("The location permission is not granted");
            }
        }

        throw new NoAvailableLocationProvidersException("No available location provider.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestLocationUpdates(PendingIntent pendingIntent) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeLocationUpdates(PendingIntent pendingIntent) {

    }

}
