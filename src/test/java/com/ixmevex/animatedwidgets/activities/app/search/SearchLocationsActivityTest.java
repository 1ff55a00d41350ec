/*
 * Drives the location search screen under Robolectric in three flows. In two, search is opened for
 * a result from the weather details screen: typing a name, or taking the current-location row,
 * sends a place back, and details loads its weather. In the third, search is opened for widget 7:
 * a swipe deletes a saved place, and a tap saves the pick for the widget and asks for a widget
 * reload. pickFromDetails carries the result round trip, and a Pick callback chooses the row. The
 * assertions then read back the shared settings object to check what the screens stored.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import static com.ixmevex.animatedwidgets.todayweatherwidget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity;
import com.ixmevex.animatedwidgets.activities.app.location.LocationAccessTest;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchLocationsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings over the test application, made once per test instance. Tests seed places into it
     * before opening a screen and read the saved selection and list from it afterwards.
     */
    private final ApplicationSettingsAggregate settings = ApplicationSettingsAggregateFactory.create(app);
    /**
     * Oslo with a null fifth constructor argument; it is seeded as the selected place so details
     * first shows the title "Oslo".
     */
    private final LocationEntity oslo = new LocationEntity("Oslo", "NO", 59.91273, 10.74609, null, "Norway");

    /** The device's geocoder service: names every point "Nordnes". */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        /**
         * Reports a geocoder as present, so code that checks Geocoder.isPresent() goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns one address at exactly the asked coordinates, with locality "Nordnes" and
         * country code "NO", whatever maxResults is. The current-location row's title "Nordnes"
         * comes from this locality.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setLocality("Nordnes");
            address.setCountryCode("NO");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Reads location_title from the row-th child view now laid out. This is a child index, not an
     * adapter position, so it sees only rows that are attached to the list.
     */
    static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.location_title)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Puts the simulated wall clock at the host's real time, so code that reads the current
        // time sees today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Callback that runs once the search list has rows. It may type or check titles, and it
     * returns the child index to tap.
     */
    interface Pick {
        int row(Activity search, RecyclerView list) throws Exception;
    }

    /** Opens search from the details menu, picks a row there and waits for details to show the title. */
    static void pickFromDetails(WeatherDetailsActivity details, Pick pick, String title) throws Exception {
        shadowOf(details).clickMenuItem(R.id.menu_search_location);
        // The menu item must have started search for a result. Its intent is used both to build
        // the search activity and to route the result back to details.
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        SearchLocationsActivity search = Robolectric.buildActivity(SearchLocationsActivity.class, request.intent).setup().get();
        RecyclerView list = search.findViewById(R.id.locations);
        // Waits until the first rows are laid out, before the callback reads them.
        waitFor(() -> list.getChildCount() > 0);
        int row = pick.row(search, list);
        list.getChildAt(row).performClick();
        // A tap finishes search, but not at once, so the result code is read only after
        // isFinishing turns true.
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Search was built as a separate activity, so its result is handed to details by hand,
        // together with the original request intent.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        LocationAccessTest.waitForTitle(details, title);
    }

    @Test
    public void typedNameIsPickedSavedAndItsWeatherLoads() throws Exception {
        WeatherDetailsActivity details = Screens.open(Robolectric.buildActivity(WeatherDetailsActivity.class));
        pickFromDetails(details, (search, list) -> {
            // Before anything is typed, row 0 is the current-location entry.
            assertEquals("Based on your current location", rowTitle(list, 0));
            ((EditText) search.findViewById(R.id.search_location)).setText("Berg");
            // Typing "Berg" leaves two rows with Bergen first. After the pick, Bergen is both the
            // selected place and the first saved place.
            waitFor(() -> list.getChildCount() == 2);
            assertEquals("Bergen, Vestland, Norway", rowTitle(list, 0));
            return 0;
        }, "Bergen");
        assertEquals("Bergen", settings.getUserSelectedLocation().getName());
        assertEquals("Bergen", settings.getLocations().get(0).getName());
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void currentLocationIsNamedByTheGeocoderAndItsWeatherLoads() throws Exception {
        settings.addLocation(oslo);
        settings.setUserSelectedLocation(oslo);
        // Oslo is saved and selected first, so details opens titled "Oslo". The LocationAccessTest
        // helper then sets up location access for the device.
        LocationAccessTest.grantAndPlaceTheDevice();

        WeatherDetailsActivity details = Screens.open(Robolectric.buildActivity(WeatherDetailsActivity.class));
        LocationAccessTest.waitForTitle(details, "Oslo");
        pickFromDetails(details, (search, list) -> {
            // Row 0 is titled by the shadow geocoder. Picking it ends with details titled "Bergen"
            // and the settings switched to use the current location.
            assertEquals("Nordnes", rowTitle(list, 0));
            return 0;
        }, "Bergen");
        assertTrue(settings.isUseCurrentLocation());
    }

    /**
     * Fakes a left-to-right drag across the row at mid-height: down at x=10, moves to x=100 and to
     * width-10 over 100 ms, then up. Every event shares downTime t, as one gesture.
     */
    static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, row.getWidth() - 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, row.getWidth() - 10, y, 0));
    }

    @Test
    public void widgetPickUpdatesTheWidgetAndSwipeDeletesAPlace() throws Exception {
        LocationEntity bergen = new LocationEntity("Bergen", "NO", 60.39299, 5.32415, null, "Norway");
        settings.addLocation(oslo);
        settings.addLocation(bergen);
        settings.setUserSelectedLocation(bergen);
        // The controller is kept so the screen can be torn down later; 7 is the widget id that the
        // reload intents are checked for.
        ActivityController<SearchLocationsActivity> controller = Screens.controller(SearchLocationsActivity.class, 7);
        SearchLocationsActivity search = Screens.open(controller);
        RecyclerView list = search.findViewById(R.id.locations);
        // Three rows: the first row is followed by the two saved places, Bergen then Oslo.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Bergen", rowTitle(list, 1));
        assertEquals("Oslo", rowTitle(list, 2));

        // Swiping Bergen, the selected place, removes it. One saved place remains, and the app
        // falls back to the current location.
        swipe(list.getChildAt(1));
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Oslo", rowTitle(list, 1));
        assertEquals(1, settings.getLocations().size());
        assertTrue(settings.isUseCurrentLocation());

        // The background tasks run one at a time, and the finished screen is destroyed before the widget's task ends.
        // The reload that the swipe asked for is set aside first.
        List<Runnable> tasks = new ArrayList<>();
        // From here on, every AsyncTask body is queued in tasks instead of being run, so the loops
        // below decide when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        assertEquals(7, Screens.nextReload().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        list.getChildAt(1).performClick();
        // Runs the queued tasks one at a time, letting the main looper catch up after each, until
        // the tap has finished the screen. tasks.remove(0) throws if nothing is queued while the
        // screen is still open.
        while (!search.isFinishing()) {
            tasks.remove(0).run();
            Screens.idle();
        }
        // The tasks still queued then run against a destroyed activity.
        controller.pause().stop().destroy();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            Screens.idle();
        }
        // Widget 7's own settings and the app's selection both hold Oslo, and a second reload for
        // widget 7 was sent.
        assertEquals("Oslo", WidgetSettingsAccessorFactory.create(search, 7).getUserSelectedLocation().getName());
        assertEquals("Oslo", settings.getUserSelectedLocation().getName());
        assertEquals(7, Screens.nextReload().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }
}
