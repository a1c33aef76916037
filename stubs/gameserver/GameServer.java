package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server, which can't be had here, on a free loopback port. It answers
 * the manifest (the game page of its channel), the version check against the newest version code
 * it holds, and the order check against the orders recorded as paid; only test code records
 * those.
 */
public class GameServer {
    private final HttpServer server;
    /** The channel whose game page the manifest names; the version check serves it alone. */
    public volatile String channel;
    private final String mxVersion;
    public volatile int newestVersion;
    /** "user_id/order_id" of each paid order. */
    protected final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public GameServer(String channel, String mxVersion, int newestVersion) throws IOException {
        this.channel = channel;
        this.mxVersion = mxVersion;
        this.newestVersion = newestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the app's server.add. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/online/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = null;
        if (path.endsWith("/manifest.php")) {
            answer = "{\"MX_VERSION\":\"" + mxVersion + "\",\"" + channel + "\":\"" + address() + "game/index.html\"}";
        } else if (path.endsWith("/index.php/Login/judgeVersion") && channel.equals(form.get("platform"))) {
            answer = "{\"ret\":" + (Integer.parseInt(form.get("version")) < newestVersion ? 2 : 1) + "}";
        } else if (path.endsWith("/index.php/Pay/pb_log")) {
            String orderId = form.get("order_id");
            String userId = form.get("user_id");
            if (orderId == null || orderId.isEmpty() || userId == null || userId.isEmpty()) {
                answer = "1";
            } else {
                answer = paidOrders.contains(userId + "/" + orderId) ? "5" : "2";
            }
        }
        if (answer == null) {
            // an unknown page, or a version check for a channel this server doesn't serve
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
