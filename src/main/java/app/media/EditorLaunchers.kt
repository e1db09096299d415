package app.media

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Starts the editor's suspend jobs from Java, in the activity's lifecycle scope. */
object EditorLaunchers {

    /** Reads the uris as clips and appends them to the video row (importSelectionJob). */
    @JvmStatic
    fun importClips(activity: MainActivity, uris: List<Uri>) {
        activity.lifecycleScope.launch { importSelectionJob(activity, uris) }
    }

    /** Shows the downloader hint once start-up is done (link panel). */
    @JvmStatic
    fun showDownloaderHint(activity: MainActivity) {
        activity.lifecycleScope.launch { showDownloaderHintCoroutine(activity) }
    }

    /**
     * Saves a finished export to the gallery and shows it in the export dialog (SaveExportCoroutine);
     * once saved, savedType gets the saved file's type (state.mimeType) for Share and Open.
     */
    @JvmStatic
    fun saveExport(activity: MainActivity, state: ExportPanelState, title: String, audio: Boolean, savedType: Ref.ObjectRef<Any?>) {
        @Suppress("UNCHECKED_CAST")
        activity.lifecycleScope.launch {
            saveExportCoroutine(
                title, state.progressState as Ref.ObjectRef<Any?>, state.statusText, state.sizeText, audio,
                state.openButton, state.shareButton, state.cancelButton, state.progressBar, state.percentText,
                state.playerView, activity, state.playbackState as Ref.ObjectRef<Any?>, state.outputFile,
                state.outputName, state.errorState as Ref.ObjectRef<Any?>
            )
            if (state.progressState.element != null) savedType.element = state.mimeType
        }
    }
}
