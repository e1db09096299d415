// Stand-in for youtubedl-android (com.yausername.youtubedl_android): hands on to Debian's yt-dlp and ffmpeg executables.
package com.yausername.youtubedl_android;

import android.content.Context;

import com.yausername.ffmpeg.FFmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Runs the yt-dlp executable (one that updateYoutubeDL downloaded, else system property
 * "youtubedl.ytdlp", else environment YTDLP_PATH, else "yt-dlp" on the PATH) as a child process. Progress lines of stdout go to the callback as
 * (percent, eta seconds, line); a process started under an id can be killed with
 * destroyProcessById, and its execute then throws CanceledException.
 */
public class YoutubeDL {
    private static final YoutubeDL INSTANCE = new YoutubeDL();

    /** "[download]  42.5% of 10.00MiB at 1.00MiB/s ETA 00:07" (ETA may carry hours). */
    private static final Pattern PROGRESS = Pattern.compile(
            "\\[download\\]\\s+(\\d+(?:\\.\\d+)?)%.*?ETA\\s+(?:(\\d+):)?(\\d+):(\\d+)");
    /** A progress line whose ETA is unknown still carries the percent. */
    private static final Pattern PERCENT = Pattern.compile("\\[download\\]\\s+(\\d+(?:\\.\\d+)?)%");

    private final Map<String, Process> idProcessMap = new ConcurrentHashMap<>();
    private volatile boolean initialized = false;
    /** The yt-dlp that updateYoutubeDL downloaded, if any. */
    private static volatile File updated;

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    /** The executable: one that an update downloaded, a setting, else yt-dlp on the PATH. */
    static String executable() {
        File bin = updated;
        if (bin != null && bin.canExecute()) {
            return bin.getPath();
        }
        String path = System.getProperty("youtubedl.ytdlp");
        if (path == null || path.isEmpty()) {
            path = System.getenv("YTDLP_PATH");
        }
        return path == null || path.isEmpty() ? "yt-dlp" : path;
    }

