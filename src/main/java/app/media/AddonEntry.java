package app.media;

/**
 * One download pack of the link downloader add-on: the file fetched from the add-on server, its
 * SHA-256 (lowercase hex) and the folder it is unpacked into under AddOnInstaller.addonsDir.
 */
public final class AddonEntry {
    public final String fileName;
    public final String sha256;
    public final String dirName;

    public AddonEntry(String fileName, String sha256, String dirName) {
        this.fileName = fileName;
        this.sha256 = sha256;
        this.dirName = dirName;
    }
}
