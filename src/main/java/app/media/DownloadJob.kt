package app.media

import android.content.Context
import android.util.Log
import com.renvatra.capcutapp.WorkService
import com.yausername.youtubedl_android.YoutubeDL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext

/**
 * The download job as the block that DownloadJobs.enqueue launches; the continuation argument of
 * the Java call is not used.
 */
internal class DownloadTask(
    private val context: Context,
    private val request: PendingDownload,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = downloadJob(context, request)
}

internal suspend fun downloadJob(
    context: Context,
    request: PendingDownload
) {

    val requestId = request.id
    // The same id is later passed to destroyProcessById, so both places must build it the same
    // way; request id 7 gives "dl7".
    val processId = "dl$requestId"

    // Cancellation is caught before the general Exception because it is itself an Exception.
    // Swapping the two catches would report a cancelled download as failed.
    try {

        val file = withContext(Dispatchers.IO) {

            downloadToFile(
                context,
                request.url,
                request.quality,
                processId,
                ProgressCallback2(
                    request,
                    0
                )
            )
        }

        DownloadJobs.updateJob(
            requestId,
            TransformFunction(2)
        )

        MediaHelper.copyToMediaStore(
            context,
            file,
            file.name,
            if (request.quality.isAudio) "audio/mp4" else "video/mp4",
            request.quality.isAudio
        )
        // A Stop tapped while the copy ran ends here, in the cancellation branch below.
        coroutineContext.ensureActive()

        DownloadJobs.updateJob(
            requestId,
            DoneResultProvider(
                file,
                0
            )
        )

        // This runs only after the MediaStore copy; if the copy throws, the failure branch removes
        // the entry instead.
        DownloadJobs.removeFromPendingPrefs(context, requestId)

        val targetProjectId = request.projectId

        val runningSameProject = ActiveJobs.running.containsKey(targetProjectId)

        // The clip is only added to its project when that project is not busy
        if (runningSameProject) {
            // The open editor adds the file to its timeline itself (its autosave would overwrite
            // a change made to the project file here).
            ActiveJobs.addToOpenEditor(targetProjectId, PendingDownload.copy(request, request.status, request.progress, request.etaSec, request.done, request.failed, request.error, file, 0))
            // An early return here keeps the job in the jobs list and skips notifyJobsChanged.
            return
        }

        DownloadJobs.addToProject(
            context,
            PendingDownload.copy(request, request.status, request.progress, request.etaSec, request.done, request.failed, request.error, file, 0)
        )

        synchronized(DownloadJobs.jobs) {
            DownloadJobs.jobs.removeAll(
                IdMatcher(
                    0,
                    requestId
                )
            )
        }

        DownloadJobs.notifyJobsChanged()
    } catch (e: CancellationException) {
        // Stop the native download process; a failure here is ignored
        try {
            YoutubeDL.getInstance()
                .destroyProcessById(processId)
        } catch (ignored: Exception) {
        }

        synchronized(DownloadJobs.jobs) {
            DownloadJobs.jobs.removeAll(
                ItemStateMapper(request, 0)
            )
        }

        DownloadJobs.removeFromPendingPrefs(context, requestId)

        DownloadJobs.notifyJobsChanged()
    } catch (e: Exception) {
        Log.e("DownloadJobs", "download failed", e)

        DownloadJobs.removeFromPendingPrefs(context, requestId)

        DownloadJobs.updateJob(
            requestId,
            ErrorStateMapper(e, 0)
        )
    } finally {
        // Runs on success, cancellation and failure alike, including the early return above.
        DownloadJobs.coroutinesById.remove(requestId)
        WorkService.release(context)
    }
}
