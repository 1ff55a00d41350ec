package com.ixmevex.animatedwidgets.model.repositories;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.ApplicationSettingsSerializer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntitySerializer;
import com.ixmevex.animatedwidgets.model.exceptions.ModelFailureException;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository in which the application settings and the locations are stored.
 */
public class ApplicationSettingsRepository {

    private static final String TAG = "ApplicationSettingsRepository";
    private static final String LOCATIONS_KEY = "LocationsKey";
    private static final String LOCATIONS_PREFERENCES = "LocationsPreferences";
    private static final String FILE_NAME = "ApplicationSettings";
    private static final String KEY = "ApplicationSettingsKey";

    private final SharedPreferencesUtil sharedPreferencesUtil;
    private final ApplicationSettingsSerializer applicationSettingsSerializer;

    /**
     * Instantiates a new ApplicationSettingsRepository object.
     * @param sharedPreferencesUtil the shared preferences util.
     * @param applicationSettingsSerializer the application settings serializer.
     */
    public ApplicationSettingsRepository(
            final SharedPreferencesUtil sharedPreferencesUtil,
            final ApplicationSettingsSerializer applicationSettingsSerializer) {
        this.sharedPreferencesUtil = sharedPreferencesUtil;

        this.applicationSettingsSerializer = applicationSettingsSerializer;
    }

