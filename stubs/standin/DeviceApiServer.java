/*
 * Stand-in for the Device API server that tells the app whether the device is blocked or its
 * version is out of date: an HTTP server on this machine answering POST bodies
 * {"header":{"apiVersion":"1"},"request":{"deviceId":..,"applicationVersion":".."}}.
 * It answers from the blocked device ids and the lowest allowed application version it is
 * started with: {"header":{"status":"OK"}}, or {"header":{"status":"FAIL","error":{"code":..,
 * "message":..}}} with code 100 (device blocked), 102 (version lower than the lowest allowed),
 * 120 (request without device id or version, or not JSON) or 500 (the server failed).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceApiServer {

    private final HttpServer server;

    private final Set<String> blockedDeviceIds;

    private final String lowestVersion;

    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    /**
     * Listens on 127.0.0.1:port and serves every path under the given one (e.g. "/deviceapi/").
     */
    public DeviceApiServer(int port, String path, Set<String> blockedDeviceIds, String lowestVersion) throws IOException {
        this.blockedDeviceIds = new HashSet<>(blockedDeviceIds);
        this.lowestVersion = lowestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    /**
     * The request bodies received so far.
     */
    public List<JSONObject> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(McmDirectApiServer.read(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            answer = McmDirectApiServer.fail("500", "Service unavailable: " + e);
        }
        McmDirectApiServer.reply(exchange, answer);
    }

    private String answer(String body) {
        String deviceId;
        String version;
        try {
            JSONObject json = new JSONObject(body);
            requests.add(json);
            JSONObject request = json.getJSONObject("request");
            deviceId = request.optString("deviceId");
            version = request.optString("applicationVersion");
        } catch (JSONException e) {
            return McmDirectApiServer.fail("120", "Request is not valid JSON");
        }
        if (deviceId.isEmpty() || version.isEmpty()) {
            return McmDirectApiServer.fail("120", "Device id and application version are required");
        }
        if (blockedDeviceIds.contains(deviceId)) {
            return McmDirectApiServer.fail("100", "Device " + deviceId + " is blocked");
        }
        if (compareVersions(version, lowestVersion) < 0) {
            return McmDirectApiServer.fail("102", "Version " + version + " is lower than " + lowestVersion);
        }
        try {
            return new JSONObject().put("header", new JSONObject().put("status", "OK")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is higher than "1.9").
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }
}
