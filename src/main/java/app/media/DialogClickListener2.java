/*
 * Confirms a text-entry dialog in one of two ways: renaming a project to the typed name, or
 * exporting the selected audio clip under the typed file name. Each constructor fixes the action
 * code and the host, item and input that action needs, and onClick casts host and item back to
 * those types. Both paths only start work. The rename runs as a lifecycle-scoped coroutine and the
 * export is handed to the activity.
 */
package app.media;

import android.content.DialogInterface;
import android.text.Editable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.transformer.Composition;

import com.google.android.material.textfield.TextInputEditText;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final TextInputEditText input;
    public final AppCompatActivity host;
    public final Object item;

    public DialogClickListener2(TextInputEditText input, HomeActivity host, ProjectSummary item) {
        this.action = 0;
        this.input = input;
        this.host = host;
        this.item = item;
    }

    /**
     * Export mode uses action 1, and any action other than 0 takes the export branch.
     */
    public DialogClickListener2(MainActivity host, AudioClip item, TextInputEditText input) {
        this.action = 1;
        this.host = host;
        this.item = item;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity host = this.host;
        TextInputEditText input = this.input;
        Object item = this.item;
        switch (this.action) {
            case 0: {
                Editable text = input.getText();
                String raw;
                String trimmed;
                // Missing text becomes an empty string; otherwise spaces at both ends are trimmed.
                // For example, "  Trip  " becomes "Trip" and an all-space entry becomes empty.
                if (text != null && (raw = text.toString()) != null) {
                    trimmed = StringsKt.trim((CharSequence) raw).toString();
                } else {
                    trimmed = null;
                }
                if (trimmed == null) {
                    trimmed = "";
                }
                ProjectSummary projectItem = (ProjectSummary) item;
                // An empty entry keeps the current name.
                String name = trimmed.length() == 0 ? projectItem.name : trimmed;
                HomeActivity homeActivity = (HomeActivity) host;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RenameProjectTask(homeActivity, projectItem, name, null));
                return;
            }
            default: {
                AudioClip clip = (AudioClip) item;
                Editable text = input.getText();
                String entered = text != null ? text.toString() : null;
                MainActivity mainActivity = (MainActivity) host;
                // The entered text, possibly null, goes to fileNameOrDefault with a timestamped
                // fallback, and ".m4a" is appended to whatever it returns.
                String fileName = MainActivity.fileNameOrDefault(entered, "CreativityPro_audio_".concat(MainActivity.timestampSuffix())) + ".m4a";
                Composition composition;
                // A failure while building the composition is shown to the user and ends the
                // click, so no export starts.
                try {
                    composition = MediaHelper.buildSingleLayerComposition(clip);
                } catch (Exception ex) {
                    mainActivity.showMessage("Cannot export: " + ex.getMessage());
                    return;
                }
                mainActivity.startExport(composition, fileName, 16000000, true, "audio", null);
                return;
            }
        }
    }
}
