package app.media

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import android.app.Activity
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renvatra.capcutapp.App
import com.renvatra.capcutapp.MainActivity
import com.renvatra.capcutapp.WorkService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * AI vocal separation of one audio layer: keep only the voice (" (vocals)") or remove it
 * (" (music)"). Online, the audio goes to the stem server at [apiBase] (POST /v1/jobs, polled at
 * GET /v1/jobs/<id>, result at GET /v1/jobs/<id>/result, then DELETE /v1/jobs/<id>); with no
 * connection, or when the phone was chosen, the offline AI add-on's model runs here through
 * onnxruntime on [StftProcessor] spectra. The result replaces the layer in the open editor or in
 * the saved project. Jobs still running are kept in prefs "pending_jobs"/"vocals" as
 * [{p,c,u,n,k,e}], which App replays at start.
 */
object StemSeparator {
    /** Every job of this run, newest last; copy-on-write so the UI reads a snapshot. */
    @JvmField
    val jobs = CopyOnWriteArrayList<Job>()

    /** Told (on the main thread) after every change of [jobs]. */
    @JvmField
    val listeners: CopyOnWriteArrayList<in () -> Unit> = CopyOnWriteArrayList()

    private val running = ConcurrentHashMap<Long, kotlinx.coroutines.Job>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @Volatile
    private var appContext: Context? = null

    private const val POLL_MS = 1500L

    /** Base URL of the stem server, without a trailing '/': the add-ons' setting. */
    @JvmStatic
    fun apiBase(): String = MediaHelper.apiBase().trimEnd('/')

    /** The same base (ModelDownloader calls it so). */
    @JvmStatic
    fun baseUrl(): String = apiBase()

    @JvmStatic
    fun openApiConnection(url: String, method: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 15_000
        connection.readTimeout = 60_000
        connection.setRequestProperty("X-Api-Key", "YOUR_STEM_API_KEY")
        return connection
    }

    /**
     * Queues the separation of one layer. From an activity the licence gate shows its dialog and
     * a missing offline add-on is offered for download first; false when nothing was queued.
     */
    @JvmStatic
    fun enqueue(
        context: Context,
        projectId: String,
        clipId: Long,
        uri: Uri,
        name: String,
        keepVocals: Boolean,
        engine: NetworkState,
    ): Boolean {
        if (context is Activity) {
            if (!FeatureGate.checkPaidFeature(context, "ai_vocals", "AI vocal remover")) return false
        } else if (!LicenceManager.hasFeature(context, "ai_vocals")) {
            Log.w("StemSeparator", "ai_vocals is not licensed; job for $name dropped")
            return false
        }
        if (engine == NetworkState.OFFLINE && context is AppCompatActivity &&
            !AddOnInstaller.isInstalled(context, AddonType.OFFLINE_AI)
        ) {
            FeatureGate.confirmAddOnDownload(context, context.lifecycleScope, AddonType.OFFLINE_AI) {
                enqueue(context, projectId, clipId, uri, name, keepVocals, engine)
            }
            return false
        }
        val ctx = context.applicationContext
        appContext = ctx
        val job = Job(
            IdGenerator.nextId.getAndIncrement(), projectId, clipId, uri, name, keepVocals, engine,
            "Waiting…", 0f, null, false, false, null, null, false, null,
        )
        jobs.add(job)
        savePending(ctx)
        notifyListeners()
        // One WorkService hold per job, let go when the coroutine ends in any way (even when it
        // is cancelled before it starts).
        MediaHelper.startWorkService(ctx)
        val task = App.appScope.launch(start = CoroutineStart.LAZY) { runJob(ctx, job.jobId) }
        running[job.jobId] = task
        task.invokeOnCompletion {
            running.remove(job.jobId, task)
            WorkService.release(ctx)
        }
        task.start()
        return true
    }

    /** Stops a job: its coroutine ends (the server job is deleted) and it leaves the list. */
    @JvmStatic
    fun cancelJob(jobId: Long) {
        running.remove(jobId)?.cancel(null)
        // Held as updateJob holds it, so a removal cannot shift the index that it is using.
        synchronized(jobs) { jobs.removeAll(IdMatcher(2, jobId)) }
        appContext?.let { savePending(it) }
        notifyListeners()
    }

    /** Replaces the job with this id by transform(job); nothing happens for an unknown id. */
    @JvmStatic
    fun updateJob(jobId: Long, transform: (Job) -> Any?) {
        synchronized(jobs) {
            val index = jobs.indexOfFirst { it.jobId == jobId }
            if (index < 0) return
            jobs[index] = transform(jobs[index]) as Job
        }
        notifyListeners()
    }

    private fun notifyListeners() {
        mainHandler.post(ListenerNotifier(3))
    }

    private fun findJob(jobId: Long): Job? = jobs.firstOrNull { it.jobId == jobId }

