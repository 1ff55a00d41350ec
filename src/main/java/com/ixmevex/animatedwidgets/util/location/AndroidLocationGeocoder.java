package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.AddressUtil;
import com.ixmevex.animatedwidgets.util.exceptions.CannotGetLocationException;
import com.ixmevex.animatedwidgets.util.exceptions.GoogleGeocoderNotPresentException;
import com.ixmevex.animatedwidgets.util.exceptions.IoGeocoderException;
import com.ixmevex.animatedwidgetsfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An implementation of the {@link LocationGeocoder} interface by using only Android.
 */
public class AndroidLocationGeocoder implements LocationGeocoder {
    /**
     * The log tag for this class.
     */
    private static final String TAG = "AndroidLocationGeocoder";
    /**
     * The context of this application.
     */
    private final Context context;
    /**
     * The address utility class.
     */
    private final AddressUtil addressUtil;

    /**
     * Creates a new instance of the {@link AndroidLocationGeocoder} class.
     *
     * @param context     the context of this application.
     * @param addressUtil the address utility class.
     */
    public AndroidLocationGeocoder(Context context, AddressUtil addressUtil) {
        this.context = context;
        this.addressUtil = addressUtil;
    }

    /**
     * @param latitude  the latitude of the location to be searched for.
     * @param longitude the longitude of the location to be searched for.
     * @return an {@link LocationEntity} containing the location information of this latitude and longitude, or null if the search failed
     */
    @Override
    public LocationEntity getFromLocation(double latitude, double longitude) {
        //check whether google's geocoder is present
        if (!Geocoder.isPresent()) {
            // Thrown before any lookup, so callers can tell a device without a geocoder backend
            // from a search that failed.
            throw new GoogleGeocoderNotPresentException("The Geocoder is not present.");
        }

        // The default locale decides the language of the returned names.
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        List<Address> addresses;

        try {
            // A blocking network lookup, so keep it off the main thread. Only one result is
            // requested because only the first is used.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // No match gives null rather than an exception, as LocationGeocoder allows.
            if (addresses == null || addresses.size() <= 0) {
                return null;
            }

            Address address = addresses.get(0);
            String locality = this.addressUtil.getLocality(address);
            String displayName;
            if (locality == null || locality.length() == 0) {
                // No locality name, fall back to a generic name
                displayName = this.context.getString(R.string.your_location);
            } else {
                displayName = locality;
            }

            // Coordinates come from the geocoded address rather than from the inputs, so they can
            // differ slightly from the requested point.
            return new LocationEntity(displayName,
                    address.getCountryCode(),
                    address.getLatitude(),
                    address.getLongitude(),
                    null,
                    address.getCountryName());
        } catch (IOException e) {
            e.getMessage();
            // I/O failures of the geocoder service are wrapped, with the cause kept.
            throw new IoGeocoderException(e.getMessage(), e);
        } catch (NullPointerException e) {
            e.getMessage();
            // A NullPointerException raised inside the lookup is treated the same as an I/O
            // failure.
            throw new IoGeocoderException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            // Catch invalid latitude or longitude values
            new StringBuilder("Illegal arguments ")
                    .append(Double.toString(latitude))
                    .append(" , ")
                    .append(Double.toString(longitude))
                    .append(" passed to address service");
            // Latitude outside -90..90 or longitude outside -180..180 ends here. It becomes
            // CannotGetLocationException, the type LocationGeocoderWithFailover catches to try its
            // backup.
            throw new CannotGetLocationException(e.getMessage(), e);
        }
    }

    /**
     * @param locationName the name of the location to be searched for.
     * @param maxResults   the maximum number of addresses to look up.
     * @return an list of {@link  LocationEntity}'s associated with this location name
     */
    @Override
    public List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
        //check whether google's geocoder is present
        if (!Geocoder.isPresent()) {
            throw new GoogleGeocoderNotPresentException("The Geocoder is not present.");
        }

        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        List<Address> addresses;
        // Starts empty, so a null result or one where every address is filtered out returns an
        // empty list, never null.
        List<LocationEntity> locations = new ArrayList<>();

        try {
            // maxResults is passed straight through. The list returned can hold fewer entries.
            addresses = geocoder.getFromLocationName(locationName, maxResults);

            if (addresses != null) {

                for (Address address : addresses) {
                    String locality = this.addressUtil.getLocality(address);
                    // Addresses without a locality are dropped, unlike getFromLocation, which
                    // falls back to a generic name. The result can therefore be shorter than
                    // maxResults.
                    if (locality != null && locality.length() > 0) {
                        new StringBuilder("Found address: ")
                                .append(address.getLocality());

                        locations.add(new LocationEntity(locality, address.getCountryCode(),
                                address.getLatitude(), address.getLongitude(), null, address.getCountryName())
                        );
                    }
                }

            }
        } catch (IOException e) {
            e.getMessage();
            throw new IoGeocoderException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            // Catch an invalid location name
            // A null location name ends here as CannotGetLocationException, which lets the
            // failover geocoder try its backup.
            throw new CannotGetLocationException(e.getMessage(), e);
        }

        return locations;
    }
}
