/*
 * Handles taps on a song row. Mode 0 toggles a preview: tapping the song already previewing stops
 * it; otherwise editor playback is paused and the song plays on a shared preview player. Every
 * other mode stops the preview, works out the song's duration and adds it to the project as music.
 * It then records the song as recent and closes the music sheet.
 */
package app.media;

import android.net.Uri;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renvatra.capcutapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SongClickListener implements View.OnClickListener {
    /**
     * 0 previews the song; any other value adds it.
     */
    public final int mode;
    public final MainActivity activity;
    public final Track item;

    public SongClickListener(MainActivity activity, Track item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        Track item = this.item;
        switch (mode) {
            case 0:
                MainActivity activity = this.activity;
                Uri current = activity.previewUri;
                Uri uri = item.uri;
                if (Intrinsics.areEqual(current, uri)) {
                    activity.stopPreview();
                } else {
                    DualPlayerController player = activity.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    // Pausing the editor first keeps two sources from playing at once.
                    if (player.isActive()) {
                        DualPlayerController player2 = activity.player;
                        if (player2 != null) player2.pause();
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                    }
                    ExoPlayer previewPlayer = activity.previewPlayer;
                    // The preview player is built on first use and reused afterward.
                    if (previewPlayer == null) {
                        previewPlayer = new ExoPlayer.Builder(activity).build();
                        activity.previewPlayer = previewPlayer;
                    }
                    previewPlayer.setMediaItem(MediaItem.fromUri(uri));
                    previewPlayer.prepare();
                    previewPlayer.play();
                    activity.previewUri = uri;
                    RecyclerView.Adapter adapter = activity.musicAdapter;
                    // Rebinds every row, since both the old and the new preview row may change.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    else {
                        Intrinsics.throwUninitializedPropertyAccessException("musicAdapter");
                        throw null;
                    }
                }
                return;
        }
        MainActivity activity1 = activity;
        activity1.stopPreview();
        long durationMs = item.durationMs;
        Uri songUri = item.uri;
        // A stored duration of zero or less is read from the media itself.
        if (durationMs <= 0L) durationMs = MediaHelper.getMediaDurationMs(
                activity1, (songUri));
        // Still no duration: only a toast is shown, nothing is added and the sheet stays open.
        if (durationMs <= 0L) {
            activity1.showToast("Can't read that song");
        } else {
            boolean sync = activity1.musicSync;
            // When addMusic returns false, the song is not recorded as recent and the sheet stays
            // open.
            if (activity1.addMusic(songUri, item.title, durationMs, sync)) {
                MediaHelper.addRecentTrack(activity1, item);
                BottomSheetDialog sheet = activity1.musicSheet;
                if (sheet != null) {
                    sheet.dismiss();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("musicSheet");
                    throw null;
                }
            }
        }
    }

}
