/*
 * Packs three no-argument actions into one Function0, chosen by kind, with three untyped slots
 * whose meaning changes with the kind. Kind 0 refreshes a UI through a UiUpdateTask and starts an
 * update install when the update state turns READY. Kind 1 refreshes the main activity's mode
 * selection from a radio group and a label. Any other kind removes an installed add-on of the
 * given type, either the downloader files or the vocal model with its open session, and then
 * restarts the storage panel's loading.
 */
package app.media;

import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvatra.capcutapp.MainActivity;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class AddonActionTask implements Function0<Unit> {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public AddonActionTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        boolean ready = false;
        switch (this.kind) {
            case 0:
                ((UiUpdateTask) this.first).invoke();
                if (UpdateChecker.state == UpdateState.READY) {
                    ready = true;
                }
                Ref.BooleanRef stateFlag = (Ref.BooleanRef) this.second;
                AppCompatActivity activity = (AppCompatActivity) this.third;
                // Installs only on the change into READY while the window has focus.
                // stateFlag.element keeps the last seen state, so repeated READY callbacks do not
                // install again.
                if (ready && !stateFlag.element && activity.hasWindowFocus()) {
                    MediaHelper.installUpdate(activity);
                }
                stateFlag.element = ready;
                return unit;
            case 1:
                MainActivity.updateModeSelection((MainActivity) this.first, (RadioGroup) this.second, (TextView) this.third);
                return unit;
            default:
                Context context = (Context) this.first;
                AddonType addonType = (AddonType) this.second;
                StoragePanel storagePanel = (StoragePanel) this.third;
                switch (addonType.ordinal()) {
                    case 0:
                        // The downloader flag is cleared with commit, which writes synchronously,
                        // before any file is removed.
                        SharedPreferences.Editor edit = context.getSharedPreferences("addons", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("downloader", false);
                        edit.commit();
                        // Removes each listed entry's file or folder under the add-on directory.
                        // deleteRecursively reports failure by its return value and does not
                        // throw, so the loop goes on past an entry it could not remove.
                        for (AddonEntry addonEntry : AddOnInstaller.addons) {
                            FilesKt.deleteRecursively(new File(AddOnInstaller.addonDir(context), addonEntry.fileName));
                        }
                        AddOnInstaller.installed = false;
                        break;
                    case 1:
                        // The shared session is closed and cleared before its model file is
                        // deleted. A close failure propagates as the original OrtException, and in
                        // that case the field keeps the session and the file stays.
                        OrtSession session = OrtSessionHolder.session;
                        if (session != null) {
                            try {
                                session.close();
                            } catch (OrtException e) {
                                throw sneakyThrow(e);
                            }
                        }
                        OrtSessionHolder.session = null;
                        File file = new File(context.getFilesDir(), "models");
                        // mkdirs makes sure the models folder exists. Deleting a file that is not
                        // there only returns false.
                        file.mkdirs();
                        new File(file, "Kim_Vocal_2.onnx").delete();
                        break;
                    default:
                        // An add-on type outside the two handled ordinals throws before the panel
                        // is reloaded.
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                // Runs after either branch finishes, so the panel loads again once the add-on is
                // removed.
                storagePanel.startLoading();
                return unit;
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
