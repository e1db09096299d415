/*
 * Every request under /v1/ goes through one handler. It logs the request and reads its body. Then
 * it either uses up a pending failNext status once, or routes on the path segments after /v1/ to
 * packs read from disk, models from the in-memory map, or stem jobs. A POST stores a StemJob under
 * an id from a counter and answers at once, while a daemon thread fills in its volatile state,
 * progress, error and result. Clients poll GET /v1/jobs/ID, because until the result is set, GET
 * /v1/jobs/ID/result gives 404. Replies with an empty body pass length -1, so no body is sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the add-on and stem server (MediaHelper.apiBase(), setting creativity.api.base), on
 * loopback. It serves the add-on packs (GET /v1/packs/NAME, from a folder) and models
 * (GET /v1/models/NAME, bytes it is given), and runs stem jobs for real: POST /v1/jobs?stem=vocals|music
 * takes a 16-bit PCM WAV, splits it into mid (the centre: voice) and side (the sides: music), and
 * keeps the asked stem as a WAV; GET /v1/jobs/ID reports state, queue_pos, progress and ext;
 * GET /v1/jobs/ID/result serves the stem; DELETE /v1/jobs/ID drops the job.
 *
 * Start: java stubs/server/stubs/ApiServer.java [port] [packs folder]   (default 8765, stubs/server/packs)
 */
public final class ApiServer {
    private final HttpServer server;
    private final File packs;
    /** Model files by name, served at /v1/models/NAME. */
    public final Map<String, byte[]> models = new ConcurrentHashMap<>();
    /** "METHOD path" of each request, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When above 0, the next request is answered with this status and an error body. */
    public volatile int failNext;
    private final Map<String, StemJob> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    static final class StemJob {
        volatile String state = "queued";
        volatile double progress;
        volatile String error;
        volatile byte[] result;
    }

    public ApiServer(int port, File packs) throws IOException {
        this.packs = packs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int fail = failNext;
        if (fail > 0) {
            failNext = 0;
            json(exchange, fail, "{\"error\":\"Stand-in server error " + fail + "\"}");
            return;
        }
        String[] parts = path.substring("/v1/".length()).split("/");
        if (parts.length == 2 && method.equals("GET") && parts[0].equals("packs")) {
            File file = new File(packs, parts[1]);
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (parts.length == 2 && method.equals("GET") && parts[0].equals("models")) {
            byte[] model = models.get(parts[1]);
            send(exchange, model != null ? 200 : 404, model != null ? model : new byte[0]);
        } else if (parts.length == 1 && parts[0].equals("jobs") && method.equals("POST")) {
            String query = exchange.getRequestURI().getQuery();
            boolean vocals = query == null || !query.contains("stem=music");
            String id = "job" + ids.incrementAndGet();
            StemJob job = new StemJob();
            jobs.put(id, job);
            Thread worker = new Thread(() -> separate(job, body, vocals), "stem-" + id);
            worker.setDaemon(true);
            worker.start();
            json(exchange, 200, "{\"id\":\"" + id + "\",\"queue_pos\":1}");
        } else if (parts.length >= 2 && parts[0].equals("jobs") && jobs.containsKey(parts[1])) {
            StemJob job = jobs.get(parts[1]);
            if (method.equals("DELETE")) {
                jobs.remove(parts[1]);
                json(exchange, 200, "{}");
            } else if (parts.length == 3 && parts[2].equals("result") && job.result != null) {
                send(exchange, 200, job.result);
            } else if (parts.length == 2) {
                json(exchange, 200, "{\"state\":\"" + job.state + "\",\"queue_pos\":" + (job.state.equals("queued") ? 1 : 0)
                        + ",\"progress\":" + job.progress + ",\"eta_sec\":1,\"ext\":\"wav\""
                        + (job.error != null ? ",\"error\":\"" + job.error + "\"" : "") + "}");
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** Mid/side split of a 16-bit PCM stereo WAV: mid = (L+R)/2 is the voice, side = (L-R)/2 the music. */
    private static void separate(StemJob job, byte[] wav, boolean vocals) {
        job.state = "running";
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
            job.error = "Send the audio as a WAV file";
            job.state = "failed";
            return;
        }
        int channels = 0, rate = 0, bits = 0, dataAt = -1, dataLength = 0;
        for (int at = 12; at + 8 <= wav.length; ) {
            int id = in.getInt(at), size = in.getInt(at + 4);
            if (id == 0x20746d66) { // "fmt "
                channels = in.getShort(at + 10);
                rate = in.getInt(at + 12);
                bits = in.getShort(at + 22);
            } else if (id == 0x61746164) { // "data"
                dataAt = at + 8;
                dataLength = Math.min(size, wav.length - dataAt);
                break;
            }
            at += 8 + size + (size & 1);
        }
        if (dataAt < 0 || bits != 16 || channels != 2) {
            job.error = "Send 16-bit stereo PCM audio";
            job.state = "failed";
            return;
        }
        int frames = dataLength / 4;
        ByteBuffer out = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157)
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate)
                .putInt(rate * 4).putShort((short) 4).putShort((short) 16)
                .putInt(0x61746164).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            int left = in.getShort(dataAt + i * 4), right = in.getShort(dataAt + i * 4 + 2);
            short value = (short) (vocals ? (left + right) / 2 : (left - right) / 2);
            out.putShort(value).putShort(value);
            if (i % 4096 == 0) job.progress = (double) i / frames;
        }
        job.result = out.array();
        job.progress = 1.0;
        job.state = "done";
    }

    private static void json(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "stubs/server/packs"));
        System.out.println("add-on and stem stand-in at " + s.base());
    }
}
