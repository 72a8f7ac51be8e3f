/*
 * Stand-in for the MCM mobile payment server ("Direct API"): an HTTP server on this machine that
 * serves POST <path>registerPayment, <path>getPaymentStatus and <path>reversePayment with JSON
 * bodies {"header":{merchantId, acquirerCode, version, secretToken?, digest}, "request":{...}}.
 * It keeps the state of every payment it registered: CREATED after registration, EXPIRED once the
 * validity sent with it has passed while still pending, APPROVED or DECLINED when a test says so,
 * DECLINED after a reversal. A request without merchant id or digest, and a status or reversal
 * request for a payment it never registered, is refused with header status FAIL. One instance may
 * listen on several ports (the balancer locations A and B) with one shared state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class McmDirectApiServer {

    /**
     * One registered payment.
     */
    public static class Payment {
        public final long transactionId;
        final long validUntil;
        volatile String state = "CREATED";
        volatile String authCode;
        volatile boolean reversed;

        Payment(long transactionId, JSONObject request) {
            this.transactionId = transactionId;
            this.validUntil = System.currentTimeMillis() + request.optLong("validity", 0);
        }

        public synchronized String getState() {
            if ("CREATED".equals(state) && System.currentTimeMillis() > validUntil) {
                state = "EXPIRED";
            }
            return state;
        }

        public boolean isReversed() {
            return reversed;
        }
    }

    private final List<HttpServer> servers = new ArrayList<>();

    private final Map<Long, Payment> payments = new ConcurrentHashMap<>();

    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private final AtomicLong nextId = new AtomicLong(1000);

    private final String path;

    /**
     * Listens on 127.0.0.1 at each of the ports, serving the calls under the path (e.g. "/directapi/").
     */
    public McmDirectApiServer(String path, int... ports) throws IOException {
        this.path = path;
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext(path, this::handle);
            server.start();
            servers.add(server);
        }
    }

    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /**
     * The bodies of all calls received so far, in order; each has "action", "header" and "request".
     */
    public List<JSONObject> getRequests() {
        return requests;
    }

    public Payment getPayment(long transactionId) {
        return payments.get(transactionId);
    }

    public void approve(long transactionId, String authCode) {
        setState(transactionId, "APPROVED", authCode);
    }

    public void decline(long transactionId) {
        setState(transactionId, "DECLINED", null);
    }

    private void setState(long transactionId, String state, String authCode) {
        Payment payment = payments.get(transactionId);
        if (payment == null) {
            throw new IllegalArgumentException("No payment " + transactionId);
        }
        synchronized (payment) {
            payment.state = state;
            payment.authCode = authCode;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(path.length());
        String answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            JSONObject header = body.getJSONObject("header");
            JSONObject request = body.getJSONObject("request");
            requests.add(new JSONObject().put("action", action).put("header", header).put("request", request));
            if (header.optString("merchantId").isEmpty() || header.optString("digest").isEmpty()) {
                answer = fail("401", "Request is not signed by a known merchant");
            } else if ("registerPayment".equals(action)) {
                answer = register(header, request);
            } else if ("getPaymentStatus".equals(action)) {
                answer = status(request);
            } else if ("reversePayment".equals(action)) {
                answer = reverse(request);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            answer = fail("400", "Malformed request: " + e.getMessage());
        }
        reply(exchange, answer);
    }

    static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String register(JSONObject header, JSONObject request) throws JSONException {
        if (request.optLong("amount", 0) <= 0 || request.optString("currencyCode").isEmpty()) {
            return fail("400", "Amount and currency are required");
        }
        long id = nextId.incrementAndGet();
        payments.put(id, new Payment(id, request));
        String orderNumber = header.getString("merchantId") + "-" + id;
        JSONObject response = new JSONObject()
                .put("transactionId", id)
                .put("orderNumber", orderNumber)
                .put("pairingURL", "http://127.0.0.1/pay?transactionId=" + id + "&amount=" + request.getLong("amount")
                        + "&currencyCode=" + request.getString("currencyCode"));
        return ok(response);
    }

    private String status(JSONObject request) throws JSONException {
        Payment payment = payments.get(request.optLong("transactionId", -1));
        if (payment == null) {
            return fail("404", "Unknown payment");
        }
        JSONObject response = new JSONObject()
                .put("transactionId", payment.transactionId)
                .put("transactionStatus", payment.getState());
        if ("APPROVED".equals(payment.getState())) {
            response.put("authCode", payment.authCode);
        }
        return ok(response);
    }

    private String reverse(JSONObject request) throws JSONException {
        Payment payment = payments.get(request.optLong("transactionId", -1));
        if (payment == null) {
            return fail("404", "Unknown payment");
        }
        synchronized (payment) {
            payment.reversed = true;
            payment.state = "DECLINED";
        }
        return ok(new JSONObject().put("transactionId", payment.transactionId));
    }

    private static String ok(JSONObject response) throws JSONException {
        return new JSONObject().put("header", new JSONObject().put("status", "OK")).put("response", response).toString();
    }

    static String fail(String code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject().put("status", "FAIL")
                    .put("error", new JSONObject().put("code", code).put("message", message))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
