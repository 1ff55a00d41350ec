// Stand-in for the outside weather and place services the app calls: met.no locationforecastlts/1.3 and
// sunrise/1.1 (XML), OpenWeatherMap data/2.5 weather, find and forecast (JSON), GeoNames searchJSON (JSON).
// A local HTTP server on 127.0.0.1 that computes every answer from the request: places from towns.csv,
// weather from the coordinates and the hour by a fixed formula, sun times by the NOAA solar equations.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {
    private static final long HOUR = 3600000L;
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    // One row per kind of weather: yr.no symbol and id, OpenWeatherMap id, main, description and icon.
    private static final int[] YR = {1, 2, 3, 4, 9, 10, 12, 13};
    private static final String[] YR_ID = {"Sun", "LightCloud", "PartlyCloud", "Cloud", "Rain", "HeavyRain", "Sleet", "Snow"};
    private static final int[] OWM = {800, 801, 802, 804, 500, 502, 611, 601};
    private static final String[] MAIN = {"Clear", "Clouds", "Clouds", "Clouds", "Rain", "Rain", "Snow", "Snow"};
    private static final String[] DESC = {"clear sky", "few clouds", "scattered clouds", "overcast clouds", "light rain",
            "heavy intensity rain", "sleet", "snow"};
    private static final String[] ICON = {"01", "02", "03", "04", "10", "10", "13", "13"};
    private static final List<String[]> TOWNS = loadTowns();

    /** Starts the server on 127.0.0.1:port (0 picks a free port); stop it with {@code stop(0)}. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Local server on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        try {
            // Parameters such as appid and username are ignored in this stub, unlike
            // OpenWeatherMap and GeoNames, which reject requests without a valid key or account
            // name.
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            long now = System.currentTimeMillis();
            if (path.contains("/locationforecastlts/")) {
                body = forecastXml(num(q, "lat"), num(q, "lon"), now);
            } else if (path.contains("/sunrise/")) {
                body = sunriseXml(num(q, "lat"), num(q, "lon"), q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now());
            } else if (path.endsWith("/data/2.5/weather")) {
                body = owmCurrent(nearest(num(q, "lat"), num(q, "lon")), num(q, "lat"), num(q, "lon"), q.get("units"), now);
            } else if (path.endsWith("/data/2.5/find")) {
                body = owmFind(q.get("q"), q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 10, q.get("units"), now);
            } else if (path.endsWith("/data/2.5/forecast")) {
                body = owmForecast(num(q, "lat"), num(q, "lon"), q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 40, q.get("units"), now);
            } else if (path.endsWith("/searchJSON")) {
                body = geoNames(q.get("name_startsWith"), q.containsKey("maxRows") ? Integer.parseInt(q.get("maxRows")) : 100);
            } else {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"Not found: " + path + "\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"" + String.valueOf(e).replace('"', '\'') + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/xml" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Query strings use ';' as well as '&' between parameters. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : raw == null ? new String[0] : raw.split("[&;]")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static double num(Map<String, String> q, String name) {
        return Double.parseDouble(q.get(name));
    }

    private static List<String[]> loadTowns() {
        List<String[]> towns = new ArrayList<>();
        try {
            InputStream in = LocalServer.class.getResourceAsStream("towns.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in != null ? in : new FileInputStream("stubs/localserver/towns.csv"), StandardCharsets.UTF_8));
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) towns.add(line.split(","));
            }
            reader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return towns;
    }

    /** Towns whose name starts with the prefix (any case), from the given country when one is set, at most max. */
    private static List<String[]> towns(String prefix, String country, int max) {
        List<String[]> found = new ArrayList<>();
        for (String[] town : TOWNS) {
            if (found.size() < max && town[0].toLowerCase(Locale.ROOT).startsWith(prefix.trim().toLowerCase(Locale.ROOT))
                    && (country == null || town[1].equalsIgnoreCase(country.trim()))) found.add(town);
        }
        return found;
    }

    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] town : TOWNS) {
            double dLat = Double.parseDouble(town[4]) - lat;
            double dLon = (Double.parseDouble(town[5]) - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < bestDistance) {
                bestDistance = dLat * dLat + dLon * dLon;
                best = town;
            }
        }
        return best;
    }

    /**
     * Place ids here are the row position in towns.csv plus one, unlike the services' own city and
     * geoname ids.
     */
    private static int id(String[] town) {
        return TOWNS.indexOf(town) + 1;
    }

    /** Weather at a place for one hour since the epoch: season and latitude set the level, the sun's hour the daily swing. */
    private static final class Weather {
        double temp, wind, deg, pressure, humidity, cloud, precip, dewpoint;
        int kind;
        boolean day;

        Weather(double lat, double lon, long hour) {
            double localHour = ((hour % 24) + lon / 15 + 24) % 24;
            double winter = Math.cos(2 * Math.PI * ((hour / 24.0) % 365.25 - 15) / 365.25) * Math.signum(lat);
            temp = round(28 - 0.35 * Math.abs(lat) - 0.2 * Math.abs(lat) * winter
                    + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + 3 * Math.sin(hour / 31.0 + lat + lon));
            cloud = round(Math.max(0, Math.min(100, 50 + 55 * Math.sin(hour / 13.0 + lat * 0.7 + lon * 0.3))));
            precip = cloud > 80 ? round((cloud - 80) / 8) : 0;
            wind = round(3 + 3 * Math.sin(hour / 17.0 + lon) + Math.abs(lat) / 30);
            deg = round(((hour * 5 + lat * 3 + lon * 2) % 360 + 360) % 360);
            pressure = round(1013 + 12 * Math.sin(hour / 41.0 + lat * 0.5));
            humidity = round(50 + 0.45 * cloud);
            dewpoint = round(temp - (100 - humidity) / 5);
            kind = precip > 0 ? (temp <= 0 ? 7 : temp < 2 ? 6 : precip >= 2 ? 5 : 4) : cloud < 15 ? 0 : cloud < 40 ? 1 : cloud < 75 ? 2 : 3;
            day = localHour >= 6 && localHour < 18;
        }

        private static double round(double value) {
            return Math.round(value * 10) / 10.0;
        }
    }

    /** Celsius to the OpenWeatherMap units asked for (metric, imperial, else Kelvin). */
    private static double temp(double celsius, String units) {
        return "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    private static String iso(long millis) {
        return Instant.ofEpochSecond(Math.floorDiv(millis, 1000)).toString();
    }

    /** Sunrise and sunset in epoch ms of the UTC date; a polar night gives rise == set at noon, a polar day 24 hours. */
    private static long[] sun(double lat, double lon, LocalDate date) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1), phi = Math.toRadians(lat);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa)))), midnight = date.toEpochDay() * 86400000d;
        return new long[]{(long) (midnight + (720 - 4 * (lon + ha) - eqTime) * 60000),
                (long) (midnight + (720 - 4 * (lon - ha) - eqTime) * 60000)};
    }

    /** met.no locationforecast: for each hour from now for 8 days, a point entry and the one-hour period ending at it. */
    private static String forecastXml(double lat, double lon, long now) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata created=\"")
                .append(iso(now)).append("\">\n<product class=\"pointData\">\n");
        String location = String.format(Locale.ROOT, "<location altitude=\"0\" latitude=\"%.4f\" longitude=\"%.4f\">", lat, lon);
        // Every entry in this stub is hourly for eight days, with only one-hour precipitation
        // periods, unlike met.no, which also gives longer precipitation periods and coarser steps
        // further ahead.
        for (long hour = now / HOUR; hour < now / HOUR + 8 * 24; hour++) {
            Weather w = new Weather(lat, lon, hour);
            String to = iso(hour * HOUR);
            xml.append(String.format(Locale.ROOT, "<time datatype=\"forecast\" from=\"%s\" to=\"%s\">%s"
                    + "<temperature id=\"TTT\" unit=\"celsius\" value=\"%.1f\"/><windDirection id=\"dd\" deg=\"%.1f\" name=\"%s\"/>"
                    + "<windSpeed id=\"ff\" mps=\"%.1f\"/><humidity value=\"%.1f\" unit=\"percent\"/>"
                    + "<pressure id=\"pr\" unit=\"hPa\" value=\"%.1f\"/><cloudiness id=\"NN\" percent=\"%.1f\"/>"
                    + "<fog id=\"FOG\" percent=\"0.0\"/><dewpointTemperature id=\"TD\" unit=\"celsius\" value=\"%.1f\"/>"
                    + "</location></time>\n<time datatype=\"forecast\" from=\"%s\" to=\"%s\">%s"
                    + "<precipitation unit=\"mm\" value=\"%.1f\"/><symbol id=\"%s\" number=\"%d\"/></location></time>\n",
                    to, to, location, w.temp, w.deg, COMPASS[(int) Math.round(w.deg / 45) % 8], w.wind, w.humidity,
                    w.pressure, w.cloud, w.dewpoint, iso((hour - 1) * HOUR), to, location, w.precip, YR_ID[w.kind], YR[w.kind]));
        }
        return xml.append("</product>\n</weatherdata>\n").toString();
    }

    private static String sunriseXml(double lat, double lon, LocalDate date) {
        long[] sun = sun(lat, lon, date);
        return String.format(Locale.ROOT, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<astrodata>\n<time date=\"%s\">"
                        + "<location latitude=\"%.4f\" longitude=\"%.4f\"><sun rise=\"%s\" set=\"%s\"/></location></time>\n</astrodata>\n",
                date, lat, lon, iso(sun[0]), iso(sun[1]));
    }

    /** The parts of an OpenWeatherMap item that current weather, find and forecast share. */
    private static String owmParts(Weather w, String units) {
        double speed = "imperial".equals(units) ? w.wind * 2.23694 : w.wind;
        // In this stub, feels_like is the temperature minus 0.7 times the wind speed, and temp_min
        // and temp_max lie two degrees either side of it, unlike OpenWeatherMap, which reports
        // these from its own data.
        return String.format(Locale.ROOT, "\"weather\":[{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"feels_like\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%.0f,\"humidity\":%.0f},"
                        + "\"wind\":{\"speed\":%.1f,\"deg\":%.0f},\"clouds\":{\"all\":%.0f},",
                OWM[w.kind], MAIN[w.kind], DESC[w.kind], ICON[w.kind], w.day ? "d" : "n", temp(w.temp, units),
                temp(w.temp - 0.7 * w.wind, units), temp(w.temp - 2, units), temp(w.temp + 2, units), w.pressure, w.humidity,
                speed, w.deg, w.cloud);
    }

    private static String owmCurrent(String[] town, double lat, double lon, String units, long now) {
        Weather w = new Weather(lat, lon, now / HOUR);
        long[] sun = sun(lat, lon, LocalDate.ofEpochDay(Math.floorDiv(now, 86400000L)));
        // The timezone in this stub is the longitude rounded to whole hours, unlike
        // OpenWeatherMap, which gives the place's actual offset from UTC in seconds, daylight
        // saving included.
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},%s\"base\":\"stations\",\"visibility\":%d,%s"
                        + "\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"timezone\":%d,\"id\":%d,\"name\":\"%s\",\"cod\":200}",
                lon, lat, owmParts(w, units), w.cloud > 80 ? 4000 : 10000, w.precip > 0 ? "\"rain\":{\"1h\":" + w.precip + "}," : "",
                now / 1000, town[1], sun[0] / 1000, sun[1] / 1000, Math.round(lon / 15) * 3600, id(town), town[0]);
    }

    /** The query is "name" or "name,country code". */
    private static String owmFind(String q, int count, String units, long now) {
        String[] parts = q.split(",");
        StringBuilder list = new StringBuilder();
        List<String[]> found = towns(parts[0], parts.length > 1 ? parts[1] : null, count);
        for (String[] town : found) {
            list.append(list.length() > 0 ? "," : "")
                    .append(owmCurrent(town, Double.parseDouble(town[4]), Double.parseDouble(town[5]), units, now));
        }
        return "{\"message\":\"accurate\",\"cod\":\"200\",\"count\":" + found.size() + ",\"list\":[" + list + "]}";
    }

    /** Three-hour steps from the next step on, as many as asked (40 = 5 days). */
    private static String owmForecast(double lat, double lon, int count, String units, long now) {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            long time = (now / (3 * HOUR) + i) * 3 * HOUR;
            Weather w = new Weather(lat, lon, time / HOUR);
            list.append(i > 1 ? "," : "").append(String.format(Locale.ROOT, "{\"dt\":%d,%s%s\"dt_txt\":\"%s\"}", time / 1000,
                    owmParts(w, units), w.precip > 0 ? "\"rain\":{\"3h\":" + Math.round(w.precip * 30) / 10.0 + "}," : "",
                    iso(time).replace('T', ' ').replace("Z", "")));
        }
        String[] town = nearest(lat, lon);
        long[] sun = sun(lat, lon, LocalDate.ofEpochDay(Math.floorDiv(now, 86400000L)));
        return String.format(Locale.ROOT, "{\"cod\":\"200\",\"message\":0,\"cnt\":%d,\"list\":[%s],\"city\":{\"id\":%d,\"name\":\"%s\","
                        + "\"coord\":{\"lat\":%.4f,\"lon\":%.4f},\"country\":\"%s\",\"timezone\":%d,\"sunrise\":%d,\"sunset\":%d}}",
                count, list, id(town), town[0], lat, lon, town[1], Math.round(lon / 15) * 3600, sun[0] / 1000, sun[1] / 1000);
    }

    private static String geoNames(String prefix, int maxRows) {
        List<String[]> all = towns(prefix, null, Integer.MAX_VALUE);
        StringBuilder list = new StringBuilder();
        for (String[] town : all.subList(0, Math.min(maxRows, all.size()))) {
            list.append(list.length() > 0 ? "," : "").append(String.format(Locale.ROOT, "{\"geonameId\":%d,\"toponymName\":\"%s\","
                            + "\"name\":\"%s\",\"countryCode\":\"%s\",\"countryName\":\"%s\",\"adminName1\":\"%s\",\"lat\":\"%s\","
                            + "\"lng\":\"%s\",\"fcl\":\"P\",\"fcode\":\"PPL\"}",
                    id(town), town[0], town[0], town[1], town[2], town[3], town[4], town[5]));
        }
        return "{\"totalResultsCount\":" + all.size() + ",\"geonames\":[" + list + "]}";
    }
}
