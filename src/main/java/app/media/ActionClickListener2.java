/*
 * Handles a tap whose meaning depends on mode. In mode 0 the activity's saved favorites list is
 * loaded and every entry that TrackUriMatcher accepts for the tapped track is removed. If nothing
 * was removed, the track is put at the front instead, then the list is saved and the row or list
 * is redrawn. In every other mode the chosen track becomes the only override for its group's type
 * on the player, that type is enabled, and the settings window is closed.
 */
package app.media;

import android.view.View;

import androidx.media3.common.BasePlayer;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.common.collect.ImmutableList;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import controls.TrackInformation;
import controls.TrackSelectionAdapter;

/**
 * Click handler for two actions: mode 0 toggles a track in the favorites list; any other
 * mode applies the chosen track override to the player and closes the track menu.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * 0 runs the favorites toggle; every other value runs the track override.
     */
    public final int mode;

    /**
     * MainActivity in mode 0, TrackSelectionAdapter otherwise.
     */
    public final Object context;

    /**
     * Track in mode 0; otherwise a BasePlayer that must also be an ExoPlayer.
     */
    public final Object item;

    /**
     * RecyclerView.Adapter in mode 0, TrackGroup otherwise.
     */
    public final Object extra;

    /**
     * RecyclerView.ViewHolder in mode 0, TrackInformation otherwise.
     */
    public final Object extra2;

    public ActionClickListener2(Object context, Object item, Object extra, Object extra2, int mode) {
        this.mode = mode;
        this.context = context;
        this.item = item;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public final void onClick(View view) {
        Object extra = this.extra;
        Object extra2 = this.extra2;
        Object item = this.item;
        Object context = this.context;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) context;
                Track track = (Track) item;
                ArrayList favorites = MediaHelper.loadMusicLibrary(activity, "favorites");
                // removed is true when at least one entry matched, so duplicate matches are all
                // dropped in one tap.
                boolean removed = CollectionsKt.removeAll(favorites, (Function1) new TrackUriMatcher(track, 1));
                if (!removed) {
                    // Index 0 puts the newest favorite first.
                    favorites.add(0, track);
                }
                MediaHelper.saveMusicLibrary(activity, "favorites", favorites);
                String msg = removed ? "Removed from favorites" : "Added to favorites";
                activity.showToast(msg);
                RecyclerView.Adapter adapter;
                ChipGroup chips = activity.musicTabs;
                if (chips == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("musicTabs");
                    throw null;
                }
                // On the favorites tab the list itself changes, so it is rebuilt; on other tabs
                // only this row's look changes.
                if (chips.getCheckedChipId() == R.id.tabFavourites) {
                    activity.refreshMusicList();
                } else {
                    int position = ((RecyclerView.ViewHolder) extra2).getBindingAdapterPosition();
                    adapter = (RecyclerView.Adapter) extra;
                    adapter.notifyItemChanged(position);
                }
                return;
            }
        }
        TrackSelectionAdapter ctx = (TrackSelectionAdapter) context;
        BasePlayer player = (BasePlayer) item;
        // Without this command the tap does nothing and the menu stays open.
        if (!player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) return;
        ExoPlayer exo = (ExoPlayer) player;
        TrackSelectionParameters params = exo.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = params.buildUpon();
        TrackInformation choice = (TrackInformation) extra2;
        TrackGroup group = (TrackGroup) extra;
        // Clearing first leaves exactly one override for this track type.
        builder.clearOverridesOfType(group.type);
        TrackSelectionOverride override = new TrackSelectionOverride(group, ImmutableList.of(choice.trackIndex));
        builder.addOverride(override);
        // A disabled type gets no tracks selected, so the override would have no effect.
        builder.setTrackTypeDisabled(choice.trackGroup.getType(), false);
        exo.setTrackSelectionParameters(builder.build());
        String label = choice.trackName;
        // Only ctx.kind == 0 records the label; the menu is dismissed in every case.
        switch (ctx.kind) {
            case 0:
                ctx.labelOwner.settingsAdapter.subTexts[1] = label;
                break;
            default:
                break;
        }
        ctx.menuOwner.settingsWindow.dismiss();
        return;
    }
}
