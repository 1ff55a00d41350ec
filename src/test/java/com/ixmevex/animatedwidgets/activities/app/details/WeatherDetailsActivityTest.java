/*
 * Drives the weather details activity under Robolectric against the local server that TestServer
 * starts. It checks what the screen shows against the server's own JSON and XML answers, and how
 * the screen reacts to no network, an unreachable server, drawer items and a widget launch. Each
 * setUp clears the in-memory caches and picks Oslo as the user's place. Each test then launches
 * through the package's launcher intent or a widget intent and polls with waitFor until the title
 * and refresh state settle. Helpers read views by id, fetch server paths, pull regex groups out of
 * text, and send touch events or drawer picks.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import static com.ixmevex.animatedwidgets.todayweatherwidget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetViewBinder;
import com.ixmevex.animatedwidgets.util.cache.AppCache;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The details screen from its launcher entry, with the local server behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy image decoder can't read the icon provider's streams
public class WeatherDetailsActivityTest {
    /**
     * The Robolectric application; settings, resources, preferences and system services in every
     * test come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh in each setUp; choose writes places into it and degrees reads its measure unit
     * from it.
     */
    private ApplicationSettingsAggregate settings;

    @Before
    public void setUp() throws Exception {
        // Frames are drawn as on a device, so the drawer and the swipe spinner animate to their end.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        // Sets the emulated clock to wall time, so the app and the server, both running in this
        // JVM, agree on the current hour.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Starts the server only once per JVM and sets the serviceUrl property, but may sleep
        // about half a minute when close to the hour's turn.
        TestServer.start();
        // A fresh process each time: no weather kept in memory from an earlier test.
        AppCache.getSharedPreferencesCache(app);
        AppCache.destroySharedPreferencesCache();
        AppCache.getTimeBasedCache();
        AppCache.destroyTimeBasedCache();
        settings = ApplicationSettingsAggregateFactory.create(app);
        // Oslo is what every plain launch loads; these coordinates are the lat and lon in the
        // server paths the first test fetches.
        choose("Oslo", "NO", 59.91273, 10.74609);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /** As SearchLocationsFragment's pick does (CachedLocationsManager.SetDefaultLocationTask). */
    private LocationEntity choose(String name, String country, double lat, double lon) {
        // The two trailing constructor values are left null.
        LocationEntity place = new LocationEntity(name, country, lat, lon, null, null);
        // The place joins the saved list before it becomes the selected one.
        settings.addLocation(place);
        settings.setUserSelectedLocation(place);
        return place;
    }

    private Activity launch(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen and has begun its first load.
        return Robolectric.buildActivity(WeatherDetailsActivity.class, intent).setup().get();
    }

    private Activity launchAndLoad() throws Exception {
        final Activity activity = launch(launcher());
        // Waits for the place's name in the toolbar and for the swipe spinner to stop, so the
        // caller reads the screen only after the load has ended.
        waitFor(() -> "Oslo".equals(title(activity)) && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
        return activity;
    }

    private Intent launcher() {
        // The package's own launcher entry, so the activity starts with the same action and
        // category as from the home screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        // String.valueOf turns a null title into "null", so a comparison with a place name fails
        // instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle());
    }

    private String degrees(double celsius) {
        // Converts to Fahrenheit only for the imperial unit, then rounds: 12.6 gives "13°" in
        // metric and 54.68, rounded to "55°", in imperial.
        double value = settings.getWeatherMeasureUnit() == WeatherMeasureUnits.IMPERIAL ? celsius * 9 / 5 + 32 : celsius;
        return Math.round(value) + "°";
    }

    private static String get(String path) throws Exception {
        // Reads from the address TestServer put in the system property, so the test sees what the
        // server answers for the same place.
        try (InputStream in = new URL(System.getProperty("animatedwidgets.serviceUrl") + path).openStream()) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null until a snackbar is shown, which lets waitFor poll on it.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void launcherShowsTheChosenPlacesWeatherAsTheServerComputesIt() throws Exception {
        Activity activity = launchAndLoad();

        // Same coordinates and metric units as the Oslo pick; the name, temp and description
        // compared below are the first regex match of each in that JSON.
        String current = get("/data/2.5/weather?lat=59.91273&lon=10.74609&units=metric");
        assertEquals(find(current, "\"name\":\"([^\"]+)\"").get(0), title(activity));
        assertEquals(degrees(Double.parseDouble(find(current, "\"temp\":([-\\d.]+)").get(0))),
                text(activity, R.id.current_temperature));
        // Both sides are lower-cased, so only the words have to agree.
        assertEquals(find(current, "\"description\":\"([^\"]+)\"").get(0).toLowerCase(Locale.ROOT),
                text(activity, R.id.current_weather_description).toLowerCase(Locale.ROOT));

        // met.no point entries: hour -> temperature, from the current hour on.
        List<String> hours = find(get("/locationforecastlts/1.3/?lat=59.91273;lon=10.74609"),
                "to=\"([^\"]+)\"><location[^>]*><temperature[^>]*value=\"([-\\d.]+)\"");
        // find returns the feed as flat pairs: even index is an entry's "to" time, the next index
        // its temperature; "ha" formats a time as, for example, "3PM".
        SimpleDateFormat hourFormat = new SimpleDateFormat("ha", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The X pattern reads ISO offsets such as Z or +01:00.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
        int first = 0; // the first slot is the coming hour
        // Steps through the pairs until one's hour matches the screen's first slot; if none
        // matches, hours.get runs past the end and throws IndexOutOfBoundsException.
        while (!hourFormat.format(iso.parse(hours.get(2 * first))).equals(text(activity, R.id.hourly_hour1))) {
            first++;
        }
        // The screen's first hour must lie within the feed's first three entries.
        assertTrue(first <= 2);
        for (int i = 0; i < 7; i++) {
            // Screen slot i pairs with feed pair first+i: with first = 1 and i = 0, the time is at
            // index 2 and the temperature at 3.
            int at = 2 * (first + i);
            assertEquals(hourFormat.format(iso.parse(hours.get(at))), text(activity, getId("hourly_hour" + (i + 1))));
            assertEquals(degrees(Double.parseDouble(hours.get(at + 1))), text(activity, getId("hourly_temperature" + (i + 1))));
        }
        // Seven days, each the lowest and highest of its coming hours; an hour belongs to the day it starts in.
        Map<String, double[]> days = new LinkedHashMap<>();
        // From the first shown pair to the end of the feed, temperatures are gathered per calendar
        // day in the default time zone.
        for (int i = 2 * first; i < hours.size(); i += 2) {
            double t = Double.parseDouble(hours.get(i + 1));
            // The key is the "to" time less one hour, so an entry ending at 00:00 counts for the
            // day before; a new day starts with t as both low and high.
            double[] range = days.computeIfAbsent(dayFormat.format(new Date(iso.parse(hours.get(i)).getTime() - 3600000L)),
                    day -> new double[]{t, t});
            range[0] = Math.min(range[0], t);
            range[1] = Math.max(range[1], t);
        }
        // LinkedHashMap keeps days in feed order, so the first seven ranges pair with the seven
        // daily cells, each shown as "low / high", e.g. "3° / 9°".
        List<double[]> ranges = new ArrayList<>(days.values());
        for (int i = 0; i < 7; i++) {
            assertEquals(degrees(ranges.get(i)[0]) + " / " + degrees(ranges.get(i)[1]),
                    text(activity, getId("daily_temperature" + (i + 1))));
        }
        // With a place chosen, the no-location card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_location_found_layout).getVisibility());
    }

    private int getId(String name) {
        // Finds a generated id by name, such as "hourly_hour3"; it returns 0 when no id has that
        // name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static List<String> find(String text, String regex) {
        // Every capture group of every match goes into one flat list in order; with two groups per
        // match, the list alternates first and second group.
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            for (int g = 1; g <= m.groupCount(); g++) found.add(m.group(g));
        }
        return found;
    }

    private void network(boolean on) {
        // Replaces the network the connectivity service reports: Wi-Fi, subtype 0, available,
        // either connected or disconnected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void swipeDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // One drag down the view's centre line: down at y 20, twenty moves 40 px apart to y 800,
        // then up, with event times rising with y.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 820, MotionEvent.ACTION_UP, x, 800, 0));
    }

    @Test
    public void refreshBySwipeAndTapAndRetryOnceTheNetworkIsBack() throws Exception {
        // Offline before launch, so the first load fails with the enable-internet message and a
        // retry action.
        network(false);
        final Activity activity = launch(launcher());
        waitFor(() -> snackbar(activity) != null);
        assertEquals(app.getString(R.string.error_enable_internet), snackbar(activity));
        TextView retry = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.retry), retry.getText().toString());

        // The network comes back before the tap, so the retry can load.
        network(true);
        retry.performClick();
        waitFor(() -> "Oslo".equals(title(activity)));
        assertTrue(text(activity, R.id.hourly_temperature7).endsWith("°"));

        // A new place without a relaunch: the swipe reload must pick up the newly selected place,
        // seen by the title change.
        choose("Bergen", "NO", 60.39299, 5.32415);
        swipeDown(activity.findViewById(R.id.swipe));
        waitFor(() -> "Bergen".equals(title(activity)));

        choose("Tromso", "NO", 69.6489, 18.95508);
        // A click on refresh_layout is a second reload path, checked the same way with a third
        // place.
        activity.findViewById(R.id.refresh_layout).performClick();
        waitFor(() -> "Tromso".equals(title(activity)));
    }

    @Test
    public void aWeatherServerThatDoesNotAnswerGivesItsMessage() throws Exception {
        String serviceUrl = System.getProperty("animatedwidgets.serviceUrl");
        // Nothing listens on loopback port 1, so the load fails with the HTTP error and the title
        // stays the app name; the finally restores the server address for later tests in this JVM.
        System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:1");
        try {
            final Activity activity = launch(launcher());
            waitFor(() -> snackbar(activity) != null);
            assertEquals(app.getString(R.string.error_http_exception), snackbar(activity));
            assertEquals(app.getString(R.string.app_name), title(activity));
        } finally {
            System.setProperty("animatedwidgets.serviceUrl", serviceUrl);
        }
    }

    /** Opens the drawer, picks the item and lets the drawer close, as a user does. */
    private Intent drawer(Activity activity, int itemId) throws Exception {
        final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opens without animation; picking the item closes the drawer, and waitFor follows that
        // close to its end.
        drawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> !drawerLayout.isDrawerOpen(GravityCompat.START));
        // One more second of main-looper time lets work posted after the close run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Null when the pick started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuAndDrawerItemsReachTheirResults() throws Exception {
        // Seeds the rate prompt's stored counters: fourteen earlier launches, the first of them
        // three days ago.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 14)
                .putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        PackageInfo solitaire = new PackageInfo();
        solitaire.packageName = "com.example.cards.solitaire";
        // The package that the try-app item links to must be installed for its link to carry this
        // id.
        shadowOf(app.getPackageManager()).installPackage(solitaire);
        // Granted here so the first share opens FacebookActivity; denying it below makes that
        // dialog fail.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // a normal permission, granted on install
        Activity activity = launchAndLoad();
        // The 15th launch two days on brings the rate prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Intent settingsIntent = drawer(activity, R.id.menu_settings);
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(settingsIntent.getBooleanExtra("updateWidgetSettings", true));

        Intent share = drawer(activity, R.id.menu_share);
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        // When the Facebook dialog fails to show, the plain text share runs instead.
        shadowOf(app).denyPermissions(android.Manifest.permission.INTERNET);
        // The started intent carries the plain text send in EXTRA_INTENT.
        Intent plain = drawer(activity, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("text/plain", plain.getType());

        Intent contact = drawer(activity, R.id.menu_contact_us);
        Intent send = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        // Contact goes through a chooser whose inner intent is a send with the feedback address
        // first.
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("feedback@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals("http://facebook.com/examplepage", drawer(activity, R.id.menu_like).getDataString());
        // Picking the like item also stores in the app settings that the page was liked.
        assertTrue(com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepositoryFactory.create(app)
                .retrieveApplicationSettings().isLikedPage());
        assertTrue(drawer(activity, R.id.menu_try_app).getDataString().contains("id=com.example.cards.solitaire"));

        // No Facebook app and no app settings from its servers here: the invite dialog can't show.
        assertFalse(((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu()
                .findItem(R.id.menu_invite_friends).isVisible());
        // Picking the hidden item starts nothing.
        assertNull(drawer(activity, R.id.menu_invite_friends));
    }

    @Test
    public void withNothingBoughtTheAdsFailAndTheScreenCarriesOnWithoutThem() throws Exception {
        Activity activity = launchAndLoad();
        // A further second lets the ad callbacks run before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.admob_native_ad_layout).getVisibility());
        // The banner stand-in was asked once the native ad failed.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.admob_native_ad_background_layout)).getChildCount());
        // The weather sections stay visible without any ad.
        for (int id : new int[]{R.id.current_weather_layout, R.id.hourly_weather_layout, R.id.daily_weather_layout}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Oslo", title(activity));
    }

    @Test
    public void aWidgetLaunchKeepsItsWidgetAfterRotation() throws Exception {
        LocationEntity bergen = choose("Bergen", "NO", 60.39299, 5.32415);
        // Widget id 7 gets its own location; the intent made below carries that id.
        WidgetSettingsAccessorFactory.create(app, 7).setLocation(bergen);
        ActivityController<WeatherDetailsActivity> controller = Robolectric.buildActivity(
                WeatherDetailsActivity.class, WidgetViewBinder.createShowWeatherDetailsIntent(app, 7)).setup();
        // Destroys the activity and builds it again as on rotation; the widget id from the launch
        // intent must survive this.
        controller.recreate();
        Activity activity = controller.get();
        waitFor(() -> "Bergen".equals(title(activity)));

        Intent settingsIntent = drawer(activity, R.id.menu_settings);
        // Each default is the opposite of what is asserted, so the checks pass only when both
        // extras are present.
        assertTrue(settingsIntent.getBooleanExtra("updateWidgetSettings", false));
        assertEquals(7, settingsIntent.getIntExtra("widgetId", 0));
    }
}
