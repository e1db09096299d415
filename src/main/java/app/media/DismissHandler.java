package app.media;

import android.content.DialogInterface;

import androidx.media3.exoplayer.ExoPlayer;

import com.renvatra.capcutapp.MainActivity;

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
                if (MediaHelper.activeDialog == ((h.g_2) obj)) {
                    MediaHelper.activeDialog = null;
                    return;
                }
                return;
            default:
                int i = MainActivity.sessionSeed;
                B2.m_2 playerRef = (B2.m_2) obj;
                ExoPlayer player = (ExoPlayer) playerRef.l;
                // The player is used only when present, but the reference is cleared either way.
                if (player != null) {
                    ((r0.C_2) player).O();
                }
                playerRef.l = null;
                return;
        }
    }
}
