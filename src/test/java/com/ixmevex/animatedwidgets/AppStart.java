/*
 * Runs the app in Robolectric as a device would. It starts the local server, looks up a place
 * through the app's own place search, grants location, and seeds that place as the last known
 * location. It then starts the launcher or named activity and can tap a menu item. With no
 * activity named, it binds each widget provider from the manifest and runs its configure activity.
 * show idles the main looper and runs started services until the visible texts stop changing, then
 * prints them and saves a PNG. UriImageView loads image URIs through the content resolver.
 */
package com.ixmevex.animatedwidgets;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.location.PlaceUtilFactory;
import com.ixmevex.animatedwidgets.util.location.places.GeoNamesPlacesAutocompleteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start"), not a test: the local server, then the app as Robolectric hosts it from its
 * manifest: the launcher activity (or -Dactivity=class) and each widget kind placed through the widget host. Prints
 * each screen's and widget's visible texts and saves its screenshot under target/start/. -Dplace=town picks the place,
 * -Dmenu=item (an id name, or home for Up) taps that item of the screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = AppStart.UriImageView.class)
public class AppStart {
    /**
     * Robolectric's application, read once the test runner has created it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    /**
     * Holds one instance per service class, created at the first start and reused, so later start
     * commands reach the same object.
     */
    private final Map<String, Service> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        // Moves Robolectric's clock to the wall clock before the app reads any time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TestServer.start(); // process start: the local server, and the Facebook SDK's init provider
        System.out.println("Local server: " + System.getProperty("animatedwidgets.serviceUrl"));
        // The device: location allowed, and a fix at the place the local server's place search finds first.
        GeoNamesPlacesAutocompleteUtil places = PlaceUtilFactory.provideGeoNamesPlacesAutocompleteUtil(app);
        // Takes the first prediction for the place, Oslo by default; get(0) throws when the search
        // finds nothing.
        LocationEntity place = places.getLocation(places.getAutocompletePredictions(System.getProperty("place", "Oslo")).get(0));
        System.out.println("Device location: " + place.getName() + " " + place.getLatitude() + "," + place.getLongitude());
        // Both permissions are granted so either check in the app passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(place.getLatitude());
        fix.setLongitude(place.getLongitude());
        // The fix is stamped now, so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        // The same fix goes under both providers, so whichever one the app asks returns it.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, fix);
        }

        String name = System.getProperty("activity", "");
        // An empty name means the package's launcher intent; otherwise an explicit intent for the
        // named class.
        Intent intent = name.isEmpty() ? pm.getLaunchIntentForPackage(app.getPackageName()) : new Intent().setClassName(app, name);
        // setup drives the activity through create, start and resume before its views are read.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The sizes are 0 because an attached decor view is drawn at its laid-out size and never
        // measured again in show.
        show(activity.getClass().getSimpleName(), () -> activity.getWindow().getDecorView(), 0, 0);
        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) { // taps that menu item ("home" is the Up arrow) and prints what it leads to
            // The menu name is resolved as an id in the app package; a name with no such id yields
            // 0.
            boolean handled = shadowOf(activity).clickMenuItem(menu.equals("home") ? android.R.id.home : app.getResources().getIdentifier(menu, "id", app.getPackageName()));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // When the started intent wraps another in EXTRA_INTENT, the inner intent is the one
            // printed.
            Intent target = next != null && next.hasExtra(Intent.EXTRA_INTENT) ? next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT) : next;
            System.out.println("== menu " + menu + ": handled " + handled + ", Up goes to " + NavUtils.getParentActivityIntent(activity) + ", opens " + target);
            Bundle extras = target == null || target.getExtras() == null ? new Bundle() : target.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Arrays are printed element by element; other values use their own toString.
                System.out.println("  " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            }
        }
        // Naming an activity skips the widget pass.
        if (!name.isEmpty()) {
            return;
        }
        // As a launcher: each widget kind of the manifest is bound and its configuration activity run.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Widget ids are handed out from 1, one per provider.
        int id = 0;
        // Lists every receiver in this package that answers APPWIDGET_UPDATE, with meta-data so
        // its provider XML can be loaded.
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = receiver.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Advances to the root element, so the attribute set below reads the provider's
            // attributes.
            while (xml.next() != XmlResourceParser.START_TAG) { }
            // Index 0 is minWidth, 1 is minHeight and 2 is configure, read in that order below.
            TypedArray info = app.getResources().obtainAttributes(Xml.asAttributeSet(xml),
                    new int[]{android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.configure});
            int widgetId = ++id;
            // The id is bound to the provider before its configure activity runs, as a host does.
            shadowOf(widgets).bindAppWidgetId(widgetId, new ComponentName(app, receiver.activityInfo.name));
            // The configure activity receives the widget id as its extra and is driven through
            // setup.
            Robolectric.buildActivity(Class.forName(info.getString(2)).asSubclass(Activity.class),
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
            // The parser still sits on the root element, so its update period is read there.
            System.out.println("(host's periodic update of the next widget: " + xml.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", -1) + " ms)");
            // The callable fetches the host's current view for the id on every poll. The
            // provider's minimum size in pixels becomes the drawing size.
            show(receiver.activityInfo.name.substring(receiver.activityInfo.name.lastIndexOf('.') + 1),
                    () -> shadowOf(widgets).getViewFor(widgetId), info.getDimensionPixelSize(0, 0), info.getDimensionPixelSize(1, 0));
        }
    }

    /** Lets the app work (main looper, started services) until the view's texts hold still, then prints and draws it. */
    private void show(String title, Callable<View> view, int width, int height) throws Exception {
        String texts = null;
        // The loop stops after 80 rounds in a row with the same texts, 4 s of looper time, or
        // after 1000 rounds.
        for (int i = 0, still = 0; i < 1000 && still < 80; i++) {
            // Advances the main looper's clock by 50 ms, running every message that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // Drains the queue of started services, running each as the system would.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo target = pm.resolveService(started, 0);
                String name = target == null ? null : target.serviceInfo.name; // an outside service: nobody answers here
                if (name != null && !services.containsKey(name)) {
                    // Each service is created only once; later starts call onStartCommand only.
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                }
                if (name != null) {
                    // The round number serves as the startId.
                    services.get(name).onStartCommand(started, 0, i);
                }
            }
            // A real pause lets threads outside the looper progress, since idleFor only moves the
            // looper's clock.
            Thread.sleep(25);
            String now = view.call() == null ? null : texts(view.call(), new StringBuilder()).toString();
            // A missing view or any change resets the count of unchanged rounds to 0.
            still = now != null && now.equals(texts) ? still + 1 : 0;
            texts = now;
        }
        View root = view.call();
        // A widget view has no window, so it is measured and laid out exactly at the provider's
        // minimum size.
        if (!root.isAttachedToWindow()) { // a widget's view, laid out at its minimum size
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        // createBitmap needs a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY); // the wallpaper behind widgets
        root.draw(canvas);
        // The file is named after the title, so a rerun overwrites the same screen's PNG.
        File png = new File("target/start/" + title + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " (" + png + ")\n" + texts);
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Collects only visible TextViews with text, which also covers Buttons and EditTexts.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // The loop condition checks visibility again, so a hidden group hides its whole subtree;
        // children are read depth-first in layout order.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The host reads icon URIs through the content resolver: Robolectric's ImageDecoder can't open a provider's asset file. */
    @Implements(ImageView.class)
    public static class UriImageView extends ShadowView {
        /**
         * Robolectric injects the ImageView this shadow stands for.
         */
        @RealObject
        private ImageView image;

        @Implementation
        protected void setImageURI(Uri uri) throws Exception {
            // Decodes the stream into a drawable, and try-with-resources closes the stream.
            try (InputStream in = image.getContext().getContentResolver().openInputStream(uri)) {
                image.setImageDrawable(Drawable.createFromStream(in, null));
            }
        }
    }
}
