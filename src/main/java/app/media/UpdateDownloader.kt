/*
 * Downloads an update into a .part file beside the target, hashing it with SHA-256 as it streams,
 * and renames it onto the target only when the hash matches the value in UpdateInfo. Progress, the
 * final state and any error text are published through UpdateChecker's shared fields and
 * postRefresh. A cancellation resets the state to IDLE, any other exception sets FAILED with a
 * message, and the work service is released in every case.
 */
package app.media

import android.content.Context
import android.util.Log
import com.renvatra.capcutapp.WorkService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

// Launched from Java (UpdateClickListener) as a coroutine block: new UpdateDownloader(ctx, apk, info, null).
class UpdateDownloader(
    private val context: Context,
    private val targetFile: File,
    private val info: UpdateInfo,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The target only appears through the rename after the hash check.
    val partialFile = File(targetFile.path + ".part")
    try {
        val updatesDir = File(context.cacheDir, "updates")

        updatesDir.mkdirs()

        // Drop older downloads, keep only the target file
        updatesDir
            .listFiles()
            ?.forEach {
                // File equality compares paths, so only the target itself is kept; if the target
                // lives in this folder, a leftover .part from an earlier run is deleted too.
                if (it != targetFile) {
                    it.delete()
                }
            }

        val connection =
            (URL(info.url)
                .openConnection() as HttpURLConnection)
                .apply {
                    // 20 s to connect and 30 s per read; a stall beyond that throws, which ends in
                    // FAILED.
                    connectTimeout = 20_000
                    readTimeout = 30_000
                }

        if (
            connection.responseCode !in 200..299
        ) {
            // The connection is let go once the message holds the status.
            throw IllegalStateException(
                "Server said " +
                        connection.responseCode
            ).also { connection.disconnect() }
        }

        // A missing or zero length falls back to info.size; if that is also 0 or less, no progress
        // is published during the read.
        val totalBytes = connection.contentLengthLong.takeIf {
            it > 0L
        } ?: info.size

        val digest =
            MessageDigest.getInstance("SHA-256")

        connection.inputStream.use { input ->
            partialFile.outputStream().use { output ->
                val buffer = ByteArray(65536)
                var readTotal = 0L
                var lastProgressAt = 0L
                while (true) {
                    // A cancel (DismissClickListener) stops the loop here and lands in the
                    // CancellationException catch below.
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    readTotal += read
                    // The first chunk publishes at once, since lastProgressAt starts at 0, then at
                    // most about every 300 ms; 3,000,000 of 12,000,000 bytes gives 0.25.
                    if (
                        totalBytes > 0L &&
                        System.currentTimeMillis() - lastProgressAt > 300L
                    ) {
                        UpdateChecker.progress =
                            (readTotal.toFloat() / totalBytes)
                                .coerceIn(0f, 1f)

                        lastProgressAt = System.currentTimeMillis()
                        UpdateChecker.postRefresh()
                    }
                }
            }
        }

        connection.disconnect()

        // Each digest byte is turned into text by TransformFunction(9) and the pieces are joined
        // with no separator; the comparison below is an exact, case-sensitive string match.
        val actual = digest.digest().joinToString(
            "",
            transform = @Suppress("UNCHECKED_CAST") (TransformFunction(9) as (Byte) -> CharSequence)
        )

        if (actual != info.sha256) {
            partialFile.delete()

            throw IllegalStateException(
                "The download was damaged. Try again."
            )
        }

        partialFile.renameTo(targetFile)

        // READY and progress 1 are reached only after the hash matched.
        UpdateChecker.state =
            UpdateState.READY

        UpdateChecker.progress = 1f

    } catch (e: CancellationException) {

        UpdateChecker.state =
            UpdateState.IDLE

    } catch (e: Exception) {

        Log.w(
            "Updater",
            "update download failed",
            e
        )

        UpdateChecker.state =
            UpdateState.FAILED

        // Falls back to toString when the exception has no message, so the status text is never
        // null here.
        UpdateChecker.statusMessage =
            e.message ?: e.toString()
    } finally {
        // finally runs after success, failure and cancellation alike, so the release and a last
        // refresh happen each time.
        WorkService.release(context)

        UpdateChecker.postRefresh()
    }
}
}
