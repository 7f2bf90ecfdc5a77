// Stand-in for the Places web service's autocomplete call (a server that can't be had here):
// a small JDK HTTP server on 127.0.0.1 that answers GET /maps/api/place/autocomplete/json
// by matching the "input" words against the word starts of the place names it holds,
// within the country of "components=country:xx", as {"predictions":[{"description":..}],"status":..}.
// PlacesApi reaches it when the system property "places.baseUrl" (or PlacesApi.baseUrl)
// is set to url(). Run alone: java places.PlacesServer [port]
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesServer implements HttpHandler {

    /** Country code, then place name, of each place the server knows. */
    private static final String[][] PLACES = {
            {"hk", "Central, Hong Kong"},
            {"hk", "Causeway Bay, Hong Kong"},
            {"hk", "Wan Chai, Hong Kong"},
            {"hk", "Stanley, Hong Kong"},
            {"hk", "Aberdeen, Hong Kong"},
            {"hk", "Tsim Sha Tsui, Kowloon, Hong Kong"},
            {"hk", "Mong Kok, Kowloon, Hong Kong"},
            {"hk", "Kowloon Tong, Kowloon, Hong Kong"},
            {"hk", "Sha Tin, New Territories, Hong Kong"},
            {"hk", "Tai Po, New Territories, Hong Kong"},
            {"hk", "Tuen Mun, New Territories, Hong Kong"},
            {"hk", "Sai Kung, New Territories, Hong Kong"},
            {"hk", "Tung Chung, Lantau Island, Hong Kong"},
            {"hk", "Victoria Peak, Hong Kong"},
            {"jp", "Shinjuku, Tokyo, Japan"},
            {"jp", "Shibuya, Tokyo, Japan"},
            {"gb", "Camden Town, London, UK"},
    };

    private static final int MAX_PREDICTIONS = 5;

    private final HttpServer server;

    private PlacesServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one). */
    public static PlacesServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PlacesServer places = new PlacesServer(http);
        http.createContext("/maps/api/place/autocomplete/json", places);
        http.start();
        return places;
    }

    /** Base address to give PlacesApi, e.g. http://127.0.0.1:8123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String input = query.get("input");
        String country = null;
        String components = query.get("components");
        if (components != null && components.startsWith("country:")) {
            country = components.substring("country:".length()).toLowerCase(Locale.ROOT);
        }

        String status;
        List<String> found = new ArrayList<String>();
        if (input == null || query.get("key") == null) {
            status = "INVALID_REQUEST";
        } else {
            for (String[] place : PLACES) {
                if ((country == null || country.equals(place[0])) && matches(place[1], input)
                        && found.size() < MAX_PREDICTIONS) {
                    found.add(place[1]);
                }
            }
            status = found.isEmpty() ? "ZERO_RESULTS" : "OK";
        }

        StringBuilder json = new StringBuilder("{\"predictions\":[");
        for (int i = 0; i < found.size(); i++) {
            json.append(i == 0 ? "" : ",").append("{\"description\":\"")
                    .append(found.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        json.append("],\"status\":\"").append(status).append("\"}");

        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** True when every word of the input starts some word of the name (case ignored). */
    static boolean matches(String name, String input) {
        String[] nameWords = name.toLowerCase(Locale.ROOT).split("[\\s,]+");
        for (String word : input.toLowerCase(Locale.ROOT).trim().split("[\\s,]+")) {
            boolean hit = false;
            for (String nameWord : nameWords) {
                if (nameWord.startsWith(word)) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        PlacesServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Places stand-in at " + server.url());
    }
}
