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
    public final int mode;
    public final MainActivity activity;
    public final Track item;

    public SongClickListener(MainActivity activity, Track item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    /**
     * Mode 0 toggles a preview of the song; any other mode adds it to the timeline.
     */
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
                    DualPlayerController ctrl = activity.player;
                    // player, musicAdapter and musicSheet must be set before a click, or it ends
                    // in an exception.
                    if (ctrl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    // Timeline playback is paused first, so it and the preview don't run together.
                    if (ctrl.isActive()) {
                        DualPlayerController ctrl2 = activity.player;
                        if (ctrl2 != null) ctrl2.pause();
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                    }
                    ExoPlayer pp = activity.previewPlayer;
                    // Created on first preview and reused after.
                    if (pp == null) {
                        pp = new ExoPlayer.Builder(activity).build();
                        activity.previewPlayer = pp;
                    }
                    pp.setMediaItem(MediaItem.fromUri(uri));
                    pp.prepare();
                    pp.play();
                    activity.previewUri = uri;
                    RecyclerView.Adapter adapter = activity.musicAdapter;
                    if (adapter != null) adapter.notifyDataSetChanged();
                    else {
                        Intrinsics.throwUninitializedPropertyAccessException("musicAdapter");
                        throw null;
                    }
                }
                return;
        }
        MainActivity activity1 = activity;
        // Any preview is stopped before the song is added.
        activity1.stopPreview();
        long length = item.durationMs;
        Uri uri1 = item.uri;
        // A stored duration of zero or less is treated as unknown and read from the media.
        if (length <= 0L) length = MediaHelper.getMediaDurationMs(
                activity1, (uri1));
        // If it is still zero or less, nothing is added.
        if (length <= 0L) {
            activity1.showToast("Can't read that song");
        } else {
            boolean sync = activity1.musicSync;
            // The song joins recents and the sheet closes only when addMusic returns true.
            if (activity1.addMusic(uri1, item.title, length, sync)) {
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
