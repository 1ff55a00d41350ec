package com.ixmevex.animatedwidgets.activities.dialogs;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

/**
 * Selectable location item class.
 */
public final class  SelectableLocation {
    private String name;
    private String country;
    private boolean checked;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private String countryFullName;
    private boolean automaticallyDetectCurrentLocation;

    /**
     * Initializes a new instance of the {@link SelectableLocation} class.
     *
     * @param name name of the item
     * @param country country of the item
     * @param checked flag if is already checked
     * @param countryFullName Full name of the country
     */
    public SelectableLocation(
            final String name,
            final String country,
            final Double latitude,
            final Double longitude,
            final boolean checked,
            final String countryFullName) {
        this.name = name;
        // The latitude and longitude are boxed and may be null. This constructor leaves the
        // auto-detect flag false.
        this.country = country;
        this.checked = checked;
        this.longitude = longitude;
        this.latitude = latitude;
        this.countryFullName = countryFullName;
    }

    /**
     * Initializes a new instance of the {@link SelectableLocation} class.
     *
     * @param name name of the item
     * @param country country of the item
     * @param checked flag if is already checked
     * @param isAutomaticallyDetectCurrentLocation a flag that indicates whether
     *                                             the current location should be detected
     * @param countryFullName Full name of the country
     */
    public SelectableLocation(final String name,
                              final String country,
                              final Double latitude,
                              final Double longitude,
                              final boolean checked,
                              boolean isAutomaticallyDetectCurrentLocation,
                              String countryFullName) {

        this(name, country, latitude, longitude, checked, countryFullName);
        // The flag is set after delegating, because the six-argument constructor never assigns it.
        automaticallyDetectCurrentLocation = isAutomaticallyDetectCurrentLocation;
    }

    /**
     * Initializes a new instance of the {@link SelectableLocation} class.
     *
     * @param locationEntity location.
     */
    public SelectableLocation(final LocationEntity locationEntity) {
        this(
                locationEntity.getName(),
                locationEntity.getCountry(),
                locationEntity.getLatitude(),
                locationEntity.getLongitude(),
                false,
                locationEntity.getCountryFullName());

        // Locations built from an entity start unchecked and are never the auto-detect entry.
        this.automaticallyDetectCurrentLocation = false;
    }

    /**
     * Get altitude.
     *
     * @return altitude
     */
    public Double getAltitude() {
        return altitude;
    }

    /**
     * Get country.
     *
     * @return country
     */
    public String getCountry() {
        return country;

    }

    /**
     * Get country full name or country name.
     *
     * @return country
     */
    public String getCountryFullName() {
        // This falls back to the short country when the full name is null or empty. For example, a
        // full name of "" with country "DE" returns "DE".
        return this.countryFullName == null || this.countryFullName.length() == 0
                ? this.country
                : this.countryFullName;
    }

    /**
     * Get latitude.
     *
     * @return latitude
     */
    public Double getLatitude() {
        return latitude;

    }

    /**
     * Get longitude.
     *
     * @return longitude
     */
    public Double getLongitude() {
        return longitude;

    }

    /**
     * Get name.
     *
     * @return name
     */
    public String getName() {
        return name;

    }

    /**
     * Indicates whether the current location should be detected.
     *
     * @return {@code true} if the current location should be detected; otherwise {@code false}
     */
    public boolean isAutomaticallyDetectCurrentLocation() {
        return automaticallyDetectCurrentLocation;
    }

    /**
     * This is a location item that can be checked. Items are compared by name and country only.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(final boolean isChecked) {
        checked = isChecked;
    }

    /**
     * Name and country are compared without regard to case. Coordinates, altitude and the checked
     * flag are ignored. This object's name must be non-null or the comparison throws. A null name
     * on the other object gives false.
     */
    public boolean isSameLocation(final SelectableLocation otherLocation) {
        if (otherLocation == null) {
            return false;
        }

        boolean isSameName = this.getName().equalsIgnoreCase(otherLocation.getName());
        // Two null countries count as the same, but one null country and one set country do not.
        boolean isSameCountry =
                this.getCountry() == null && otherLocation.getCountry() == null ||
                        this.getCountry() != null &&
                        otherLocation.getCountry() != null &&
                        this.getCountry().equalsIgnoreCase(otherLocation.getCountry());

        return isSameName && isSameCountry;
    }

}
