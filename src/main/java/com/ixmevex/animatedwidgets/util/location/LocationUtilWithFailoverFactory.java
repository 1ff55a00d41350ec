package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Creates a new {@link LocationUtil} instance.
 */
public class LocationUtilWithFailoverFactory {

    /**
     * The log tag for this class.
     */
    private static final String TAG = "LocationUtilWithFailoverFactory";

    /**
     * Creates a new instance of the {@link LocationUtil} class which will be connected with the widget.
     * If the google play services are available it will use them or it will fall to the
     * standard android api.
     *
     * @param widgetId the id of the current widget.
     * @param context  the context of this application.
     * @return the new {@link LocationUtil} instance.
     */
    public static LocationUtil create(int widgetId, Context context) {

        // One PermissionUtil is shared by both clients, so both check the same permission state.
        PermissionUtil permissionUtil = new PermissionUtil(context);
        // The widget client requests fresh fixes delivered to this widget's service.
        // createApplicationLocation uses a client that only reads the cached fix.
        LocationClient androidLocationClient = new LocationClientAndroid(
                widgetId,
                context,
                permissionUtil);

        PlayServicesLocationClientUtil playServicesLocationClientUtil =
                new PlayServicesLocationClientUtil(context, permissionUtil);

        LocationClient locationClientPlayServices = new LocationClientPlayServices(playServicesLocationClientUtil);

        // Play services availability is checked on every getCurrentLocation call, so the choice of
        // client follows the device at that moment.
        return new LocationUtil(
                context,
                androidLocationClient,
                locationClientPlayServices,
                GoogleApiAvailability.getInstance());
    }

    /**
     * Creates a new instance of the {@link LocationUtil} class which will be connected with the application.
     * If the google play services are available it will use them or it will fall to the
     * standard android api.
     *
     * @param context the context of this application.
     * @return the new {@link LocationUtil} instance.
     */
    public static LocationUtil createApplicationLocation(Context context) {

        // Fails fast on a null context before any client is built.
        Validator.validateNotNull(context);

        PermissionUtil permissionUtil = new PermissionUtil(context);
        ApplicationLocationClientAndroid androidLocationClient = new ApplicationLocationClientAndroid(
                context,
                permissionUtil);

        PlayServicesLocationClientUtil playServicesLocationClientUtil =
                new PlayServicesLocationClientUtil(context, permissionUtil);

        LocationClient locationClientPlayServices = new LocationClientPlayServices(playServicesLocationClientUtil);

        return new LocationUtil(
                context,
                androidLocationClient,
                locationClientPlayServices,
                GoogleApiAvailability.getInstance());
    }
}
