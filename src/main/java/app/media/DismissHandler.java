/*
 * A dialog dismiss listener whose kind picks the cleanup. Kind 0 clears the shared licence dialog
 * reference, and any other kind releases an ExoPlayer held in a shared ObjectRef.
 */
package app.media;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import androidx.media3.exoplayer.ExoPlayer;


import kotlin.jvm.internal.Ref;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // Clears the shared field only while it still points at this dialog, so dismissing
                // an older dialog leaves a newer one in place.
                if (MediaHelper.licenceDialog == ((AlertDialog) target)) {
                    MediaHelper.licenceDialog = null;
                    return;
                }
                return;
            default:
                Ref.ObjectRef playerRef = (Ref.ObjectRef) target;
                ExoPlayer player = (ExoPlayer) playerRef.element;
                if (player != null) {
                    player.release();
                }
                // Nulled after release so the reference no longer holds the released player. It is
                // also nulled when it was already empty.
                playerRef.element = null;
                return;
        }
    }
}
