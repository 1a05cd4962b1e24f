// Stand-in for the pay server (the real one can't be had here): a small HTTP server on loopback that
// answers app config, create order, Google check-up, order list and material files from a JSON data
// file (stubs/data/pay-server/pay.json).
package standin.payserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayServerStandIn {
    /**
     * The AES key the server shares with the SDK; parameters come as {"data": Base64(AES/ECB(JSON))}.
     */
    private static final String AES_KEY = "ralrilorPayAes16";

    private final File dataDir;
    private final JsonObject apps;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private HttpServer server;
    private String host;

    /**
     * @param dataFile JSON: {"apps": {appId: {"appKey": .., "placements": [..]}}}; material files
     *                 named by placements lie in the same folder.
     */
    public PayServerStandIn(String dataFile) throws IOException {
        File file = new File(dataFile);
        this.dataDir = file.getParentFile();
        this.apps = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("apps");
    }

    /**
     * Starts listening on a free loopback port and returns the host to hand to PaySdk.
     */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                PayServerStandIn.this.handle(exchange);
            }
        });
        server.start();
        host = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        return host;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/material/")) {
            File file = new File(dataDir, path.substring("/material/".length()));
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            send(exchange, file.isFile() ? 200 : 404, bytes);
            return;
        }
        JsonObject reply;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject params = decrypt(body.get("data").getAsString());
            switch (path) {
                case "/config":
                    reply = config(params);
                    break;
                case "/order/save":
                    reply = save(params);
                    break;
                case "/order/checkUpGoogle":
                    reply = checkUpGoogle(params);
                    break;
                case "/order/list":
                    reply = list(params);
                    break;
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
        } catch (Exception e) {
            reply = fail(20003, "request parameter AES decrypt error");
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject config(JsonObject params) throws Exception {
        JsonObject app = apps.getAsJsonObject(string(params, "appId"));
        if (app == null) {
            return fail(20002, "product code error");
        }
        JsonArray placements = app.getAsJsonArray("placements").deepCopy();
        for (JsonElement placement : placements) {
            JsonObject commodity = placement.getAsJsonObject().getAsJsonObject("commodity");
            resolveMaterial(commodity, "icon");
            resolveMaterial(commodity, "load");
        }
        return ok(placements);
    }

    /**
     * {"file": name} becomes the material the SDK downloads: its URL here, file type and SHA-256.
     */
    private void resolveMaterial(JsonObject commodity, String name) throws Exception {
        JsonObject material = commodity.getAsJsonObject(name);
        if (material == null) {
            return;
        }
        String file = material.remove("file").getAsString();
        material.addProperty("url", host + "/material/" + file);
        material.addProperty("fileType", file.substring(file.lastIndexOf('.') + 1));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(dataDir, file).toPath()));
        StringBuilder hash = new StringBuilder();
        for (byte b : digest) {
            hash.append(String.format("%02x", b));
        }
        material.addProperty("hash", hash.toString());
    }

    private JsonObject save(JsonObject params) {
        JsonObject app = appByKey(string(params, "clientId"));
        if (app == null) {
            return fail(20002, "product code error");
        }
        if (string(params, "uid").isEmpty() || string(params, "accessToken").isEmpty()) {
            return fail(20004, "request parameter missing");
        }
        boolean found = false;
        for (JsonElement placement : app.getAsJsonArray("placements")) {
            JsonObject commodity = placement.getAsJsonObject().getAsJsonObject("commodity");
            found |= commodity.get("commodityKey").getAsString().equals(string(params, "telnonoProductId"));
        }
        if (!found) {
            return fail(20005, "no product found in the service");
        }
        String orderNum = "NP" + System.currentTimeMillis() + String.format("%04d", orders.size() + 1);
        JsonObject order = params.deepCopy();
        order.addProperty("orderNum", orderNum);
        orders.put(orderNum, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderNum", orderNum);
        return ok(data);
    }

    /**
     * A purchase passes when it is for the order's product, its transaction id is the purchase's
     * order id and no other order used that transaction; the order then counts as paid.
     */
    private JsonObject checkUpGoogle(JsonObject params) {
        JsonObject order = orders.get(string(params, "orderNum"));
        if (order == null || !string(order, "uid").equals(string(params, "uid"))) {
            return fail(40004, "order not found");
        }
        String transactionId = string(params, "transactionId");
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(string(params, "purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(40005, "purchase data error");
        }
        if (!string(purchase, "productId").equals(string(order, "telnonoProductId"))
                || !string(purchase, "orderId").equals(transactionId)) {
            return fail(40005, "purchase does not match the order");
        }
        for (JsonObject other : orders.values()) {
            if (other != order && transactionId.equals(string(other, "transactionId"))) {
                return fail(40013, "transaction id exist");
            }
        }
        order.addProperty("transactionId", transactionId);
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        data.addProperty("orderNum", string(order, "orderNum"));
        data.addProperty("originTransactionId", transactionId);
        data.addProperty("productId", string(order, "telnonoProductId"));
        return ok(data);
    }

    private JsonObject list(JsonObject params) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (string(order, "uid").equals(string(params, "uid"))) {
                list.add(order);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("list", list);
        return ok(data);
    }

    private JsonObject appByKey(String appKey) {
        for (String appId : apps.keySet()) {
            if (string(apps.getAsJsonObject(appId), "appKey").equals(appKey)) {
                return apps.getAsJsonObject(appId);
            }
        }
        return null;
    }

    private static JsonObject decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = fail(0, "success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