    /**
     * Convert the provided collection of locations to jsonArray.
     *
     * @param locations the locations.
     * @return The string representation of this collection of locations from where the weather can be shown.
     */
    private String convertToJson(final ArrayList<LocationEntity> locations) {

        // A null or empty list is saved as "". convertToLocations reads "" back as an empty list.
        if (locations == null || locations.size() == 0) {
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < locations.size(); i++) {

            LocationEntity location = locations.get(i);
            try {
                // A NaN or infinite coordinate throws JSONException, which is rethrown below.
                JSONObject jsonObject = LocationEntitySerializer.toJsonObject(location);

                // The array index equals the list index, so saved order matches list order.
                jsonArray.put(i, jsonObject);
            } catch (JSONException e) {
                throw new ModelFailureException(e.getMessage(), e);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Convert a jsonArray value to a collection of locations with the weather to show.
     *
     * @param locationJsonValue the location json value
     * @return A collection of locations with the weather to show.
     */
    private ArrayList<LocationEntity> convertToLocations(final String locationJsonValue) {

        ArrayList<LocationEntity> locations = new ArrayList<>();

        if (locationJsonValue == null || locationJsonValue.length() == 0) {
            return locations;
        }

        try {
            JSONArray jsonArray = new JSONArray(locationJsonValue);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Entries without a name or country, or with an empty one, are skipped without
                // error. The rest of the list still loads.
                String locationName = jsonObject.optString("Location", null);
                String country = jsonObject.optString("Country", null);
                if (locationName == null || country == null || locationName.length() == 0 || country.length() == 0) {
                    continue;
                }
                locations.add(LocationEntitySerializer.toEntity(jsonObject));
            }
        } catch (JSONException e) {
            // Malformed stored JSON throws ModelFailureException rather than yielding an empty
            // list.
            throw new ModelFailureException(e.getMessage(), e);
        }

        return locations;
    }

    /**
     * Method to add a new location from where we might want to get the weather and show it.
     * This method will add the new location at the first position.
     * @param location the location  from where we might want to get the weather and show it.
     */
    public void addLocation(final LocationEntity location){

        // The whole list is read, changed and written back. Removing matches first leaves one
        // entry per name and country, with the newest first.
        ArrayList<LocationEntity> locations = this.getLocations();

        //first of all we need to check if the location exists and remove in case it does.
        this.removeLocation(locations, location);

        //we add the location at the beginning, meaning the first position
        locations.add(0, location);

        this.saveLocations(locations);
    }

    /**
     * Gets the collection of locations from where the weather can be shown.
     * @return the locations from where the weather can be shown.
     */
    public ArrayList<LocationEntity> getLocations() {

        String locationJson = this.sharedPreferencesUtil.getCachedData(
                LOCATIONS_PREFERENCES, LOCATIONS_KEY);

        return this.convertToLocations(locationJson);
    }

    /**
     * Compare two locations and determine if they are the same.
     * Note that just comparing the names might not be enough as we might have several with the same name but in different countries.
     * @param one the location one.
     * @param other the location other.
     * @return True if they are the same, false otherwise.
     */
    protected boolean isSameLocation(final LocationEntity one, final LocationEntity other){

        // Names compare ignoring case. A null name on one throws NullPointerException. Entries
        // read back from storage always have a non-empty name.
        boolean nameEquals = one.getName().equalsIgnoreCase(other.getName());
        boolean bothCountriesNull = one.getCountry() == null && other.getCountry() == null;
        // Two null countries count as equal, and one null country means the two differ. For
        // example, "Paris"/"FR" and "paris"/"fr" are the same, but "Paris"/null and "Paris"/"FR"
        // are not.
        boolean countryEquals =  !bothCountriesNull && one.getCountry() != null && other.getCountry() != null && one.getCountry().equalsIgnoreCase(other.getCountry());
        return nameEquals && (bothCountriesNull || countryEquals);
    }

    /**
     * Method to remove a location from where we might want to obtain the weather and show it.
     * This method removes the location from the stored locations and saves them.
     * @param location the location to remove.
     */
    public void removeLocation(final LocationEntity location) {

        ArrayList<LocationEntity> locations = this.getLocations();
        this.removeLocation(locations, location);
        this.saveLocations(locations);
    }

    /**
     * Method to remove a location from where we might want to obtain the weather and show it.
     * Note how this method will not automatically store the locations in the repository.
     * Instead the location and the locations must be removed first and then the client caller should call store locations.
     * @param locations the collection of locations from where we would want to remove the provided location.
     * @param location the location from where we might want to get the weather and show it.
     */
    public void removeLocation(final ArrayList<LocationEntity> locations, final LocationEntity location) {

        // A null list or location does nothing.
        if(locations == null || location == null){
            return;
        }

        // Removing through the iterator drops every match during the loop without
        // ConcurrentModificationException.
        Iterator iterator = locations.iterator();
        while (iterator.hasNext()) {
            if (isSameLocation((LocationEntity) iterator.next(), location)) {
                iterator.remove();
            }

        }
    }

    /**
     * Retrieves the user settings for the over all application.
     * @return The ApplicationSettings with all the user settings provided for the over all application.
     */
    public ApplicationSettings retrieveApplicationSettings() {

        // A missing value, or one made only of whitespace, counts as no stored settings.
        String json =
                this.sharedPreferencesUtil.getCachedData(FILE_NAME, KEY);
        //if there are no settings stored, we create the default ones and store them.
        if (json == null || json.trim().length() == 0) {
            ApplicationSettings defaultApplicationSettings =
                    this.applicationSettingsSerializer.createDefaultApplicationSettings();
            // Defaults are stored before being returned, so later calls read them from storage
            // instead of creating them again.
            this.storeApplicationSettings(defaultApplicationSettings);
            return defaultApplicationSettings;
        } else {
            // Any parse failure comes from the serializer and is not caught here.
            return this.applicationSettingsSerializer.toApplicationSettings(json);
        }
    }

    /**
     * Saves the provided collection of locations from where the weather can be shown.
     * @param locations The locations to store.
     */
    public void saveLocations(final ArrayList<LocationEntity> locations) {

        String locationsJson = this.convertToJson(locations);
        this.sharedPreferencesUtil.cacheData(
                locationsJson, LOCATIONS_PREFERENCES, LOCATIONS_KEY);
    }
    /**
     * Stores the application settings.
     * @param applicationSettings The application settings we want to store.
     */
    public void storeApplicationSettings(final ApplicationSettings applicationSettings) {

        // The serializer's string form is what retrieveApplicationSettings later passes to
        // toApplicationSettings, so the two must stay compatible.
        this.sharedPreferencesUtil.cacheData(
                this.applicationSettingsSerializer.toString(applicationSettings), FILE_NAME, KEY);
    }
}
