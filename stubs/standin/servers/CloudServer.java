/*
 * Stand-in for the cloud service that the app's cloud synchronisation (pos.cloud.synchro) talks to;
 * the real service can't be had. A small HTTP server on this machine's loopback address: each call
 * is a POST of a JSON body to /<path of the request>. Login checks the user and password the
 * server was started with and hands out a new security token; every other call must carry a
 * handed-out token in the SecurityToken header. The server keeps per data type (the model's class
 * name) and UID what it was sent (SaveArticle, SaveVATItem, SaveShop, SaveDocument; CancelDocument
 * marks the stored document "Cancelled") and what was entered on its side (addItem), and the Get
 * calls serve it back: items newer than the given timeStamp, oldest first. It serves one shop and
 * POS. A refused call answers 401 (bad login or token), 404 (unknown path or document) or 400
 * (unreadable body) with the message under "error".
 */
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final String user;
    private final String password;
    private final Set<String> tokens = new HashSet<>();
    /** data type -> UID -> item */
    private final Map<String, Map<String, JSONObject>> items = new LinkedHashMap<>();

    /**
     * @param port 0 for a free port (see getPort)
     */
    public CloudServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Enters an item on the server's side, e.g. the article groups and measurement units that the
     * app only downloads.
     */
    public synchronized void addItem(String dataType, JSONObject item) throws JSONException {
        Map<String, JSONObject> typeItems = items.get(dataType);
        if (typeItems == null) {
            typeItems = new LinkedHashMap<>();
            items.put(dataType, typeItems);
        }
        typeItems.put(item.getString("UID"), item);
    }

    public synchronized List<JSONObject> getItems(String dataType) {
        Map<String, JSONObject> typeItems = items.get(dataType);
        return typeItems == null ? new ArrayList<JSONObject>() : new ArrayList<>(typeItems.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(path, body, exchange.getRequestHeaders().getFirst("SecurityToken"));
        } catch (Refusal e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error("Unreadable request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject body, String token) throws Refusal, JSONException {
        if (path.equals("Login")) {
            if (!user.equals(body.optString("user")) || !password.equals(body.optString("password"))) {
                throw new Refusal(401, "Wrong user name or password");
            }
            String newToken = UUID.randomUUID().toString();
            tokens.add(newToken);
            return new JSONObject().put("SecurityToken", newToken);
        }
        if (token == null || !tokens.contains(token)) {
            throw new Refusal(401, "Invalid security token");
        }
        switch (path) {
            case "GetArticles":
                return new JSONObject().put("articleItems", newer("ArticleItem", body.getLong("timeStamp"), body.getInt("maxCount")));
            case "GetArticleGroups":
                return new JSONObject().put("articleGroupItems", newer("ArticleGroupItem", body.getLong("timeStamp"), Integer.MAX_VALUE));
            case "GetVATItems":
                return new JSONObject().put("vatItems", newer("VatItem", body.getLong("timeStamp"), Integer.MAX_VALUE));
            case "GetMeasurementUnitItems":
                return new JSONObject().put("measurementUnitItems", newer("MeasurementUnitItem", body.getLong("timeStamp"), Integer.MAX_VALUE));
            case "GetShop":
                JSONObject answer = new JSONObject();
                JSONArray shops = newer("ShopItem", body.getLong("timeStamp"), Integer.MAX_VALUE);
                for (int i = 0; i < shops.length(); i++) {
                    if (shops.getJSONObject(i).optInt("Number") == body.getInt("shopNumber")) {
                        answer.put("shopItem", shops.getJSONObject(i));
                    }
                }
                return answer;
            case "GetAllTimeStamps":
                JSONArray timeStamps = new JSONArray();
                for (Map.Entry<String, Map<String, JSONObject>> typeItems : items.entrySet()) {
                    long newest = 0;
                    for (JSONObject item : typeItems.getValue().values()) {
                        newest = Math.max(newest, item.optLong("TST"));
                    }
                    timeStamps.put(new JSONObject().put("DataType", typeItems.getKey()).put("TimeStamp", newest));
                }
                return new JSONObject().put("dataTypeTimeStamps", timeStamps);
            case "SaveArticle":
                addItem("ArticleItem", body);
                return new JSONObject();
            case "SaveVATItem":
                addItem("VatItem", body);
                return new JSONObject();
            case "SaveShop":
                addItem("ShopItem", body);
                return new JSONObject();
            case "SaveDocument":
                addItem("DocumentHeader", body);
                return new JSONObject();
            case "CancelDocument":
                Map<String, JSONObject> documents = items.get("DocumentHeader");
                JSONObject document = documents == null ? null : documents.get(body.getString("UID"));
                if (document == null) {
                    throw new Refusal(404, "Unknown document " + body.getString("UID"));
                }
                document.put("Cancelled", true);
                return new JSONObject();
            default:
                throw new Refusal(404, "Unknown path " + path);
        }
    }

    private JSONArray newer(String dataType, long timeStamp, int maxCount) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : getItems(dataType)) {
            if (item.optLong("TST") > timeStamp) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparingLong(item -> item.optLong("TST")));
        return new JSONArray(found.subList(0, Math.min(maxCount, found.size())));
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
