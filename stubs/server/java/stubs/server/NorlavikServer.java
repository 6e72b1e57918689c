/*
 * Stand-in for the account and licence endpoints of the com.norlavik (Indoors) positioning
 * backend, under /indoors/rest/: "accounts" checks HTTP Basic credentials against the seed's
 * norlavik_accounts; "auth/license" ALWAYS refuses (403), whatever is sent, so the library's
 * licence check stays in force.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NorlavikServer {

    static final String REST_PATH = "/indoors/rest/";

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public NorlavikServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext(REST_PATH + "accounts", this::accounts);
        server.createContext(REST_PATH + "auth/license", this::license);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL as the library's "server_url" debug setting takes it, e.g. http://127.0.0.1:8083/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void accounts(HttpExchange exchange) throws IOException {
        String user = basicUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"indoors\"");
            reply(exchange, 401, "{\"error\":\"INVALID_CREDENTIALS\"}");
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("username", user);
            reply(exchange, 200, account.toString());
        }
    }

    /** The licence is refused for every request. */
    private void license(HttpExchange exchange) throws IOException {
        reply(exchange, 403, "{\"error\":\"LICENSE_REFUSED\"}");
    }

    /** The user name when the Basic credentials match a seed account, else null. */
    private String basicUser(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = decoded.substring(0, colon);
        String password = decoded.substring(colon + 1);
        for (JsonElement e : store.seed.getAsJsonArray("norlavik_accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("username").getAsString().equals(name) && account.get("password").getAsString().equals(password)) {
                return name;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        try {
            Request.readAll(exchange.getRequestBody());
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}
