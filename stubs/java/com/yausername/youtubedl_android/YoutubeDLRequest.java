// Stand-in for youtubedl-android (com.yausername.youtubedl_android): hands on to Debian's yt-dlp and ffmpeg executables.
package com.yausername.youtubedl_android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The url and the yt-dlp options of one run, in the order they were added. */
public class YoutubeDLRequest {
    private final List<String> urls = new ArrayList<>();
    // An option given again replaces its earlier argument, as in the library.
    private final Map<String, List<String>> options = new LinkedHashMap<>();

    public YoutubeDLRequest(String url) {
        urls.add(url);
    }

    public YoutubeDLRequest(List<String> urls) {
        this.urls.addAll(urls);
    }

    public YoutubeDLRequest addOption(String option) {
        options.put(option, new ArrayList<>());
        return this;
    }

    public YoutubeDLRequest addOption(String option, String argument) {
        List<String> args = new ArrayList<>();
        args.add(argument);
        options.put(option, args);
        return this;
    }

    public YoutubeDLRequest addOption(String option, Number argument) {
        return addOption(option, argument.toString());
    }

    public String getOption(String option) {
        List<String> args = options.get(option);
        return args == null || args.isEmpty() ? null : args.get(0);
    }

    public boolean hasOption(String option) {
        return options.containsKey(option);
    }

    /** The arguments after the executable: every option with its argument, then the urls. */
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : options.entrySet()) {
            command.add(entry.getKey());
            command.addAll(entry.getValue());
        }
        command.addAll(urls);
        return command;
    }
}
