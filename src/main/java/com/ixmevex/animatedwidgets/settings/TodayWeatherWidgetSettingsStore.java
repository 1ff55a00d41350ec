/*
 * Loads and saves one today-weather widget's settings in a SharedPreferences file named per widget
 * id. getSettings reads each stored key and falls back to fixed defaults or to the
 * ApplicationSettings passed in. A widget with no "ShowClock" key also takes its location fields
 * from the application's selected and last locations. The values go through
 * TodayWeatherWidgetSettingsBuilder into a WeatherWidgetSettings. If no widget type was stored,
 * getSettings calls saveSettings, which writes the same keys that getSettings reads.
 */
package com.ixmevex.animatedwidgets.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.TodayWeatherWidgetSettingsBuilder;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.LocaleUtil;

/**
 * Widget settings store for the today weather widget settings in Android shared preferences.
 */
public final class TodayWeatherWidgetSettingsStore {

    /**
     * Used only to open the per-widget preferences file in both methods.
     */
    private final Context context;
    /**
     * Supplies the fallback values for provider, units, language and, for new widgets, location;
     * it is also the only source of the language.
     */
    private final ApplicationSettings applicationSettings;

    /**
     * Creates a new instance of TodayWeatherWidgetSettingsStore class.
     * @param context : the context.
     * @param applicationSettings the default application settings.
     */
    public TodayWeatherWidgetSettingsStore(final Context context, ApplicationSettings applicationSettings){
        this.context = context;
        this.applicationSettings = applicationSettings;
    }

