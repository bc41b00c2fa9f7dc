// Stand-in for the restaurant locations service that the app talks to (not to be had here).
// It holds the restaurants of stubs/data/locations.json and answers over HTTPS on 127.0.0.1:443:
//   POST /locations with lat, lon (form body): {"Locations": [...]}, the restaurants within the
//     search radius of that point, nearest first, each with its Distance in miles and WithinDelivery
//     worked out from its delivery radius;
//   /home/locationInfo on a restaurant's host: {"Location": {...}, "BusinessHours", ...};
//   /logo.png on a restaurant's host: its placeholder logo from stubs/data/logos.
// The JVM finds it through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate, which the
// build makes, through javax.net.ssl.trustStore; the server takes that key from javax.net.ssl.keyStore.
package locations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server answers for the service host and for every restaurant host by routing on the
 * Host header. The JSON data is read once at construction, so changes to locations.json need a new
 * instance.
 */
public final class LocationsServer implements Closeable {
    /**
     * The haversine angle times this radius gives miles, so Distance, SearchRadiusMiles and
     * DeliveryRadiusMiles are all compared in miles.
     */
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final Path dataDir;
    private final JsonObject data;
    private final HttpsServer server;

    private LocationsServer(Path dataDir) throws IOException, GeneralSecurityException {
        this.dataDir = dataDir;
        // A missing or malformed locations.json throws here, before any port is bound.
        this.data = JsonParser.parseString(Files.readString(dataDir.resolve("locations.json"))).getAsJsonObject();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // The single context on "/" sends every path to handle, which does its own routing by
        // host, path and method.
        server.createContext("/", this::handle);
        // No executor is set, so requests run one at a time on the thread that start creates.
        server.start();
    }

    /** Starts the server on the data in stubs/data. */
    public static LocationsServer start() throws IOException, GeneralSecurityException {
        return new LocationsServer(Paths.get("stubs", "data"));
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        // An unset password property means an empty password; the keystore path has no default and
        // must be set.
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password unlocks both the store and the private key in it.
        keys.init(keyStore, password);
        // The provider of the JVM's default TLS: under Robolectric that is Conscrypt, with which the
        // JDK's own TLS engine can no longer start.
        SSLContext context = SSLContext.getInstance("TLS", SSLContext.getDefault().getProvider());
        // Null trust managers and random source make the context use the provider's defaults for
        // both.
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // The port suffix is stripped, so "host:443" matches the bare host in the data; a missing
        // header becomes "" and matches no restaurant.
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        // The body is read in full before routing, even for requests that never use it.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            // /locations is served only on the service's own host and only for POST; any other
            // request falls through to the restaurant lookup.
            if (host.equals(data.get("Host").getAsString()) && path.equals("/locations")
                    && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(body);
                if (!form.containsKey("lat") || !form.containsKey("lon")) {
                    send(exchange, 400, "text/plain", "lat and lon are required".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject answer = new JsonObject();
                // Non-numeric lat or lon makes parseDouble throw, which the catch below turns into
                // a 400.
                answer.add("Locations", near(Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lon"))));
                sendJson(exchange, answer);
                return;
            }
            JsonObject restaurant = restaurantAt(host);
            if (restaurant != null && path.equals("/home/locationInfo")) {
                sendJson(exchange, locationInfo(restaurant));
            } else if (restaurant != null && path.equals("/logo.png")) {
                // The logo file is named after the host; if it is absent, the NoSuchFileException
                // below gives a 404.
                send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve("logos").resolve(host + ".png")));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "lat and lon must be numbers".getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchFileException e) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        // For example, "lat=40.7&lon=-74.0&x" gives {lat=40.7, lon=-74.0}: pairs with no '=' or an
        // empty name are dropped, and a repeated name keeps its last value.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Linear scan that returns the first restaurant whose Host equals the given one, or null when
     * none does.
     */
    private JsonObject restaurantAt(String host) {
        for (JsonElement element : data.getAsJsonArray("Restaurants")) {
            if (element.getAsJsonObject().get("Host").getAsString().equals(host)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static double milesBetween(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // For example, two points one degree of latitude apart on the same meridian give a =
        // sin²(0.008727), so the result is 2 × 3958.8 × 0.008727 ≈ 69.1 miles.
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private JsonArray near(double lat, double lon) {
        double radius = data.get("SearchRadiusMiles").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Restaurants")) {
            JsonObject r = element.getAsJsonObject();
            double miles = milesBetween(lat, lon, r.get("Lat").getAsDouble(), r.get("Lon").getAsDouble());
            // The comparison is strict, so a restaurant exactly at the search radius is still
            // included.
            if (miles > radius) {
                continue;
            }
            String host = r.get("Host").getAsString();
            JsonObject location = r.getAsJsonObject("Location");
            JsonObject row = new JsonObject();
            row.addProperty("Name", r.get("Name").getAsString());
            row.addProperty("Domain", host);
            row.addProperty("DomainUrl", "https://" + host);
            row.addProperty("Address", location.get("Address1").getAsString() + ", " + location.get("City").getAsString()
                    + ", " + location.get("State").getAsString() + " " + location.get("ZipCode").getAsString());
            for (String key : new String[]{"Carryout", "Delivery", "Cuisines", "DeliveryFee", "DeliveryMinimum", "Open",
                    "OpenAdvanced", "Lat", "Lon", "NextOpen", "Rewards", "AverageItemCost", "GoogleReviewsRating",
                    "GoogleReviewsCount", "Coupons", "QuickDeals"}) {
                // Values are copied as they stand; a key missing from the data comes out as JSON
                // null, because Gson stores null as JsonNull.
                row.add(key, r.get(key));
            }
            // Rounds to hundredths: 3.14159 miles becomes 314.159, then 314, then 3.14.
            row.addProperty("Distance", Math.round(miles * 100) / 100.0);
            boolean delivers = r.get("Delivery").getAsInt() == 1;
            // Uses the unrounded distance, so a restaurant at 2.004 miles with a 2-mile delivery
            // radius gets 0 even though its Distance shows 2.0.
            row.addProperty("WithinDelivery", delivers && miles <= r.get("DeliveryRadiusMiles").getAsDouble() ? 1 : 0);
            row.addProperty("LogoUrl", "https://" + host + "/logo.png");
            found.add(row);
        }
        // Sorts on the rounded Distance; List.sort is stable, so ties keep their order from the
        // data file.
        found.sort(Comparator.comparingDouble(row -> row.get("Distance").getAsDouble()));
        JsonArray rows = new JsonArray();
        found.forEach(rows::add);
        return rows;
    }

    private static JsonObject locationInfo(JsonObject restaurant) {
        // The deep copy keeps the added LogoImageSrc out of the stored data, which is shared by
        // every request.
        JsonObject location = restaurant.getAsJsonObject("Location").deepCopy();
        location.addProperty("LogoImageSrc", "https://" + restaurant.get("Host").getAsString() + "/logo.png");
        JsonObject info = new JsonObject();
        info.add("Location", location);
        for (String key : new String[]{"BusinessHours", "CarryoutHours", "DeliveryHours", "OutsideLinks"}) {
            // A missing section is sent as JSON null rather than left out.
            info.add(key, restaurant.get(key));
        }
        return info;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact byte count is sent as the length; with this API an empty logo file gives 0,
        // which means chunked encoding, and still sends no bytes.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
