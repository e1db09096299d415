package app.media;

import java.io.File;
import java.io.FileFilter;

/** Accepts files whose name ends in .json. */
public final class JsonFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        // Case-sensitive: a file named DATA.JSON is rejected.
        return name.endsWith(".json");
    }
}