    /**
     * Gets today weather widget settings.
     * @param widgetId : the widget id.
     * @return The {@link WeatherWidgetSettings}.
     */
    public WeatherWidgetSettings getSettings(final int widgetId){
        // The file name adds the widget id, so widget 7 reads "TodayWeatherWidgetPreferences7";
        // saveSettings must build the same name or the values would not be read back.
        SharedPreferences settings = context
                .getSharedPreferences("TodayWeatherWidgetPreferences" + String.valueOf(widgetId), Context.MODE_PRIVATE);

        Boolean showClock = null;
        Boolean showDate = null;
        Boolean showDay = null;
        Boolean showMinMax = null;
        Boolean showWeatherDescription = null;
        Boolean showLocation = null;
        Integer fontColor;
        Integer backgroundColor;
        String weatherProvider;

        String location = null;
        String language;
        String country = null;
        String storedWidgetType;
        long lastTriedToUpdate;
        WindSpeedUnit windSpeedUnit;
        Double longitude = null;
        Double latitude = null;
        Double altitude = null;
        boolean isNewWidget;
        String countryFullName = null;
        long lastTimeUserWasPresent;
        boolean startAnimationWhenUserPresent;
        boolean runAnimationForSpecifiedTime;
        boolean useCurrentLocation;
        String lastLocation = null;
        String lastCountry = null;
        // Fully transparent black and opaque white; each is passed to getInt only after contains
        // has confirmed the key, so neither fallback is ever returned.
        final int backgroundColorDefaultValue = Color.parseColor("#00000000");
        final int fontColorDefaultValue = Color.parseColor("#FFFFFFFF");

        // No stored settings yet for this widget
        if(!settings.contains("ShowClock")){
            isNewWidget = true;
        }
        else{
            isNewWidget = false;
        }
        showClock = settings.getBoolean("ShowClock", true);
        // Show-date is kept under the key "ShowField", the same key saveSettings writes it to.
        showDate = settings.getBoolean("ShowField", true);
        showDay = settings.getBoolean("ShowDay", false);
        showMinMax = settings.getBoolean("ShowMinMax", true);
        showLocation = settings.getBoolean("ShowLocation", true);
        showWeatherDescription = settings.getBoolean("ShowWeatherDescription", true);

        // The font color is read from "BackgroundColor" and the background color from
        // "backgroundColor"; preference keys are case-sensitive, so these are two separate
        // entries, matching saveSettings. A missing key leaves the color null rather than a
        // default.
        if (settings.contains("BackgroundColor")){
            fontColor = settings.getInt("BackgroundColor", fontColorDefaultValue);
        }
        else{
            fontColor = null;
        }
        if(settings.contains("backgroundColor")){
            backgroundColor = settings.getInt("backgroundColor", backgroundColorDefaultValue);
        }
        else{
            backgroundColor = null;
        }
        // The stored text is turned into the enum below, so it must match a WeatherProvider
        // constant name.
        weatherProvider = settings.getString("WeatherProvider", applicationSettings.getWeatherProvider().toString());

        // A new widget takes its location defaults from the application settings
        if(isNewWidget){
            // With no user-selected location in the application settings, the widget defaults to
            // the current location and the location fields stay null.
            useCurrentLocation = applicationSettings.getUserSelectedLocation() == null ? true : applicationSettings.isUseCurrentLocation();
            location = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getName();
            country = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getCountry();
            countryFullName = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getCountryFullName();
            longitude = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getLongitude();
            latitude = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getLatitude();
            altitude = applicationSettings.getUserSelectedLocation() == null ? null : applicationSettings.getUserSelectedLocation().getAltitude();
            lastLocation = applicationSettings.getLastLocation() == null ? null : applicationSettings.getLastLocation().getName();
            lastCountry = applicationSettings.getLastLocation() == null ? null : applicationSettings.getLastLocation().getCountry();
        }else{
            // A widget that already has stored keys defaults to the current location, and its
            // location fields default to null.
            useCurrentLocation = true;
        }

        // Stored values win over the defaults computed above; for example, a new widget with no
        // "Location" key keeps the selected location's name from the application settings.
        useCurrentLocation = settings.getBoolean("UseCurrentLocation", useCurrentLocation);
        location = settings.getString("Location", location);
        country = settings.getString("Country", country);
        countryFullName = settings.getString("CountryFullName", countryFullName);
        // Coordinates are stored as strings because preferences have no double type. Unparsable
        // text makes Double.valueOf throw NumberFormatException.
        String value = settings.getString("Latitude", null);
        // Each coordinate falls back to the value computed above when its key is absent, so a
        // stored null (which removes the key) gives the application default for new widgets.
        latitude = value != null ? Double.valueOf(value) : latitude;
        value = settings.getString("Longitude", null);
        longitude = value != null ? Double.valueOf(value) : longitude;
        value = settings.getString("Altitude", null);
        altitude = value != null ? Double.valueOf(value) : altitude;
        lastLocation = settings.getString("lastLocation", lastLocation);
        lastCountry = settings.getString("lastCountry", lastCountry);

        // Null or blank here makes getSettings save the loaded settings before returning.
        storedWidgetType = settings.getString("WidgetType", null);

        String sUnit = settings.getString("Unit", applicationSettings.getWeatherMeasureUnits().toString());

        Time oldDate = new Time();
        oldDate.set(0,0,0,1,1,1970);
        // Without a stored value, the last update attempt defaults to a fixed early instant, far
        // before the current time.
        lastTriedToUpdate = settings.getLong("LastTriedToUpdate", oldDate.toMillis(false));
        Time now = new Time();
        now.setToNow();
        // Without a stored value, the user counts as present at the moment of this call.
        lastTimeUserWasPresent = settings.getLong("LastTimeUserWasPresent", now.toMillis(false));
        startAnimationWhenUserPresent = settings.getBoolean("startAnimationWhenUserPresent", true);
        runAnimationForSpecifiedTime = settings.getBoolean("runAnimationForSpecifiedTime", false);

        // Language comes from the application settings, not from the "Language" key that
        // saveSettings writes.
        language = applicationSettings.getLanguage();
        int reloadForecastTimeIntervalInMilis = settings.getInt("WeatherUpdateInterval", 30 * 60 * 1000);

        // Enum valueOf needs the exact constant name; text that matches no constant throws
        // IllegalArgumentException, and so does a null string with NullPointerException.
        WeatherMeasureUnits weatherMeasureUnits = WeatherMeasureUnits.valueOf(sUnit);
        WeatherProvider weatherProviderEnum =  WeatherProvider.valueOf(weatherProvider);

        boolean saveSettings = false;

        WidgetType widgetType = WidgetType.CurrentWeather;
        // Trimming means a value of spaces only counts as missing, so the type falls back to
        // CurrentWeather.
        if(storedWidgetType == null || storedWidgetType.trim().length() <=0){
            saveSettings = true;
        }else{
            widgetType = WidgetType.valueOf(storedWidgetType);
        }

        // The unit is stored as its integer form: IMPERIAL measure units default to MPH, any other
        // units to KMH, and toWindSpeedUnit maps the integer back.
        int uiWindSpeedUnit = settings.getInt("windSpeedUnit",
                weatherMeasureUnits == WeatherMeasureUnits.IMPERIAL
                        ? WindSpeedUnit.MPH.toValue() : WindSpeedUnit.KMH.toValue());

        windSpeedUnit = WindSpeedUnit.toWindSpeedUnit(uiWindSpeedUnit);

        LocaleUtil localeUtil = new LocaleUtil();

        TodayWeatherWidgetSettingsBuilder todayWeatherWidgetSettingsBuilder =
                new TodayWeatherWidgetSettingsBuilder(localeUtil);

        // Every value read or defaulted above goes into the builder; the colors may still be null
        // here.
        WeatherWidgetSettings todayWeatherWidgetSettings =
                todayWeatherWidgetSettingsBuilder
                        .setWidgetId(widgetId)
                        .setShowClock(showClock)
                        .setWeatherProvider(weatherProviderEnum)
                        .setUseCurrentLocation(useCurrentLocation)
                        .setLocation(location)
                        .setCountry(country)
                        .setWeatherMeasureUnits(weatherMeasureUnits)
                        .setLanguage(language)
                        .setLastTriedToUpdate(lastTriedToUpdate)
                        .setLongitude(longitude)
                        .setLatitude(latitude)
                        .setAltitude(altitude)
                        .setCountryFullName(countryFullName)
                        .setLastTimeUserWasPresent(lastTimeUserWasPresent)
                        .setStartAnimationWhenUserPresent(startAnimationWhenUserPresent)
                        .setRunAnimationForSpecifiedTime(runAnimationForSpecifiedTime)
                        .setWidgetType(widgetType)
                        .setLastLocation(lastLocation)
                        .setLastCountry(lastCountry)
                        .setShowDate(showDate)
                        .setShowMinMax(showMinMax)
                        .setShowLocation(showLocation)
                        .setShowWeatherDescription(showWeatherDescription)
                        .setFontColor(fontColor)
                        .setBackgroundColor(backgroundColor)
                        .setShowDay(showDay)
                        .createTodayWeatherWidgetSettings();

        // Saving writes the default widget type and every other loaded value. After this the
        // "ShowClock" key exists, so later calls no longer treat the widget as new.
        if(saveSettings){
            this.saveSettings(todayWeatherWidgetSettings);
        }
        return todayWeatherWidgetSettings;
    }

