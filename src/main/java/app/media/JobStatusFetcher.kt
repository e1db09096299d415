package app.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/// Sends a DELETE request for the given job on the IO dispatcher. Any failure is
/// caught and ignored.
internal class JobStatusFetcher(private val jobId: String) {
    suspend fun delete() {
        // The status code is converted but dropped; any failure, including a non-Number result,
        // ends here.
        runCatching {
            (withContext(
                Dispatchers.IO,
                HttpDeleteCall(StemSeparator.apiBase() + "/v1/jobs/" + jobId, null) as suspend CoroutineScope.() -> Any,
            ) as Number).toInt()
        }
    }
}
