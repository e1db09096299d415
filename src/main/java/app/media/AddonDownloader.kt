/*
 * Downloads every pack listed in AddOnInstaller.addons into a cache folder and checks each against
 * its SHA-256. It then unpacks them all into the add-ons directory and records this in shared
 * preferences. Progress goes to listener: downloads fill 0 to 0.85 against a fixed byte total,
 * unpacking reports 0.88 and completion 1. A failed request, hash mismatch or rename throws
 * IOException, and nothing is unpacked.
 */
package app.media

import android.content.Context
import com.yausername.youtubedl_common.utils.ZipUtils
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext

internal suspend fun addonDownloader(context: Context, listener: AddOnInstaller.Listener) {
        val temp: File = File(context.cacheDir, "addon_dl").also { it.mkdirs() }
        // Fixed sum used only for the progress fraction and text; actual sizes are not compared
        // with it.
        val totalBytes = 28801870L
        var bytesBefore = 0L

        // Each pack streams to disk and is checksum-verified; all packs are
        // unzipped once every download has finished.
        for (pack in AddOnInstaller.addons) {
            val packFile = File(temp, pack.fileName)
            // The add-on server base comes from the setting MediaHelper.apiBase().
            val url = "${MediaHelper.apiBase().trimEnd('/')}/v1/packs/${pack.fileName}"
            // Data goes to a .part file first, so packFile exists only after its hash matched and
            // the rename succeeded.
            val partFile = File(packFile.parentFile, packFile.name + ".part")
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 60_000
            conn.setRequestProperty("X-Api-Key", "YOUR_API_KEY")
            try {
                // Reading responseCode performs the request, and any non-2xx status stops this
                // pack and the whole loop.
                if (conn.responseCode !in 200..299) {
                    throw IOException("Download failed (${conn.responseCode})")
                }
                val digest = MessageDigest.getInstance("SHA-256")
                conn.inputStream.use { input ->
                    partFile.outputStream().use { output ->
                        val buf = ByteArray(64 * 1024)
                        var got = 0L
                        while (true) {
                            // Checked before each read, so a cancel throws between 64 KiB chunks;
                            // the finally block then disconnects and removes the partial file.
                            coroutineContext.ensureActive()
                            val read = input.read(buf)
                            if (read < 0) break
                            output.write(buf, 0, read)
                            digest.update(buf, 0, read)
                            got += read
                            val done = bytesBefore + got
                            // Example: with 14,400,935 bytes done overall, progress is 0.5 × 0.85
                            // = 0.425 and the text reads "Downloading 13 / 27 MB", with sizes
                            // floored to whole MiB.
                            listener.onProgress(
                                done.toFloat() / totalBytes * 0.85f,
                                "Downloading ${done / (1024 * 1024)} / ${totalBytes / (1024 * 1024)} MB"
                            )
                        }
                    }
                }
                // Hex is lowercase, two digits per byte, so pack.sha256 must be lowercase to
                // match.
                if (digest.digest().joinToString("") { "%02x".format(it) } != pack.sha256) {
                    partFile.delete()
                    throw IOException("The download was damaged. Please try again.")
                }
                if (!partFile.renameTo(packFile)) {
                    throw IOException("Could not save the download")
                }
            } finally {
                conn.disconnect()
                // Removes a leftover .part file on any failure; after a successful rename partFile
                // no longer exists.
                if (partFile.exists() && !packFile.exists()) partFile.delete()
            }
            // bytesBefore carries finished pack sizes forward, so progress keeps rising across
            // packs.
            bytesBefore += packFile.length()
        }

        listener.onProgress(0.88f, "Installing…")
        val prefs = context.getSharedPreferences("youtubedl-android", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        for (pack in AddOnInstaller.addons) {
            val dir = File(AddOnInstaller.addonsDir(context), pack.dirName)
            // Each pack's directory is wiped and recreated, so no files from an earlier install
            // stay alongside the new ones.
            dir.deleteRecursively()
            dir.mkdirs()
            val packFile = File(temp, pack.fileName)
            ZipUtils.unzip(packFile, dir)
            packFile.delete()
            // Writes version "0" under pythonLibVersion for the python pack and under
            // ffmpegLibVersion for any other pack.
            editor.putString(
                if (pack.dirName == "python") "pythonLibVersion" else "ffmpegLibVersion", "0")
        }
        // commit writes synchronously, before the downloader flag is set and installing is
        // cleared.
        editor.commit()
        context.getSharedPreferences("addons", Context.MODE_PRIVATE)
            .edit().putBoolean("downloader", true).commit()
        AddOnInstaller.installing = false
        listener.onProgress(1f, "Installed ✓")
    }