    /**
     * Saves the settings.
     * @param settings the settings to save.
     */
    public void saveSettings(final WeatherWidgetSettings settings){

        // Opens the same per-widget file that getSettings reads, keyed by the settings' own widget
        // id.
        SharedPreferences sharedPref =
                context.getSharedPreferences("TodayWeatherWidgetPreferences" + String.valueOf(settings.getWidgetId()), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // Each put only stages a value in the editor; nothing changes in the file until apply at
        // the end.
        editor.putBoolean("ShowClock", settings.isShowClock());
        editor.putBoolean("ShowField", settings.isShowDate());
        editor.putBoolean("ShowDay", settings.isShowDay());
        editor.putBoolean("ShowMinMax", settings.isShowMinMax());
        editor.putBoolean("ShowWeatherDescription", settings.isShowWeatherDescription());
        editor.putBoolean("ShowLocation", settings.isShowLocation());
        // A null color is skipped, so no key is written for it; a color key already in the file
        // keeps its value, and one that is absent stays absent and reads back as null.
        if(settings.getFontColor() != null) {
            editor.putInt("BackgroundColor", settings.getFontColor());
        }
        if(settings.getBackgroundColor() != null) {
            editor.putInt("backgroundColor", settings.getBackgroundColor());
        }
        // Provider and units are stored as their toString text and read back through valueOf, so
        // the two must match.
        editor.putString("WeatherProvider", settings.getWeatherProvider().toString());
        editor.putBoolean("UseCurrentLocation", settings.isUseCurrentLocation());
        editor.putString("Location", settings.getLocation());
        editor.putString("Country", settings.getCountry());
        new StringBuilder().append("Saving widget country:").append(settings.getCountry());
        editor.putString("Language", settings.getLanguage());
        editor.putString("Unit", settings.getWeatherMeasureUnits().toString());
        editor.putLong("LastTriedToUpdate", settings.getLastTriedToUpdate());
        // Coordinates are written as text because SharedPreferences has no double type;
        // getSettings parses them with Double.valueOf.
        if(settings.getLatitude() != null) {
            editor.putString("Latitude", Double.toString(settings.getLatitude()));
        }else{
            // Putting null for a key removes it, so getSettings then uses its fallback for this
            // coordinate.
            editor.putString("Latitude", null);
        }
        if(settings.getLongitude() != null) {
            editor.putString("Longitude", Double.toString(settings.getLongitude()));
        }else{
            editor.putString("Longitude", null);
        }
        if(settings.getAltitude() != null) {
            editor.putString("Altitude", Double.toString(settings.getAltitude()));
        }
        else{
            editor.putString("Altitude", null);
        }
        editor.putLong("LastTimeUserWasPresent", settings.getLastTimeUserWasPresent());
        editor.putBoolean("startAnimationWhenUserPresent", settings.isStartAnimationWhenUserPresent());
        editor.putBoolean("runAnimationForSpecifiedTime", settings.isRunAnimationForSpecifiedTime());
        editor.putString("CountryFullName", settings.getCountryFullName());
        editor.putString("WidgetType", settings.getWidgetType().toString());
        editor.putString("lastLocation", settings.getLastLocation());
        editor.putString("lastCountry", settings.getLastCountry());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getSettings in the same process sees these values.
        editor.apply();
    }
}
