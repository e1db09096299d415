package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the licence server (LicenceManager.CHECK_URL): it takes the app's check request
 * on loopback and always refuses it with an error reply. It never issues a licence.
 *
 * Start: java stubs/server/stubs/LicenceServer.java [port]   (default port 8766), then start the
 * app with -Dcreativity.licence.url=http://127.0.0.1:PORT/api/v1/check. Tests start it in-process.
 */
public final class LicenceServer {
    private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"([A-Z0-9-]{1,40})\"");
    private final HttpServer server;
    /** The request bodies received, newest last. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/check", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            requests.add(body);
            Matcher key = KEY.matcher(body);
            String reason = "Phone key " + (key.find() ? key.group(1) : "?") + " is not activated";
            byte[] reply = ("{\"error\":\"" + reason + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The check URL to hand to the app's setting. */
    public String checkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/check";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenceServer s = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("licence stand-in refusing every check at " + s.checkUrl());
    }
}