    /** Rewrites prefs "pending_jobs"/"vocals" from the jobs still running. */
    private fun savePending(context: Context) {
        val array = JSONArray()
        for (job in jobs) {
            if (!job.isActive) continue
            array.put(
                JSONObject().put("p", job.projectId).put("c", job.clipId).put("u", job.sourceUri.toString())
                    .put("n", job.name).put("k", job.keepVocals).put("e", job.engine.name),
            )
        }
        context.getSharedPreferences("pending_jobs", Context.MODE_PRIVATE).edit()
            .putString("vocals", array.toString()).apply()
    }

    private suspend fun runJob(context: Context, jobId: Long) {
        try {
            var job = findJob(jobId) ?: return
            var result: File? = null
            if (job.engine == NetworkState.ONLINE) {
                try {
                    result = runSeparation(context, job)
                } catch (e: IOException) {
                    // Only a missing connection moves the job to the phone, and only with the model.
                    if (!isConnectionFailure(e)) throw e
                    if (!AddOnInstaller.isInstalled(context, AddonType.OFFLINE_AI)) {
                        throw IOException("No connection to the AI server. The offline AI add-on would work without it.", e)
                    }
                    updateJob(jobId, TransformFunction(13))
                    job = findJob(jobId) ?: return
                }
            }
            if (result == null) {
                result = resultFile(context, job, "m4a")
                separateOnPhone(context, job, result)
            }
            val file: File = result
            updateJob(jobId) { Job.copy(it, null, "Done", 1f, null, true, false, null, file, false, null, 64 or 4096 or 16384 or 32768) }
            savePending(context)
            if (applyResult(context, findJob(jobId) ?: return)) {
                updateJob(jobId, TransformFunction(10))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("StemSeparator", "vocal job failed", e)
            updateJob(jobId, ErrorStateMapper(e, 1))
            savePending(context)
        }
    }

    private fun isConnectionFailure(e: IOException): Boolean =
        e is ConnectException || e is UnknownHostException || e is NoRouteToHostException ||
            (e is SocketTimeoutException && e.message?.contains("connect", ignoreCase = true) == true)

    /** files/processed/<time>_<id>_vocals.<ext> (or _music), never reused, so no layer loses its file. */
    private fun resultFile(context: Context, job: Job, ext: String): File {
        val dir = File(context.filesDir, "processed")
        dir.mkdirs()
        val stem = if (job.keepVocals) "vocals" else "music"
        return File(dir, "${System.currentTimeMillis()}_${job.jobId}_$stem.$ext")
    }

    /**
     * The online path: uploads the audio, follows the server job until it is done, downloads the
     * stem and deletes the server job (also when cancelled or failed).
     */
    @JvmStatic
    suspend fun runSeparation(context: Context, job: Job): File {
        updateJob(job.jobId, TransformFunction(11))
        val created = withContext(Dispatchers.IO) { upload(this, context, job, StateFilterFunction(job, 0)) }
        val remoteId = created.getString("id")
        try {
            updateJob(job.jobId, ItemStateMapper(created, 2))
            val url = apiBase() + "/v1/jobs/" + remoteId
            var state: JSONObject
            while (true) {
                delay(POLL_MS)
                state = JSONObject(withContext(Dispatchers.IO, HttpGetCall(url, null) as suspend CoroutineScope.() -> String))
                when (state.optString("state")) {
                    "done" -> break
                    "failed" -> throw DownloadException(state.optString("error", "The AI server could not separate this audio"))
                    "running" -> {
                        val eta = state.optInt("eta_sec", -1)
                        updateJob(job.jobId, ProgressStateUpdater(state.optDouble("progress", 0.0).toFloat(), if (eta >= 0) eta else null))
                    }
                    else -> updateJob(job.jobId, ItemStateMapper(state, 2))
                }
            }
            val out = resultFile(context, job, state.optString("ext", "m4a"))
            downloadStem(job, remoteId, out)
            return out
        } finally {
            withContext(NonCancellable) { JobStatusFetcher(remoteId).delete() }
        }
    }

    /** Fetches the finished stem of server job remoteId into out (through a .part file). */
    @JvmStatic
    suspend fun downloadStem(job: Job, remoteId: String, out: File) {
        updateJob(job.jobId, TransformFunction(12))
        withContext(
            Dispatchers.IO,
            FileDownloader(apiBase() + "/v1/jobs/" + remoteId + "/result", out, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    /** POST /v1/jobs?stem=vocals|music&name=… with the audio bytes; answers the server job JSON. */
    private fun upload(scope: CoroutineScope, context: Context, job: Job, onProgress: (Float) -> Any?): JSONObject {
        val total = sourceLength(context, job.sourceUri)
        val url = apiBase() + "/v1/jobs?stem=" + (if (job.keepVocals) "vocals" else "music") +
            "&name=" + URLEncoder.encode(job.name, "UTF-8")
        val connection = openApiConnection(url, "POST")
        try {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            if (total > 0) connection.setFixedLengthStreamingMode(total) else connection.setChunkedStreamingMode(65536)
            val input = context.contentResolver.openInputStream(job.sourceUri)
                ?: throw IOException("Cannot read " + job.name)
            input.use {
                connection.outputStream.use { output ->
                    val buffer = ByteArray(65536)
                    var sent = 0L
                    var reportedAt = 0L
                    while (true) {
                        scope.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        sent += read
                        val now = SystemClock.elapsedRealtime()
                        if (total > 0 && now - reportedAt > 250) {
                            reportedAt = now
                            onProgress((sent.toFloat() / total).coerceAtMost(1f))
                        }
                    }
                }
            }
            onProgress(1f)
            val code = connection.responseCode
            if (code !in 200..299) throw DownloadException(serverError(connection) ?: "Server error $code")
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    /** The "error" text of the server's JSON error reply, or null when it has none. */
    private fun serverError(connection: HttpURLConnection): String? = try {
        connection.errorStream?.bufferedReader()?.use { JSONObject(it.readText()).optString("error") }?.ifEmpty { null }
    } catch (e: Exception) {
        null
    }

    private fun sourceLength(context: Context, uri: Uri): Long {
        if (uri.scheme == null || uri.scheme == "file") return File(uri.path ?: return -1L).length()
        return try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * The offline path (Kim_Vocal_2, as UVR runs MDX-Net models): the stereo 44.1 kHz signal,
     * padded by half a window at both ends, goes through the model in chunks of
     * StftProcessor.chunkSize samples that overlap by a window; each chunk keeps its middle
     * keptSize samples. The model gives the voice; the music is the mix less the voice.
     */
    private suspend fun separateOnPhone(context: Context, job: Job, out: File) = withContext(Dispatchers.Default) {
        if (!AddOnInstaller.isInstalled(context, AddonType.OFFLINE_AI)) {
            throw IOException("The offline AI add-on is not installed. Download it under Storage & add-ons.")
        }
        updateJob(job.jobId, DurationStateUpdater(0.02f, -1L, "Reading the audio…"))
        val (left, right) = decodeStereo(this, context, job.sourceUri)
        updateJob(job.jobId, DurationStateUpdater(0.05f, -1L, "Loading the AI model…"))
        val session = OrtSessionHolder.load(context)
        val env = OrtEnvironment.getEnvironment()
        val inputName = session.inputNames.first()
        val stft = StftProcessor()
        val chunk = stft.chunkSize
        val trim = stft.halfWindow
        val keep = stft.keptSize
        val shape = longArrayOf(1, 4, stft.bandCount.toLong(), stft.frameCount.toLong())
        val spec = FloatArray(4 * stft.bandCount * stft.frameCount)
        val waveL = FloatArray(chunk)
        val waveR = FloatArray(chunk)
        val outL = FloatArray(chunk)
        val outR = FloatArray(chunk)
        val n = left.size
        val part = File(out.parentFile, out.name + ".part")
        val encoder = AacEncoder(part)
        val startedAt = SystemClock.elapsedRealtime()
        try {
            var start = 0
            while (start < n) {
                ensureActive()
                for (k in 0 until chunk) {
                    val at = start - trim + k
                    waveL[k] = if (at in 0 until n) left[at] else 0f
                    waveR[k] = if (at in 0 until n) right[at] else 0f
                }
                stft.forward(0, 0, waveL, spec)
                stft.forward(0, 2, waveR, spec)
                OnnxTensor.createTensor(env, FloatBuffer.wrap(spec), shape).use { input ->
                    session.run(mapOf(inputName to input)).use { result ->
                        (result.get(0) as OnnxTensor).floatBuffer.get(spec)
                    }
                }
                stft.inverse(spec, 0, outL)
                stft.inverse(spec, 2, outR)
                val count = minOf(keep, n - start)
                val pcm = ShortArray(count * 2)
                for (k in 0 until count) {
                    var l = outL[trim + k]
                    var r = outR[trim + k]
                    if (!job.keepVocals) {
                        l = left[start + k] - l
                        r = right[start + k] - r
                    }
                    pcm[2 * k] = toPcm(l)
                    pcm[2 * k + 1] = toPcm(r)
                }
                encoder.writeSamples(pcm, pcm.size)
                start += keep
                val done = minOf(start, n).toFloat() / n
                val elapsed = SystemClock.elapsedRealtime() - startedAt
                val eta = if (done > 0f) ((elapsed / done) * (1f - done) / 1000f).toLong() else -1L
                updateJob(job.jobId, DurationStateUpdater(0.05f + 0.9f * done, eta, "AI separating on the phone ${(done * 100).toInt()}%"))
            }
            finishEncoding(encoder)
        } finally {
            encoder.release()
        }
        if (!part.renameTo(out)) throw IOException("Could not save the result")
    }

    private fun toPcm(value: Float): Short = (value.coerceIn(-1f, 1f) * 32767f).toInt().toShort()

    /** Queues the end of stream and waits until the encoder has written everything. */
    private fun finishEncoding(encoder: AacEncoder) {
        while (true) {
            val index = encoder.codec.dequeueInputBuffer(10_000L)
            if (index >= 0) {
                encoder.codec.queueInputBuffer(index, 0, 0, encoder.presentationTime * 1_000_000L / 44100, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                break
            }
            encoder.drainEncoder(false)
        }
        encoder.drainEncoder(true)
    }

    /** Decodes the first audio track to 16-bit PCM, as two 44.1 kHz channels (mono is doubled). */
    private fun decodeStereo(scope: CoroutineScope, context: Context, uri: Uri): Pair<FloatArray, FloatArray> {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, uri, null)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw IOException("This file has no audio")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            val left = Samples()
            val right = Samples()
            try {
                codec.configure(format, null, null, 0)
                codec.start()
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    scope.ensureActive()
                    if (!inputDone) {
                        val index = codec.dequeueInputBuffer(10_000L)
                        if (index >= 0) {
                            val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                            if (size < 0) {
                                codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val index = codec.dequeueOutputBuffer(info, 10_000L)
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        rate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    } else if (index >= 0) {
                        val buffer = codec.getOutputBuffer(index)!!
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        val shorts = buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
                        val frames = shorts.remaining() / channels
                        for (k in 0 until frames) {
                            val l = shorts.get(k * channels) / 32768f
                            left.add(l)
                            right.add(if (channels > 1) shorts.get(k * channels + 1) / 32768f else l)
                        }
                        codec.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            } finally {
                try {
                    codec.stop()
                } catch (ignored: Exception) {
                }
                codec.release()
            }
            if (left.size == 0) throw IOException("No audio could be read from this file")
            return Pair(resample(left.toArray(), rate), resample(right.toArray(), rate))
        } finally {
            extractor.release()
        }
    }

    /** Linear interpolation to 44100 Hz, the model's rate. */
    private fun resample(samples: FloatArray, rate: Int): FloatArray {
        if (rate == 44100 || rate <= 0) return samples
        val count = (samples.size.toLong() * 44100 / rate).toInt()
        val step = rate.toDouble() / 44100
        return FloatArray(count) { i ->
            val position = i * step
            val j = position.toInt()
            val a = samples[j]
            val b = if (j + 1 < samples.size) samples[j + 1] else a
            a + (b - a) * (position - j).toFloat()
        }
    }

    /** A growing float array. */
    private class Samples {
        private var data = FloatArray(1 shl 16)
        var size = 0
            private set

        fun add(value: Float) {
            if (size == data.size) data = data.copyOf(size * 2)
            data[size++] = value
        }

        fun toArray(): FloatArray = data.copyOf(size)
    }

    /**
     * Puts the result in place of the layer: in the editor that has the project open (its autosave
     * would overwrite the file), otherwise in the saved project. True when a layer was replaced.
     */
    private suspend fun applyResult(context: Context, job: Job): Boolean {
        val file = job.result ?: return false
        val editor: MainActivity? = ActiveJobs.running[job.projectId]
        if (editor != null) {
            return withContext(Dispatchers.Main) {
                val replaced = replaceLayer(editor.audioClips, job, file)
                if (replaced) {
                    editor.refreshTimeline()
                    editor.saveProject()
                }
                replaced
            }
        }
        return withContext(Dispatchers.IO) {
            val project = MediaHelper.loadProject(context, job.projectId) ?: return@withContext false
            @Suppress("UNCHECKED_CAST")
            val replaced = replaceLayer(project.layers as MutableList<AudioClip>, job, file)
            if (replaced) {
                project.dirty = true
                MediaHelper.saveProject(context, project)
            }
            replaced
        }
    }

    private fun replaceLayer(layers: MutableList<AudioClip>, job: Job, file: File): Boolean {
        val changed = Ref.BooleanRef()
        val uri = Uri.fromFile(file)
        val suffix = if (job.keepVocals) " (vocals)" else " (music)"
        LayerRenameCallback(uri, suffix, changed, job.clipId).invoke(null, layers)
        if (!changed.element) {
            // A saved project gives its layers new ids when it loads: the layer that still plays
            // the source stands for it then.
            val same = layers.firstOrNull { it.uri == job.sourceUri } ?: return false
            LayerRenameCallback(uri, suffix, changed, same.id).invoke(null, layers)
        }
        return changed.element
    }
}
