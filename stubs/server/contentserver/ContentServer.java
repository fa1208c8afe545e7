// Stand-in for the app's content server and game server (catalog, markers, announcements, blog, guide content, products,
// login, scoreboard, invitation redeem) and the billing stand-in (/store/pay_by_braintree/ always declines).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private final File mDir = new File(System.getProperty("stubs.data", "stubs/data"));
    private final AtomicInteger mLogins = new AtomicInteger();
    private final JSONObject mCatalog;
    private final HttpServer mServer;

    private interface Route {
        // true when answered, false for 404
        boolean handle(HttpExchange ex, String path) throws Exception;
    }

    private ContentServer(int port, String catalogFile) throws IOException {
        try {
            // catalog_menus.json, when absent, is catalog.json plus menus.json
            boolean built = !new File(mDir, catalogFile).isFile();
            mCatalog = new JSONObject(read(built ? "catalog.json" : catalogFile));
            if (built) {
                mCatalog.put("menus", new JSONArray(read("menus.json")));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/", (ex, p) -> false);
        route("/catalog/", (ex, p) -> p.equals("/catalog/") && send(ex, 200, JSON, mCatalog.toString()));
        route("/markers/", (ex, p) -> p.equals("/markers/") ? send(ex, 200, JSON, read("markers.json"))
                : p.matches("/markers/\\d+/index\\.html") && file(ex, "marker" + p.split("/")[2] + ".html"));
        route("/announcements/", (ex, p) -> p.matches("/announcements/\\d+/")
                && file(ex, "blog" + p.split("/")[2] + ".html"));
        route("/guides/", (ex, p) -> {
            JSONObject guide = p.matches("/guides/[^/]+/content/") ? findGuide(p.split("/")[2]) : null;
            return guide != null && send(ex, 200, JSON, new JSONObject().put("id", guide.getString("id"))
                    .put("type", guide.getString("type")).put("locales", guide.get("locales"))
                    .put("stops", new JSONArray().put("Start").put("Stop 1").put("Finish")).toString());
        });
        route("/store/products/", (ex, p) -> p.equals("/store/products/") && send(ex, 200, JSON, products()));
        route("/store/pay_by_braintree/", (ex, p) -> p.equals("/store/pay_by_braintree/")
                && send(ex, 402, JSON, "{\"error\":\"Payment declined\"}"));
        route("/game/login/", (ex, p) -> p.equals("/game/login/")
                && send(ex, 200, JSON, "{\"user_id\":\"player-" + mLogins.incrementAndGet() + "\"}"));
        route("/game/scoreboard/", (ex, p) -> p.equals("/game/scoreboard/") && send(ex, 200, HTML,
                "<html><body><h1>Scoreboard</h1><p>Player: " + param(ex.getRequestURI().getRawQuery(), "user_id")
                        .replace("&", "&amp;").replace("<", "&lt;") + "</p><ol><li>player-1: 120</li></ol></body></html>"));
        route("/game/redeem/", (ex, p) -> {
            if (!p.equals("/game/redeem/")) {
                return false;
            }
            String guideId = new JSONObject(read("invitations.json")).optString(formField(ex, "code"), null);
            return guideId == null ? send(ex, 404, JSON, "{\"error\":\"Unknown invitation code\"}")
                    : send(ex, 200, JSON, new JSONObject().put("guide_id", guideId).toString());
        });
        mServer.start();
    }

    public static ContentServer start(int port, String catalogFile) throws IOException {
        return new ContentServer(port, catalogFile);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public HttpServer getHttpServer() {
        return mServer;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
                args.length > 1 ? args[1] : "catalog.json");
        System.out.println(server.getBaseUrl());
    }

    private void route(String context, Route route) {
        mServer.createContext(context, ex -> {
            try {
                if (!route.handle(ex, ex.getRequestURI().getPath())) {
                    send(ex, 404, JSON, "{\"error\":\"Not found\"}");
                }
            } catch (Exception e) {
                send(ex, 500, JSON, "{\"error\":\"Server error\"}");
            }
        });
    }

    private String products() throws IOException, JSONException {
        // every paid guide; a guide without its own price takes it from products.json
        JSONObject fixed = new JSONObject(read("products.json"));
        JSONArray products = new JSONArray();
        JSONArray guides = mCatalog.getJSONArray("guides");
        for (int i = 0; i < guides.length(); i++) {
            JSONObject guide = guides.getJSONObject(i);
            if (guide.optBoolean("free")) {
                continue;
            }
            String id = guide.getString("store_product_id");
            JSONObject price = guide.optString("price").isEmpty() ? fixed.getJSONObject(id) : guide;
            products.put(new JSONObject().put("product_id", id).put("price", price.getString("price"))
                    .put("currency", price.getString("currency")));
        }
        String token = "sandbox_stub7q2k_contentserver";
        return new JSONObject().put("client_token", token).put("client_tokens", new JSONObject().put("EUR", token))
                .put("google_merchant_id", "").put("products", products).toString();
    }

    private JSONObject findGuide(String id) throws JSONException {
        JSONArray guides = mCatalog.getJSONArray("guides");
        for (int i = 0; i < guides.length(); i++) {
            if (guides.getJSONObject(i).getString("id").equals(id)) {
                return guides.getJSONObject(i);
            }
        }
        return null;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // the value of a multipart form part, "" when absent
    private static String formField(HttpExchange ex, String name) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int part = body.indexOf("name=\"" + name + "\"");
        if (part < 0) {
            return "";
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        return body.substring(start, body.indexOf("\r\n", start)).trim();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private boolean file(HttpExchange ex, String name) throws IOException {
        return new File(mDir, name).isFile() && send(ex, 200, HTML, read(name));
    }

    private static boolean send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }
}
