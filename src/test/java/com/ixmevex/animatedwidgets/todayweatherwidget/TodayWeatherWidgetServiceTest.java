/*
 * Places each widget kind the way a launcher does and checks the views that Robolectric's widget
 * host ends up holding. The kinds are today, small current conditions, daily and forecast. setUp
 * fixes the clock, grants location permissions, gives both location providers the same last-known
 * fix and builds one TodayWeatherWidgetService. Each test then feeds commands straight to that
 * service through onStartCommand. runStartedService takes the intent an app component started and
 * hands it to that service. awaitText polls the host until the text appears, because the weather
 * work runs on background threads. The HostImageView shadow records every icon URI, so tests can
 * check that icons come from the icon content provider.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess.EnableLocationAccessDialog;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.SmallCurrentConditionConfigurationEmptyActivity;
import com.ixmevex.animatedwidgetsfree.R;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.ForecastWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.TodayWeatherWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.todayweatherwidgetconfiguration.DailyConfigurationEmptyActivity;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.todayweatherwidgetconfiguration.HourlyDailyConfigurationEmptyActivity;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherConfigurationEmptyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

/** The four widget kinds placed through the Robolectric widget host and kept current by the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TodayWeatherWidgetServiceTest.HostImageView.class)
public class TodayWeatherWidgetServiceTest {

    /**
     * Shared by every test method; the shadow of this application records started services and
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private LocationManager locations;
    private TodayWeatherWidgetService service;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Sets SystemClock to wall-clock time so both clocks agree. The minute-tick test later
        // moves SystemClock 21.5 minutes ahead of this point.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Both location permissions stay granted in every test. The no-location test disables the
        // providers instead of revoking these.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location oslo = new Location(LocationManager.NETWORK_PROVIDER);
        oslo.setLatitude(59.91273);
        oslo.setLongitude(10.74609);
        oslo.setTime(System.currentTimeMillis());
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Network and GPS providers get the same fix, so the widgets show the same place whichever
        // provider the app reads.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(locations).setLastKnownLocation(provider, oslo);
        }
        // One service instance per test; every command in the test goes to it, so state it keeps
        // between commands carries over.
        service = Robolectric.setupService(TodayWeatherWidgetService.class);
    }

    /** As a launcher does: binds the id, runs the provider's configuration activity, then the service command it starts. */
    private View addWidget(int id, Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configuration, int textId, String expected) throws Exception {
        // Binding the id to the provider lets the shadow manager later return the drawn views
        // through getViewFor.
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, provider));
        // setup runs the configuration activity through create, start and resume. The activity
        // finds the widget by EXTRA_APPWIDGET_ID.
        Robolectric.buildActivity(configuration, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        // The configuration activity is expected to have started the service with the SetupWidget
        // action.
        runStartedService("SetupWidget");
        return awaitText(id, textId, expected);
    }

    /**
     * Idling the main looper first lets pending work finish, so the shadow has recorded the start.
     * Intents with other actions are dropped from the queue. If no intent with the action was
     * started, the queue yields null and getAction throws NullPointerException, which fails the
     * test.
     */
    private void runStartedService(String action) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        while (!action.equals(intent.getAction())) { // skips the Facebook SDK's own
            intent = shadowOf(app).getNextStartedService();
        }
        // Flags 0 and start id 1 are passed for every command; the test calls onStartCommand
        // itself instead of going through the service lifecycle.
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Both conditions are needed because the host has no view before the first update. The view is
     * fetched again after waiting because updates can replace it.
     */
    private View awaitText(int id, int viewId, String expected) throws Exception {
        Screens.waitFor(() -> shadowOf(widgets).getViewFor(id) != null && expected.equals(text(shadowOf(widgets).getViewFor(id), viewId)));
        return shadowOf(widgets).getViewFor(id);
    }

    /**
     * The id must name a TextView in the tree; otherwise the cast or the null lookup throws and
     * the test fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The icon URI the host loaded into the view (or the first image inside it) through the content resolver. */
    private static Uri icon(View view) {
        // Depth-first search in child order; the URI of the first image that has one wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Uri uri = icon(((ViewGroup) view).getChildAt(i));
                if (uri != null) {
                    return uri;
                }
            }
        }
        // Null for a non-image view, or for an image whose URI never went through the shadowed
        // setImageURI.
        return view instanceof ImageView ? ((HostImageView) Shadow.extract(view)).uri : null;
    }

    private void assertIcon(View root, int id) {
        Uri uri = icon(root.findViewById(id));
        // Requires an icon from the default set whose file name is word characters plus .png, e.g.
        // ".../weather_icons/default/sun.png". The message shows the actual URI, or "null" when
        // none was found.
        assertTrue(String.valueOf(uri), String.valueOf(uri).matches("content://com\\.ixmevex\\.animatedwidgetsfree\\.WeatherIconsContentProvider/weather_icons/default/\\w+\\.png"));
    }

    /** The widget host loads icon URIs through the content resolver (Robolectric's ImageDecoder cannot decode a provider's asset descriptor). */
    @Implements(ImageView.class)
    public static class HostImageView extends ShadowView {
        /**
         * Robolectric injects the real ImageView this shadow belongs to.
         */
        @RealObject
        private ImageView image;
        /**
         * Last URI set on this view, read back by icon.
         */
        private Uri uri;

        @Implementation
        protected void setImageURI(Uri uri) throws IOException {
            // Recorded before opening, so the URI stays visible to the assertion even if opening
            // it throws.
            this.uri = uri;
            // Opening through the content resolver makes the app's icon provider serve the bytes.
            // A failure to open propagates as IOException from the host's update.
            // try-with-resources closes the stream after decoding.
            try (InputStream in = image.getContext().getContentResolver().openInputStream(uri)) {
                image.setImageDrawable(Drawable.createFromStream(in, null));
            }
        }
    }

    @Test
    public void eachWidgetKindIsPlacedAndFilledWithTheWeatherOfItsPlace() throws Exception {
        // Each row holds a provider, its configuration activity, and forecast view ids in groups
        // of three: a label, a temperature and an icon. The first two kinds have no forecast
        // slots.
        Object[][] kinds = {
                {TodayWeatherWidgetProvider.class, TodayWeatherConfigurationEmptyActivity.class, new int[0]},
                {SmallCurrentConditionsWidgetProvider.class, SmallCurrentConditionConfigurationEmptyActivity.class, new int[0]},
                {DailyWidgetProvider.class, DailyConfigurationEmptyActivity.class, new int[]{R.id.time1, R.id.temperature1, R.id.weather_icon1,
                        R.id.time2, R.id.temperature2, R.id.weather_icon2, R.id.time3, R.id.temperature3, R.id.weather_icon3, R.id.time4, R.id.temperature4, R.id.weather_icon4}},
                {ForecastWidgetProvider.class, HourlyDailyConfigurationEmptyActivity.class, new int[]{R.id.first_date, R.id.first_temperature, R.id.first_img_background,
                        R.id.second_date, R.id.second_temperature, R.id.second_img_background, R.id.third_date, R.id.third_temperature, R.id.third_img_background}},
        };
        // Widget ids are the row index plus one, so the small kind gets id 2, which the final
        // assertion relies on.
        for (int i = 0; i < kinds.length; i++) {
            @SuppressWarnings("unchecked")
            View view = addWidget(i + 1, (Class<? extends AppWidgetProvider>) kinds[i][0], (Class<? extends Activity>) kinds[i][1], R.id.location, "Oslo");
            // A whole number with optional minus and a degree sign, e.g. "-3°".
            assertTrue(text(view, R.id.temperature).matches("-?\\d+°"));
            // Minimum and maximum, e.g. "12° / -1°".
            assertTrue(text(view, R.id.min_max_temperature).matches("-?\\d+° / -?\\d+°"));
            // A capital letter followed only by lowercase letters and spaces, e.g. "Partly
            // cloudy".
            assertTrue(text(view, R.id.weather_description).matches("[A-Z][a-z ]+"));
            // The refresh control must be visible once the weather is shown.
            assertEquals(View.VISIBLE, view.findViewById(R.id.refresh_layout).getVisibility());
            assertEquals("", text(view, R.id.last_update)); // just fetched
            assertIcon(view, R.id.weather_icon);
            int[] forecast = (int[]) kinds[i][2];
            // Steps through the triples: 12 ids give four daily slots, 9 ids give three forecast
            // slots.
            for (int j = 0; j < forecast.length; j += 3) {
                // The label must have at least two characters.
                assertTrue(text(view, forecast[j]).length() > 1);
                // A slot shows either one temperature or a minimum/maximum pair.
                assertTrue(text(view, forecast[j + 1]).matches("-?\\d+°( / -?\\d+°)?"));
                assertIcon(view, forecast[j + 2]);
            }
        }
        // The small kind shows only temperature and place by default.
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(2).findViewById(R.id.min_max_temperature).getVisibility());
    }

    @Test
    public void minuteTickUpdatesTheWidgetAndDeletionCancelsItsAlarm() throws Exception {
        addWidget(1, TodayWeatherWidgetProvider.class, TodayWeatherConfigurationEmptyActivity.class, R.id.location, "Oslo");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Placing one widget arms exactly one clock alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        for (int info : new int[]{R.xml.today_weather_widget_info, R.xml.small_current_conditions_widget_info, R.xml.daily_widget_info, R.xml.forecast_widget_info}) {
            // No periodic host update: the chosen refresh interval (even Manual) decides when the tick fetches.
            XmlResourceParser xml = app.getResources().getXml(info);
            // Skips to the first start tag, the root element that carries the provider attributes.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            // The default -1 is returned when the attribute is absent, so this requires an
            // explicit value of 0.
            assertEquals(0, xml.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", -1));
        }

        // 21 minutes later the clock alarm fires: the widget says how old its weather is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 21 * 60000 + 30000);
        // SystemClock is now 1,290,000 ms (21 min 30 s) ahead of the fetch; firing the scheduled
        // alarm delivers its broadcast.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The alarm's broadcast is expected to start the service with OnTimeUpdate.
        runStartedService("OnTimeUpdate");
        awaitText(1, R.id.last_update, app.getString(R.string.minutes_ago, 21));
        assertEquals(1, alarms.getScheduledAlarms().size()); // re-armed for the next minute

        // Deletion is delivered by calling the provider's onReceive directly.
        new TodayWeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        runStartedService("OnDeleteWidgetAction");
        // The delete command cancelled the widget's only alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void unlockTimeChangeLocationUpdateAndConfigurationReloadRedrawTheWidget() throws Exception {
        addWidget(1, DailyWidgetProvider.class, DailyConfigurationEmptyActivity.class, R.id.location, "Oslo");
        // Each update now builds fresh views instead of applying onto the current ones, so
        // resetting the layout truly wipes the shown weather.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // Each row holds the broadcast to send, or null, and the service action expected in reply.
        String[][] commands = {
                {Intent.ACTION_USER_PRESENT, "OnUserPresent"}, // PhoneStatus' receiver
                {Intent.ACTION_TIME_CHANGED, "OnTimeUpdate"}, // ClockAlarm's time-change receiver
                {null, "OnLocationUpdate"}, // as LocationClientAndroid's pending intent sends it
                {null, "OnReloadConfiguration"}, // as the settings screens send it
        };
        for (String[] command : commands) {
            // The host loses the views (as after a launcher restart); the command draws them again.
            widgets.updateAppWidget(1, new RemoteViews(app.getPackageName(), R.layout.daily_animated_weather_widget_scale_translate));
            // The bare layout shows the location placeholder string, which confirms the reset
            // reached the host before the command runs.
            awaitText(1, R.id.location, app.getString(R.string.location));
            if (command[0] != null) {
                // The broadcast goes through the app's registered receivers, which must start the
                // service with the expected action.
                app.sendBroadcast(new Intent(command[0]));
                runStartedService(command[1]);
            } else {
                // Rows without a broadcast send the command straight to the service, naming widget
                // 1 in EXTRA_APPWIDGET_IDS.
                service.onStartCommand(new Intent(command[1]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}), 0, 1);
            }
            // Each command must redraw the widget with the place name again.
            awaitText(1, R.id.location, "Oslo");
        }
    }

    @Test
    public void onApi17WithDateAndDayShownTheClockDateUsesTheMediumDatePattern() throws Exception {
        addWidget(1, TodayWeatherWidgetProvider.class, TodayWeatherConfigurationEmptyActivity.class, R.id.location, "Oslo");
        // The locale's medium date pattern, the value expected on the API 17 path.
        String medium = ((SimpleDateFormat) DateFormat.getMediumDateFormat(app)).toPattern();
        WidgetSettingsAccessorFactory.create(app, 1).setShowDay(true); // as the UI settings screen stores it
        Intent reload = new Intent("OnReloadConfiguration").putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1});
        service.onStartCommand(reload, 0, 1); // API 18+: the best pattern for date and day
        // On the current API level, the pattern must differ from the medium one.
        Screens.waitFor(() -> !medium.equals(dateFormat()));
        // SDK_INT is a static field shared by the whole test JVM, so the finally block restores
        // the runtime's real level even when the wait fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            service.onStartCommand(reload, 0, 1);
            Screens.waitFor(() -> medium.equals(dateFormat()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    private String dateFormat() {
        // String.valueOf turns a null format into "null" so the comparison in the wait cannot
        // throw.
        return String.valueOf(((TextClock) shadowOf(widgets).getViewFor(1).findViewById(R.id.date)).getFormat12Hour());
    }

    @Test
    public void withoutNetworkTheWidgetSaysSoAndARefreshTapFillsItOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View view = addWidget(1, TodayWeatherWidgetProvider.class, TodayWeatherConfigurationEmptyActivity.class,
                R.id.error_message, app.getString(R.string.error_enable_internet));
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_message).getVisibility());

        // Clicking the host's view fires the refresh pending intent, which must start the service
        // with OnClickRefreshWeatherAction.
        view.findViewById(R.id.refresh).performClick();
        runStartedService("OnClickRefreshWeatherAction");
        // A refresh tap while still offline shows the same message as a toast.
        Screens.waitFor(() -> app.getString(R.string.error_enable_internet).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The view is fetched from the host again because updates may have replaced the one
        // clicked before.
        shadowOf(widgets).getViewFor(1).findViewById(R.id.refresh).performClick();
        runStartedService("OnClickRefreshWeatherAction");
        view = awaitText(1, R.id.location, "Oslo");
        // Once the weather is shown, the error message is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.error_message).getVisibility());
    }

    @Test
    public void withoutLocationTheWidgetSaysSoAndARefreshTapOpensTheEnableLocationDialog() throws Exception {
        // Every provider is disabled, while the last-known fixes from setUp stay set.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        View view = addWidget(1, TodayWeatherWidgetProvider.class, TodayWeatherConfigurationEmptyActivity.class,
                R.id.error_message, app.getString(R.string.error_enable_location));
        view.findViewById(R.id.refresh).performClick();
        runStartedService("OnClickRefreshWeatherAction");
        // A one-element array lets the lambda store the match.
        Intent[] dialog = new Intent[1];
        Screens.waitFor(() -> {
            // Each poll drains all started activities and keeps the dialog intent if one appears.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (EnableLocationAccessDialog.class.getName().equals(started.getComponent().getClassName())) {
                    dialog[0] = started;
                }
            }
            return dialog[0] != null;
        });
        // The default 0 makes a missing widget id fail the check.
        assertEquals(1, dialog[0].getIntExtra("widgetId", 0));
    }

    @Test
    public void configurationWithoutWidgetIdIsCancelledWithoutSetup() {
        // Built with no extra at all; only create runs.
        ActivityController<TodayWeatherConfigurationEmptyActivity> controller =
                Robolectric.buildActivity(TodayWeatherConfigurationEmptyActivity.class).create();
        // Without a widget id, the activity finishes during create with RESULT_CANCELED.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // Neither the service nor any other activity was started.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
