package com.ixmevex.animatedwidgets.util.location;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.exceptions.NoAvailableLocationProvidersException;
import com.ixmevex.animatedwidgets.util.exceptions.NoLocationFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.places.LocationPermissionDeniedException;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;

/**
 * Tied to one widget. Unlike ApplicationLocationClientAndroid, it requests a fresh fix when the
 * cached one is missing or old and delivers it to TodayWeatherWidgetService.
 */
public class LocationClientAndroid implements LocationClient {
    private static final String TAG = "LocationClientAndroid";
    private static final Criteria sLocationCriteria = new Criteria();
    /**
     * The age in milliseconds after which the last known location is considered stale
     * and a new single update is requested.
     */
    private static final long STALE_LOCATION_MILLIS = 1801800L;

    static {
        sLocationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        sLocationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        sLocationCriteria.setCostAllowed(false);
    }

    private final Context context;
    /**
     * The id of the current widget.
     */
    private final int widgetId;
    /**
     * The permission util.
     */
    private final PermissionUtil permissionUtil;

    /**
     * Creates a new instance of the {@link LocationClientAndroid} class.
     *
     * @param widgetId       the id of the current widget.
     * @param context        the context of this application.
     * @param permissionUtil the permission util.
     */
    public LocationClientAndroid(int widgetId,
                                 @NonNull Context context,
                                 @NonNull PermissionUtil permissionUtil) {


        this.context = context;
        this.widgetId = widgetId;
        this.permissionUtil = permissionUtil;
    }


    /**
     * Builds the intent that starts TodayWeatherWidgetService with action OnLocationUpdate for
     * this widget only.
     */
    private PendingIntent createOnLocationFoundPendingIntent() {
        Intent updateServiceIntent = new Intent(context, TodayWeatherWidgetService.class);
        updateServiceIntent.setAction("OnLocationUpdate");
        //we use the unique data to differentiate the intents when otherwise they would be identical
        // the data is the widget identification
        Uri uriData = Uri.parse("widget" + this.widgetId);
        updateServiceIntent.setData(uriData);
        // The widget id is sent as a one-element array under EXTRA_APPWIDGET_IDS.
        updateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.widgetId});
        // The request code is always 0, so uniqueness rests on the per-widget data uri.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent instead of creating
        // a second one.
        return PendingIntent.getService(this.context, 0, updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private boolean hasLocationPermission() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Location getLocation() {

        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = locationManager.getBestProvider(sLocationCriteria, true);

        if (!TextUtils.isEmpty(bestProvider) && locationManager.isProviderEnabled(bestProvider)) {

            if (this.permissionUtil.isLocationPermissionGranted()) {

                // The single-update request sits inside this try, so a SecurityException from it
                // also becomes LocationPermissionDeniedException.
                try {

                    Location location = locationManager.getLastKnownLocation(bestProvider);
                    // The threshold is 1,801,800 ms, about 30 minutes. A fix taken 40 minutes ago
                    // (2,400,000 ms) triggers a request but is still returned below.
                    boolean doNewLocationRequire = location == null || System.currentTimeMillis() - location.getTime() >= STALE_LOCATION_MILLIS;
                    if (doNewLocationRequire) {
                        // Request a fresh location when there is none or the last one is stale.
                        locationManager.requestSingleUpdate(
                                bestProvider,
                                createOnLocationFoundPendingIntent()
                        );

                    }

                    // A stale fix is still returned. Only a missing fix throws, even though a
                    // single update was just requested, and that update arrives later through the
                    // service.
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
