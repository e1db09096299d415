// Stand-in for youtubedl-android (com.yausername.youtubedl_android): hands on to Debian's yt-dlp and ffmpeg executables.
package com.yausername.youtubedl_android;

/** Failure of the downloader: yt-dlp missing, or it ended with an error (its stderr is the message). */
public class YoutubeDLException extends Exception {
    public YoutubeDLException(String message) {
        super(message);
    }

    public YoutubeDLException(String message, Throwable cause) {
        super(message, cause);
    }

    public YoutubeDLException(Throwable cause) {
        super(cause);
    }
}
