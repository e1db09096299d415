/*
 * Streams the model over HTTP into a side file, hashing each chunk as it is written and reporting
 * progress when the size is known. Only when the digest matches the expected value is the side
 * file renamed to the model name. Cancellation is checked per chunk, and the connection is closed
 * on every path.
 */
package app.media

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads the Kim_Vocal_2 model into a .part file while reporting
 * progress, checks its SHA-256 and only then moves it into place, so a
 * partial file is never used as the model.
 */
internal class ModelDownloader(
    private val context: Context,
    private val onProgress: (Float, String) -> Unit,
) {
    suspend fun download(scope: CoroutineScope) {
        val dir = File(context.filesDir, "models").apply { mkdirs() }
        val model = File(dir, "Kim_Vocal_2.onnx")
        // Kept in the same directory as the model so the final renameTo is a move within one
        // folder.
        val part = File(model.parentFile, "Kim_Vocal_2.onnx.part")
        val url = URL(
            StemSeparator.baseUrl().trimEnd('/') + "/v1/models/Kim_Vocal_2.onnx",
        )
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 60_000
        conn.setRequestProperty("X-Api-Key", "YOUR_STEM_API_KEY")
        try {
            if (conn.responseCode !in 200..299) {
                throw IOException(
                    "Could not download the AI model (" +
                        conn.responseCode + ")",
                )
            }
            // Is -1 when the server sends no length, in which case no progress is reported.
            val total = conn.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var written = 0L
                    while (true) {
                        // Throws on cancellation between 64 KiB reads; the partly written file is
                        // not deleted on that path.
                        scope.coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        written += read
                        if (total > 0) {
                            // Integer division truncates the MB counts: 10.5 MiB of 40 MiB reports
                            // 0.2625 and "Downloading offline AI 10/40 MB".
                            onProgress(
                                written.toFloat() / total,
                                "Downloading offline AI " +
                                    written / (1024 * 1024) + "/" +
                                    total / (1024 * 1024) + " MB",
                            )
                        }
                    }
                }
            }
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, giving a
            // 64-character string to compare.
            val got = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
            if (got != "ce74ef3b6a6024ce44211a07be9cf8bc6d87728cc852a68ab34eb8e58cde9c8b") {
                // A mismatched file is removed so the next attempt starts fresh.
                part.delete()
                throw IOException(
                    "The AI model download was damaged. Please try again.",
                )
            }
            // renameTo signals failure only through its return value, so it is turned into an
            // exception here.
            if (!part.renameTo(model)) {
                throw IOException("Could not save the AI model")
            }
        } finally {
            conn.disconnect()
        }
    }
}
