/*
 * Immutable holder for one place-details result: coordinates, name, country in long and short
 * form, UTC offset and formatted address, built by PlaceDetailsUtil from a Places details reply.
 */
package com.ixmevex.animatedwidgets.util.location;

public class PlaceDetailsEntity {
    private final String formattedAddress;

    /**
     * Boxed so that a reply without geometry can leave it null; longitude follows the same rule.
     */
    private final Double latitude;

    private final Double longitude;

    private final String name;

    private final String country;

    /**
     * Taken from utc_offset, and PlaceDetailsUtil stores 0 when that field is absent, so 0 does
     * not prove the place is at UTC.
     */
    private final Long utcOffset;

    private final String countryShortName;

    /**
     * The arguments come in a different order from the fields: coordinates first and formatted
     * address last.
     */
    public PlaceDetailsEntity(final Double latitude,
                              final Double longitude,
                              final String name,
                              final String country,
                              final Long utcOffset,
                              final String countryShortName,
                              final String formattedAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.country = country;
        this.utcOffset = utcOffset;
        this.countryShortName = countryShortName;
        this.formattedAddress = formattedAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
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

    public Long getUtcOffset() {
        return utcOffset;
    }
}
