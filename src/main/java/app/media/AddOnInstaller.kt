package app.media

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The two downloadable add-ons: the link downloader (yt-dlp packs unpacked where youtubedl-android
 * looks for them) and the offline AI vocal model. Java callers use the static members; the
 * installed and installing flags are plain fields.
 */
object AddOnInstaller {

    /** Receives install progress: a fraction from 0 to 1 and a line of text. */
    fun interface Listener {
        fun onProgress(fraction: Float, text: String)
    }

    /** Progress as the storage panel shows it. */
    class InstallProgress(val fraction: Float, val text: String, val downloadedBytes: Long, val percent: Int)

    /**
     * The downloader packs. fileName and dirName are the same, so a pack's file and the folder it
     * is unpacked into carry one name: deleting `<addonDir>/<fileName>` removes the unpacked
     * folder (AddonActionTask, ClearDownloadsTask). The hashes are those of the packs in
     * stubs/server/packs.
     */
    @JvmField
    val entries: List<AddonEntry> = listOf(
        AddonEntry("python", "0170610c75ad4580e8722fd035369e5b966d02917677b13b1c3f92aa3788db4a", "python"),
        AddonEntry("ffmpeg", "dea3f634f96bb7000e3a93244d4e07bc25ca4f62fb10bd5750bdb261e34966f7", "ffmpeg"),
    )

    /** The same list under the name the downloader uses. */
    @JvmField
    val addons: List<AddonEntry> = entries

    /** Last known state of the link downloader, refreshed by isInstalled. */
    @JvmField
    @Volatile
    var installed: Boolean = false

    /** True while an install runs. */
    @JvmField
    @Volatile
    var installing: Boolean = false

    @Volatile
    private var ytDlpReady = false

    // Only one install runs at a time.
    private val installMutex = Mutex()
    private val initMutex = Mutex()

    /** Where youtubedl-android reads its packs: noBackupFilesDir/youtubedl-android/packages. */
    @JvmStatic
    fun addonsDir(context: Context): File =
        File(File(context.noBackupFilesDir, "youtubedl-android"), "packages")

    @JvmStatic
    fun addonDir(context: Context): File = addonsDir(context)

    @JvmStatic
    fun getInstallDir(context: Context): File = addonsDir(context)

    private fun modelFile(context: Context): File = File(File(context.filesDir, "models"), "Kim_Vocal_2.onnx")

    @JvmStatic
    fun isInstalled(context: Context, type: AddonType): Boolean = when (type) {
        AddonType.DOWNLOADER -> {
            val ok = context.getSharedPreferences("addons", Context.MODE_PRIVATE).getBoolean("downloader", false) &&
                entries.all { File(addonsDir(context), it.dirName).isDirectory }
            installed = ok
            ok
        }
        AddonType.OFFLINE_AI -> modelFile(context).isFile
    }

    /** Bytes the add-on takes on the phone, 0 when it is not installed. */
    @JvmStatic
    fun installedSize(context: Context, type: AddonType): Long = when (type) {
        AddonType.DOWNLOADER ->
            if (!isInstalled(context, type)) 0L
            else entries.sumOf { sizeOf(File(addonsDir(context), it.dirName)) }
        AddonType.OFFLINE_AI -> modelFile(context).let { if (it.isFile) it.length() else 0L }
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) (file.listFiles() ?: emptyArray()).sumOf { sizeOf(it) } else file.length()

    /** Downloads, checks and unpacks the add-on. Throws IOException on failure. */
    @JvmStatic
    suspend fun install(context: Context, type: AddonType, listener: Listener) {
        withContext(Dispatchers.IO) {
            installMutex.withLock {
                installing = true
                try {
                    when (type) {
                        AddonType.DOWNLOADER -> {
                            addonDownloader(context, listener)
                            installed = true
                        }
                        AddonType.OFFLINE_AI ->
                            ModelDownloader(context) { f, t -> listener.onProgress(f, t) }.download(this@withContext)
                    }
                } finally {
                    installing = false
                }
            }
        }
    }

    /** Install with a progress callback bound to dialog views. */
    @JvmStatic
    suspend fun install(context: Context, type: AddonType, progress: ProgressCallback) =
        install(context, type, Listener { f, t -> progress.invoke(f, t) })

    /** Install reporting bytes and percent, as the storage panel shows them. */
    @JvmStatic
    suspend fun install(context: Context, type: AddonType, onProgress: (InstallProgress) -> Unit) =
        install(context, type, Listener { f, t ->
            // The downloader reports its download as 0 to 0.85 of the whole install.
            val done = if (type == AddonType.DOWNLOADER) f / 0.85f else f
            onProgress(InstallProgress(f, t, (done.coerceIn(0f, 1f) * type.sizeMb * 1_000_000L).toLong(),
                (f * 100).toInt().coerceIn(0, 100)))
        })

    /** Installs the downloader packs unless they are there already. */
    suspend fun installAddons(context: Context?) {
        if (context == null || isInstalled(context, AddonType.DOWNLOADER)) return
        install(context, AddonType.DOWNLOADER, Listener { _, _ -> })
    }

    /** Removes what install put on the phone. */
    @JvmStatic
    fun delete(context: Context, type: AddonType) {
        when (type) {
            AddonType.DOWNLOADER -> {
                context.getSharedPreferences("addons", Context.MODE_PRIVATE).edit().putBoolean("downloader", false).commit()
                for (entry in entries) {
                    File(addonsDir(context), entry.dirName).deleteRecursively()
                    File(File(context.cacheDir, "addon_dl"), entry.fileName).delete()
                }
                context.getSharedPreferences("youtubedl-android", Context.MODE_PRIVATE).edit()
                    .remove("pythonLibVersion").remove("ffmpegLibVersion").commit()
                installed = false
                ytDlpReady = false
            }
            AddonType.OFFLINE_AI -> {
                // The session holds the model file open, so it is closed first.
                OrtSessionHolder.session?.close()
                OrtSessionHolder.session = null
                modelFile(context).delete()
            }
        }
    }

    /**
     * Throws DownloadIoException when the link downloader is not downloaded; otherwise makes sure
     * yt-dlp and ffmpeg are set up (once per process).
     */
    @JvmStatic
    suspend fun ensureInstalled(context: Context) {
        if (!isInstalled(context, AddonType.DOWNLOADER)) {
            throw DownloadIoException("The link downloader add-on is not downloaded.")
        }
        if (ytDlpReady) return
        initMutex.withLock {
            if (!ytDlpReady) {
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO, YtDlpInitializer(context, null) as suspend CoroutineScope.() -> Any?)
                ytDlpReady = true
            }
        }
    }
}
