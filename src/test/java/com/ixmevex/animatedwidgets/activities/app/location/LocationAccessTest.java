/*
 * Runs the details activity under Robolectric through its location paths. One path is a permission
 * prompt denied with a rationale, then denied for good, then granted from app settings. The other
 * is location turned off with permission held, then enabled through the system settings screen.
 * Public static helpers grant the permission and give a network fix near Bergen, answer the
 * permission prompt by handing a result back to the activity, and wait for a toolbar title. Each
 * test ends when the title reads Bergen, as loaded from the server TestServer starts.
 */
package com.ixmevex.animatedwidgets.activities.app.location;

import static com.ixmevex.animatedwidgets.todayweatherwidget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationAccessTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed location service, used to turn location off and on.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Sets the emulated clock to wall time after the server starts.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** The device: location permission given, a network fix in Bergen. */
    public static void grantAndPlaceTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // A test calls this just before returning from a settings screen, so the reload on return
        // finds a permission, an enabled network provider and a last fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(60.39);
        fix.setLongitude(5.33);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    public static void waitForTitle(Activity details, String title) throws Exception {
        Toolbar toolbar = details.findViewById(R.id.main_toolbar);
        // Polls until the title matches; String.valueOf turns a null title into "null" so the wait
        // goes on.
        waitFor(() -> title.equals(String.valueOf(toolbar.getTitle())));
    }

    /** The next screen the activity opened for a result. */
    private static Intent nextStarted(Activity activity) {
        // Takes the next start-for-result off the queue, null if none; each call consumes one, so
        // two calls in a row read different starts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Answers the system's location permission prompt, as the platform hands the answer back. */
    public static void answer(Activity activity, boolean rationale, int grant) {
        Intent prompt = nextStarted(activity);
        // Under Robolectric the permission request shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS; the answer goes back as its result with the names and
        // results extras.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        String[] names = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(names[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Sets what shouldShowRequestPermissionRationale returns from now on: true models a first
        // refusal, false a refusal for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[0], rationale);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant}));
        // Runs pending main-thread work so the activity has acted on the answer before the caller
        // checks.
        Screens.idle();
    }

    @Test
    public void deniedShowsTheCardWhoseActionLeadsToTheGrantAndTheLoad() throws Exception {
        // No permission is granted yet, so the activity asks at once.
        WeatherDetailsActivity details = Screens.open(Robolectric.buildActivity(WeatherDetailsActivity.class));
        // Denied once: the card shows and the search opens by itself; the card's action asks again.
        answer(details, true, PackageManager.PERMISSION_DENIED);
        View card = details.findViewById(R.id.no_location_found_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(SearchLocationsActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        // The card's action asks again, and the next answer call consumes that prompt.
        details.findViewById(R.id.no_location_found_action).performClick();

        // Denied for good: no search; the action opens the app's settings, and a grant there loads.
        answer(details, false, PackageManager.PERMISSION_DENIED);
        assertNull(nextStarted(details));
        details.findViewById(R.id.no_location_found_action).performClick();
        Intent settings = nextStarted(details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        grantAndPlaceTheDevice();
        // A cancelled result, as on back from settings, is enough for the load: the activity
        // checks the permission again on return.
        shadowOf(details).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForTitle(details, "Bergen");
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void noProviderOpensEnableLocationDialogWhoseSettingsReturnReloads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission held but location off, so the activity opens the enable-location dialog found
        // below by its tag.
        shadowOf(locationManager).setLocationEnabled(false);
        WeatherDetailsActivity details = Screens.open(Robolectric.buildActivity(WeatherDetailsActivity.class));
        // Polls until the dialog fragment is attached, since it may come after the first frame.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("AppEnableLocationAccessDialogTag") != null);
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("AppEnableLocationAccessDialogTag");
        dialog.getDialog().findViewById(R.id.enable_location_button).performClick();
        Intent settings = nextStarted(details);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Location is turned on before the settings result comes back, so the reload finds an
        // enabled provider.
        shadowOf(locationManager).setLocationEnabled(true);
        grantAndPlaceTheDevice();
        shadowOf(details).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForTitle(details, "Bergen");
    }
}
