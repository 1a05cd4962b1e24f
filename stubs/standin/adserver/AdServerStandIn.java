// Stand-in for the ad server (the real one can't be had here): a small HTTP server on loopback that
// answers placement configs from a JSON data file (stubs/data/ad-server.json).
package standin.adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * GET /placement/config?pid=..&appKey=..&token=.. answers {"code":0,"msg":"ok","data":placement}
 * for a placement of the app in the data file, {"code":403,..} for another app key and
 * {"code":404,..} for an unknown placement. The data file is read on every request.
 * GET /bid?pid=..&type=..&appKey=.. answers the placement's bid from the file's "bids" ("{host}"
 * in it becomes this server's host), or {"code":404,..} when it has none. /dsp/ws/test is the
 * network probe's target; GET /click/.. answers the clicks of the bids' links and records them in getTrackHits().
 * GET /offline?pid=.. answers {"markup":..} from the file's "offline" pages, or 404.
 */
public class AdServerStandIn {
    private final Path dataFile;
    private HttpServer server;
    private String host;

    public AdServerStandIn(Path dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Starts on a free loopback port and returns the host ("address:port") to give the SDK.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/promo/", this::promo);
        server.createContext("/placement/config", this::placementConfig);
        server.createContext("/bid", this::bid);
        server.createContext("/dsp/ws/test", exchange -> reply(exchange, 0, "ok", null));
        server.createContext("/click", this::click);
        server.createContext("/offline", this::offline);
        server.start();
        host = server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        return host;
    }

    public String getHost() {
        return host;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void placementConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        String pid = query.get("pid");
        if (!data.get("appKey").getAsString().equals(query.get("appKey"))) {
            reply(exchange, 403, "unknown app key " + query.get("appKey"), null);
            return;
        }
        for (JsonElement placement : data.getAsJsonArray("placements")) {
            if (placement.getAsJsonObject().get("placementId").getAsString().equals(pid)) {
                reply(exchange, 0, "ok", placement);
                return;
            }
        }
        reply(exchange, 404, "placement " + pid + " not found", null);
    }

    private void bid(HttpExchange exchange) throws IOException {
        String pid = parseQuery(exchange.getRequestURI().getRawQuery()).get("pid");
        JsonObject bids = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonObject("bids");
        if (bids == null || !bids.has(pid)) {
            reply(exchange, 404, "no bid for " + pid, null);
            return;
        }
        JsonObject bid = JsonParser.parseString(bids.get(pid).toString().replace("{host}", host)).getAsJsonObject();
        bid.addProperty("placementId", pid);
        reply(exchange, 0, "ok", bid);
    }

    private void offline(HttpExchange exchange) throws IOException {
        String pid = parseQuery(exchange.getRequestURI().getRawQuery()).get("pid");
        JsonObject pages = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonObject("offline");
        if (pages == null || !pages.has(pid)) {
            reply(exchange, 404, "no offline ad for " + pid, null);
            return;
        }
        JsonObject page = new JsonObject();
        page.add("markup", pages.get(pid));
        reply(exchange, 0, "ok", page);
    }

    private void click(HttpExchange exchange) throws IOException {
        trackHits.add(exchange.getRequestURI().toString());
        reply(exchange, 0, "ok", null);
    }

    private static void reply(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code == 0 ? 200 : code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // Promo ads. GET /promo/ad?pid=..&appKey=.. answers the placement's entry of "promos" with its
    // links made absolute on this server (403 other app key, 404 unknown placement);
    // /promo/source/<file> serves a file beside the data file; /promo/track/.. answers 200 and is
    // recorded in getTrackHits().
    private final java.util.List<String> trackHits = new java.util.concurrent.CopyOnWriteArrayList<>();

    public java.util.List<String> getTrackHits() {
        return trackHits;
    }

    private void promo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        if (path.startsWith("/promo/track/")) {
            trackHits.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if (path.startsWith("/promo/source/")) {
            Path file = dataFile.resolveSibling(Path.of(path.substring("/promo/source/".length())).getFileName());
            if (!Files.isRegularFile(file)) {
                reply(exchange, 404, "no file " + path, null);
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        if (!data.get("appKey").getAsString().equals(query.get("appKey"))) {
            reply(exchange, 403, "unknown app key " + query.get("appKey"), null);
            return;
        }
        for (JsonElement promo : data.getAsJsonArray("promos")) {
            JsonObject ad = promo.getAsJsonObject();
            if (ad.get("placementId").getAsString().equals(query.get("pid"))) {
                com.google.gson.JsonArray tracks = new com.google.gson.JsonArray();
                for (JsonElement track : ad.getAsJsonArray("impressionTracks")) {
                    tracks.add(base + track.getAsString());
                }
                ad.add("impressionTracks", tracks);
                ad.addProperty("clickTrackLink", base + ad.get("clickTrackLink").getAsString());
                ad.addProperty("impressionTrackLink", base + ad.get("impressionTrackLink").getAsString());
                ad.addProperty("adSourceUrl", base + "/promo/source/" + ad.remove("adSource").getAsString());
                reply(exchange, 0, "ok", ad);
                return;
            }
        }
        reply(exchange, 404, "promo of placement " + query.get("pid") + " not found", null);
    }
}
