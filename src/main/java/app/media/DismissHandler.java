package app.media;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import androidx.media3.exoplayer.ExoPlayer;

import com.renvatra.capcutapp.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Clears the shared reference only if it still points at this dialog, so a newer
                // dialog stays registered.
                if (MediaHelper.licenceDialog == ((AlertDialog) obj)) {
                    MediaHelper.licenceDialog = null;
                    return;
                }
                return;
            default:
                int i = MainActivity.sessionSeed;
                Ref.ObjectRef playerRef = (Ref.ObjectRef) obj;
                ExoPlayer player = (ExoPlayer) playerRef.element;
                // The player is used only when present, but the reference is cleared either way.
                if (player != null) {
                    player.release();
                }
                playerRef.element = null;
                return;
        }
    }
}
