/*
 * Opens the weather provider screen for widget 7. It switches the provider, the refresh interval
 * and the geocoder options, and waits for each to be stored. The provider is saved per widget
 * while the other options are saved app-wide. Turning the geocoder off also disables and clears
 * the featured-name option.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.model.entities.RefreshInterval;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChooseWeatherProviderActivityTest {
    @Test
    public void providerIntervalAndGeocoderOptionsAreSaved() throws Exception {
        ActivityController<ChooseWeatherProviderActivity> controller = Screens.controller(ChooseWeatherProviderActivity.class, 7);
        ChooseWeatherProviderActivity activity = Screens.open(controller);
        ApplicationSettingsAggregate app = ApplicationSettingsAggregateFactory.create(activity);

        activity.findViewById(R.id.yrno_layout).performClick();
        // The provider is stored for widget 7 alone; the app-level provider stays OPEN_WEATHER.
        Screens.waitFor(() -> WidgetSettingsAccessorFactory.create(activity, 7).getWeatherProvider() == WeatherProvider.YRNO);
        assertEquals(WeatherProvider.OPEN_WEATHER, app.getWeatherProvider());

        Spinner interval = activity.findViewById(R.id.refresh_interval_spinner);
        // The interval spinner starts at one hour; positions map through
        // RefreshIntervalIndex.toValue.
        assertEquals(RefreshIntervalIndex.ONE_HOUR.toValue(), interval.getSelectedItemPosition());
        interval.setSelection(RefreshIntervalIndex.FIFTEEN_MINUTES.toValue());
        // One spinner choice sets both the forecast and the current-weather cache minimums to
        // fifteen minutes.
        Screens.waitFor(() -> app.getUserProvidedMinimumMinutesToCacheForecastWeather() == RefreshInterval.FifteenMinutes);
        assertEquals(RefreshInterval.FifteenMinutes, app.getUserProvidedMinimumMinutesToCacheCurrentWeather());

        CheckBox geocoder = activity.findViewById(R.id.use_google_geocoder);
        CheckBox featuredName = activity.findViewById(R.id.show_location_featured_name);
        // By default the geocoder is on, which is what keeps the featured-name box enabled.
        assertTrue(geocoder.isChecked() && featuredName.isEnabled());
        featuredName.performClick();
        Screens.waitFor(app::isShowLocationFeaturedName);
        // Unticking the geocoder disables the featured-name box and also resets its stored value
        // to false.
        geocoder.performClick();
        Screens.waitFor(() -> !app.isUseGoogleGeocoder());
        assertFalse(featuredName.isEnabled());
        assertFalse(app.isShowLocationFeaturedName());

        Screens.assertPauseReloads(controller);
    }
}
