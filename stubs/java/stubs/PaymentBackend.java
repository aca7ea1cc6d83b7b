/*
 * Serves one HTTP handler on a loopback port picked by the system, so baseUrl() is known only
 * after start(). handle() strips the /b/ prefix and routes each path; init() checks the bearer
 * token and then the JSON body before issuing a random transaction ID. answer() sends an empty
 * body with length -1, which tells the JDK server there is no response body.
 */
package stubs;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the app's payment backend (its own server, not in this repository), on this machine:
 * POST payment/lydia/init checks the caller's ID token with the auth stand-in and answers a payment
 * with the address of its web payment page. As a billing stand-in it answers unpaid: that page
 * redirects to payment/lydia/redirect/error. The app reaches it through its setting
 * yalla.backend.url, which the run points at baseUrl().
 */
public class PaymentBackend implements HttpHandler {

    private final HttpServer server;

    private PaymentBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/b/", this);
        server.start();
    }

    public static PaymentBackend start() throws IOException {
        return new PaymentBackend();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/b/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/b/".length());
        if (path.equals("payment/lydia/init") && exchange.getRequestMethod().equals("POST")) {
            init(exchange);
        } else if (path.startsWith("payment/lydia/web/")) {
            exchange.getResponseHeaders().add("Location", baseUrl() + "payment/lydia/redirect/error");
            answer(exchange, 302, "");
        } else if (path.startsWith("payment/lydia/redirect/")) {
            answer(exchange, 200, "<html><body>Payment " + path.substring("payment/lydia/redirect/".length()) + "</body></html>");
        } else {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private void init(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        if (FirebaseAuth.verifyIdToken(token) == null) {
            answer(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        try (InputStream body = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            if (request.optString("bet").isEmpty() || request.optString("recipient").isEmpty()) {
                answer(exchange, 400, "{\"error\":\"bet and recipient are required\"}");
                return;
            }
            String transaction = UUID.randomUUID().toString();
            JSONObject data = new JSONObject()
                    .put("remote_transaction_pub_uuid", transaction)
                    .put("url", baseUrl() + "payment/lydia/web/" + transaction);
            answer(exchange, 200, new JSONObject().put("provider", "lydia").put("data", data).toString());
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
