/*
 * Runs the GeoNames place autocomplete against TestServer. It checks that the predictions for
 * "ber" match the towns listed in the server's CSV file, and that the first prediction resolves to
 * Bergen with its coordinates. It then points the service URL property at an unreachable address
 * and expects IoHttpConnectionException.
 */
package com.ixmevex.animatedwidgets.util.location.places;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixmevex.animatedwidgets.TestServer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.location.PlaceUtilFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoNamesPlacesAutocompleteUtilTest {

    @Test
    public void placeSearchReturnsTheMatchingTownsOfTheDataFile() throws Exception {
        // Starts the local server that answers place queries from the data file.
        TestServer.start();
        Application application = RuntimeEnvironment.getApplication();
        GeoNamesPlacesAutocompleteUtil util = PlaceUtilFactory.provideGeoNamesPlacesAutocompleteUtil(application);

        List<String> expected = new ArrayList<>();
        // Each prediction's full text is built as column 0, column 3 and column 2 of a row, joined
        // by ", ". Only names starting with "Ber" count, so the lowercase query must match
        // capitalised names, and the order must follow the file.
        for (String line : Files.readAllLines(Paths.get("stubs/localserver/towns.csv"), StandardCharsets.UTF_8)) {
            String[] town = line.split(",");
            if (town[0].startsWith("Ber")) expected.add(town[0] + ", " + town[3] + ", " + town[2]);
        }
        List<String> found = new ArrayList<>();
        AutocompletePredictions predictions = util.getAutocompletePredictions("ber");
        for (AutocompletePrediction prediction : predictions) found.add(prediction.getFullText());
        // Guards against an empty match list passing trivially: the file must hold four such
        // towns.
        assertEquals(4, expected.size());
        assertEquals(expected, found);

        // The first prediction is expected to be Bergen, resolved to name, country and latitude.
        LocationEntity bergen = util.getLocation(predictions.get(0));
        assertEquals("Bergen", bergen.getName());
        assertEquals("NO", bergen.getCountry());
        assertEquals(60.39299, bergen.getLatitude(), 1e-9);

        String url = System.getProperty("animatedwidgets.serviceUrl");
        // The util reads the service URL from this system property, so port 1 on loopback makes
        // the request fail.
        System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:1");
        try {
            util.getAutocompletePredictions("ber");
            // Thrown only if no exception occurred; the catch below does not swallow it, so the
            // test fails.
            throw new AssertionError("no exception");
        } catch (IoHttpConnectionException expectedException) {
        } finally {
            // Restores the service URL so later tests reach the server again.
            System.setProperty("animatedwidgets.serviceUrl", url);
        }
    }
}
