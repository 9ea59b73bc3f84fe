// Stand-in for the IPTV panel (a server that can't be had here): serves player_api.php on 127.0.0.1 and a free port,
// answering each action with what its data file (panel.json beside this file) holds for the user, and refusing
// wrong credentials. Run it alone with: java -cp target/classes:<android-all jar> panel.PanelServer
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PanelServer {
    private final HttpServer server;
    private final JSONObject users;

    private PanelServer(JSONObject users) throws IOException {
        this.users = users;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player_api.php", this::handle);
        server.start();
    }

    /** Starts the panel with its own data file. */
    public static PanelServer start() throws IOException {
        try (InputStream in = PanelServer.class.getResourceAsStream("/panel/panel.json")) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            return new PanelServer(new JSONObject(data.toString("UTF-8")).getJSONObject("users"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The panel's base URL, as a saved login holds it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject user = users.optJSONObject(String.valueOf(query.get("username")));
        if (user == null || !user.optString("password").equals(query.get("password"))) {
            send(exchange, 401, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        Object answer = user.opt(String.valueOf(query.get("action")));
        send(exchange, 200, answer == null ? "[]" : answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("IPTV panel stand-in at " + start().url());
    }
}
