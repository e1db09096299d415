// Stand-in for youtubedl-android's common part (com.yausername.youtubedl_common): unzips an add-on pack with java.util.zip.
package com.yausername.youtubedl_common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {}

    /** Unpacks sourceFile into targetDirectory; an entry that would land outside it is refused. */
    public static void unzip(File sourceFile, File targetDirectory) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile)) {
            unzip(in, targetDirectory);
        }
    }

    public static void unzip(InputStream inputStream, File targetDirectory) throws IOException {
        String root = targetDirectory.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDirectory, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create directory " + dir);
                }
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