    /** Checks that yt-dlp runs. The library unpacks its Python here; the executable needs nothing. */
    public synchronized void init(Context appContext) throws YoutubeDLException {
        if (initialized) {
            return;
        }
        if (updatedBinary(appContext).canExecute()) {
            updated = updatedBinary(appContext);
        }
        version(appContext);
        initialized = true;
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request) throws YoutubeDLException, InterruptedException, CanceledException {
        return execute(request, null, null);
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request, String processId,
            Function3<? super Float, ? super Long, ? super String, Unit> callback)
            throws YoutubeDLException, InterruptedException, CanceledException {
        if (processId != null && idProcessMap.containsKey(processId)) {
            throw new YoutubeDLException("Process ID already exists");
        }
        // The library hands yt-dlp its own ffmpeg when the ffmpeg part was initialized.
        String ffmpeg = FFmpeg.getInstance().location();
        if (ffmpeg != null && !request.hasOption("--ffmpeg-location")) {
            request.addOption("--ffmpeg-location", ffmpeg);
        }
        List<String> command = new ArrayList<>();
        command.add(executable());
        command.addAll(request.buildCommand());

        long start = System.currentTimeMillis();
        Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            throw new YoutubeDLException(e);
        }
        if (processId != null) {
            idProcessMap.put(processId, process);
        }
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();
        Thread outReader = new Thread(() -> readProgress(process.getInputStream(), out, callback), "yt-dlp-out");
        Thread errReader = new Thread(() -> readAll(process.getErrorStream(), err), "yt-dlp-err");
        outReader.start();
        errReader.start();
        int exitCode;
        try {
            exitCode = process.waitFor();
            outReader.join();
            errReader.join();
        } catch (InterruptedException e) {
            process.destroy();
            if (processId != null) {
                idProcessMap.remove(processId);
            }
            throw e;
        }
        // destroyProcessById removes the entry: a missing entry means this run was cancelled.
        if (processId != null && idProcessMap.remove(processId) == null) {
            throw new CanceledException();
        }
        if (exitCode > 0) {
            throw new YoutubeDLException(err.toString());
        }
        return new YoutubeDLResponse(command, exitCode, System.currentTimeMillis() - start, out.toString(), err.toString());
    }

    /** Kills the process started under this id, with the ffmpeg it may have started; false if none. */
    public boolean destroyProcessById(String id) {
        Process process = idProcessMap.remove(id);
        if (process == null) {
            return false;
        }
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        return true;
    }

    /**
     * Reads the newest release (setting "youtubedl.update.url", else GitHub's API for the channel)
     * and, when its tag is not the running version, downloads its "yt-dlp" file into the app's
     * files, which later runs use.
     */
    public UpdateStatus updateYoutubeDL(Context appContext, UpdateChannel updateChannel) throws YoutubeDLException {
        String url = System.getProperty("youtubedl.update.url");
        if (url == null || url.isEmpty()) {
            url = "https://api.github.com/repos/yt-dlp/"
                    + (updateChannel == UpdateChannel._STABLE ? "yt-dlp" : "yt-dlp-nightly-builds") + "/releases/latest";
        }
        File bin = updatedBinary(appContext);
        try {
            JSONObject release = new JSONObject(new String(fetch(url), StandardCharsets.UTF_8));
            String tag = release.getString("tag_name");
            if (tag.equals(version(appContext))) {
                return UpdateStatus.ALREADY_UP_TO_DATE;
            }
            JSONArray assets = release.getJSONArray("assets");
            for (int i = 0; i < assets.length(); i++) {
                if ("yt-dlp".equals(assets.getJSONObject(i).getString("name"))) {
                    File part = new File(bin.getParentFile(), "yt-dlp.part");
                    bin.getParentFile().mkdirs();
                    Files.write(part.toPath(), fetch(assets.getJSONObject(i).getString("browser_download_url")));
                    if (!part.setExecutable(true) || !part.renameTo(bin)) {
                        throw new IOException("Cannot install " + bin);
                    }
                    updated = bin;
                    return UpdateStatus.DONE;
                }
            }
            throw new YoutubeDLException("Release " + tag + " has no yt-dlp file");
        } catch (IOException | JSONException e) {
            throw new YoutubeDLException(e);
        }
    }

    private static File updatedBinary(Context appContext) {
        return new File(appContext.getNoBackupFilesDir(), "yt-dlp/yt-dlp");
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** yt-dlp --version, trimmed. */
    public String version(Context appContext) throws YoutubeDLException {
        YoutubeDLRequest request = new YoutubeDLRequest(new ArrayList<>());
        request.addOption("--version");
        try {
            return execute(request).getOut().trim();
        } catch (InterruptedException | CanceledException e) {
            throw new YoutubeDLException(e);
        }
    }

    private static void readProgress(InputStream stream, StringBuilder out,
            Function3<? super Float, ? super Long, ? super String, Unit> callback) {
        // yt-dlp rewrites its progress line with '\r', so both '\r' and '\n' end a line.
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                out.append((char) c);
                if (c == '\r' || c == '\n') {
                    processLine(line.toString(), callback);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            processLine(line.toString(), callback);
        } catch (IOException ignored) {
            // The stream closes when the process is killed.
        }
    }

    private static void processLine(String line, Function3<? super Float, ? super Long, ? super String, Unit> callback) {
        if (callback == null || line.isEmpty()) {
            return;
        }
        Matcher m = PROGRESS.matcher(line);
        if (m.find()) {
            long hours = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
            long eta = hours * 3600 + Long.parseLong(m.group(3)) * 60 + Long.parseLong(m.group(4));
            callback.invoke(Float.parseFloat(m.group(1)), eta, line);
            return;
        }
        Matcher p = PERCENT.matcher(line);
        if (p.find()) {
            callback.invoke(Float.parseFloat(p.group(1)), -1L, line);
        }
    }

    private static void readAll(InputStream stream, StringBuilder sink) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sink.append(line).append('\n');
            }
        } catch (IOException ignored) {
        }
    }

    /** Thrown by execute when its process was killed through destroyProcessById. */
    public static class CanceledException extends Exception {
        public CanceledException() {
            super("Process was cancelled");
        }
    }

    public enum UpdateStatus {
        DONE, ALREADY_UP_TO_DATE
    }

    /** Release channel of yt-dlp: "stable" or "nightly". */
    public static class UpdateChannel {
        public static final UpdateChannel _STABLE = new UpdateChannel("stable");
        public static final UpdateChannel _NIGHTLY = new UpdateChannel("nightly");

        public final String name;

        private UpdateChannel(String name) {
            this.name = name;
        }
    }
}
