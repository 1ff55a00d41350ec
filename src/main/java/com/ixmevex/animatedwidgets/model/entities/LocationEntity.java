/*
 * Describes a place by name, country and full country name with optional coordinates and altitude,
 * and moves between components as a Parcel. writeToParcel and the CREATOR must keep the same field
 * order, since the parcel holds no keys. isSameLocation compares places by name and country only,
 * ignoring coordinates.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place from where the weather is shown. Any field may be null; coordinates are null when
 * unknown. Parcelable so it can travel in an Intent.
 */
public class LocationEntity implements Parcelable {

    /**
     * Rebuilds an entity from a Parcel; readValue gives back the null that writeValue stored for a
     * missing coordinate, so null survives the trip.
     */
    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(final Parcel in) {
            // Read in the order writeToParcel writes.
            return new LocationEntity(in.readString(), in.readString(), (Double) in.readValue(null),
                    (Double) in.readValue(null), (Double) in.readValue(null), in.readString());
        }

        @Override
        public LocationEntity[] newArray(final int size) {
            return new LocationEntity[size];
        }
    };

    private final String name;
    private final String country;
    private final Double latitude;
    private final Double longitude;
    private final Double altitude;
    private final String countryFullName;

    public LocationEntity(final String name,
                          final String country,
                          final Double latitude,
                          final Double longitude,
                          final Double altitude,
                          final String countryFullName) {
        this.name = name;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.countryFullName = countryFullName;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryFullName() {
        return countryFullName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public boolean hasLatitudeAndLongitude() {
        return latitude != null && longitude != null;
    }

    /**
     * Same rule as ApplicationSettingsRepository.isSameLocation: names equal ignoring case, and
     * countries both null or equal ignoring case. A null other gives false.
     */
    public boolean isSameLocation(final LocationEntity other) {
        if (other == null) {
            return false;
        }
        // For example Oslo/NO and oslo/no match, while Oslo with no country and Oslo/NO do not;
        // differing coordinates do not matter.
        return name.equalsIgnoreCase(other.name)
                && (country == null ? other.country == null : country.equalsIgnoreCase(other.country));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(country);
        // writeValue is used for the Doubles because it records null, which writeDouble cannot;
        // changing one of these calls means changing the matching read in CREATOR.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(altitude);
        dest.writeString(countryFullName);
    }
}
