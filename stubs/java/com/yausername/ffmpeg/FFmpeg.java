// Stand-in for youtubedl-android's ffmpeg part (com.yausername.ffmpeg): hands on to Debian's ffmpeg executable.
package com.yausername.ffmpeg;

import android.content.Context;

import com.yausername.youtubedl_android.YoutubeDLException;

import java.io.File;

/**
 * Finds the ffmpeg executable (system property "youtubedl.ffmpeg", else environment FFMPEG_PATH,
 * else "ffmpeg" on the PATH) for yt-dlp, which uses it to merge video and audio.
 */
public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();

    private volatile String location;

    public static FFmpeg getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context appContext) throws YoutubeDLException {
        if (location != null) {
            return;
        }
        String path = System.getProperty("youtubedl.ffmpeg");
        if (path == null || path.isEmpty()) {
            path = System.getenv("FFMPEG_PATH");
        }
        if (path == null || path.isEmpty()) {
            path = findOnPath("ffmpeg");
        }
        if (path == null || !new File(path).canExecute()) {
            throw new YoutubeDLException("ffmpeg not found");
        }
        location = path;
    }

    /** The ffmpeg executable found by init, or null before init. */
    public String location() {
        return location;
    }

    private static String findOnPath(String name) {
        String pathVar = System.getenv("PATH");
        if (pathVar == null) {
            return null;
        }
        for (String dir : pathVar.split(File.pathSeparator)) {
            File candidate = new File(dir, name);
            if (candidate.canExecute()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }
}
