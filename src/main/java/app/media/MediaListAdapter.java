/*
 * A RecyclerView adapter that serves two lists from the main activity, chosen by kind: kind 0
 * shows the music tracks and any other kind the picked videos. Counts and binding read the
 * activity's lists directly and hold no copy, so the owner must notify the adapter when those
 * lists change. Track rows show the title, an artist and duration line, a play or pause icon for
 * the previewed track and a favourite heart. They also get handlers for the row, the heart and the
 * overflow button. Video rows show the duration and a thumbnail from the activity's cache, loaded
 * in a coroutine on a miss.
 */
package app.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int kind;
    public final MainActivity activity;

    public MediaListAdapter(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                // Counts come straight from the activity's lists, so each position passed to
                // onBindViewHolder indexes the same list.
                return this.activity.tracks.size();
            default:
                return this.activity.videos.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        int favoriteIcon;
        switch (this.kind) {
            case 0:
                String[] parts = new String[2];
                final MainActivity mainActivity = this.activity;
                final Track track = mainActivity.tracks.get(position);
                View songRow = recyclerHolder.itemView;
                Intrinsics.checkNotNullExpressionValue(songRow, "itemView");
                ((TextView) songRow.findViewById(R.id.songTitle)).setText(track.title);
                TextView artistText = (TextView) songRow.findViewById(R.id.songArtist);
                String durationText = MainActivity.formatDuration(track.durationMs);
                parts[0] = track.artist;
                parts[1] = durationText;
                // The artist and the formatted duration are joined with a bullet separator. Parts
                // that are blank are left out, so only one of them may show.
                Iterable partList = CollectionsKt.listOf(parts);
                ArrayList shownParts = new ArrayList();
                for (Object next : partList) {
                    Object obj = next;
                    if (!StringsKt.isBlank((String) obj)) {
                        shownParts.add(obj);
                    }
                }
                // Example: an empty artist leaves only the duration text with no separator, and a
                // limit of -1 means nothing is cut short.
                artistText.setText(CollectionsKt.joinToString(shownParts, "  •  ", "", "", -1, "...", null));
                // The row shows the pause icon only for the track whose uri equals previewUri.
                boolean isPreviewing = Intrinsics.areEqual(mainActivity.previewUri, track.uri);
                ((ImageView) songRow.findViewById(R.id.songStatus)).setImageResource(isPreviewing ? R.drawable.pause_circle : R.drawable.play_circle);
                ImageButton favoriteButton = (ImageButton) songRow.findViewById(R.id.songFavorite);
                MainActivity mainActivity2 = mainActivity;
                // The favourites are loaded again for every bound row and searched by uri. The
                // heart is filled only when a saved track has the same uri.
                ArrayList favorites = MediaHelper.loadMusicLibrary(mainActivity2, "favorites");
                if (!favorites.isEmpty()) {
                    Iterator it = favorites.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (((Track) it.next()).uri.equals(track.uri)) {
                                favoriteIcon = R.drawable.heart_filled;
                                break;
                            }
                        } else {
                            favoriteIcon = R.drawable.favorite_fmt1_stop_heart;
                            break;
                        }
                    }
                } else {
                    favoriteIcon = R.drawable.favorite_fmt1_stop_heart;
                }
                favoriteButton.setImageResource(favoriteIcon);
                // Listeners are set again on each bind, because recycled rows show other tracks.
                // The heart's listener also receives this adapter and the holder.
                favoriteButton.setOnClickListener(new ActionClickListener2(mainActivity2, track, this, recyclerHolder, 0));
                songRow.setOnClickListener(new SongClickListener(mainActivity2, track, 0));
                View overflowButton = songRow.findViewById(R.id.songOverflow);
                final MainActivity mainActivity3 = mainActivity2;
                // The overflow button uses the same listener type as the row and is told apart by
                // kind 1.
                overflowButton.setOnClickListener(new SongClickListener(mainActivity3, track, 1));
                return;
            default:
                MainActivity host = this.activity;
                PickedFile pickedFile = host.videos.get(position);
                View videoRow = recyclerHolder.itemView;
                ImageView imageView = (ImageView) videoRow.findViewById(R.id.videoThumb);
                // The drag handle and the position number never show in this list.
                videoRow.findViewById(R.id.videoDrag).setVisibility(View.GONE);
                videoRow.findViewById(R.id.videoPositionNumber).setVisibility(View.GONE);
                ((TextView) videoRow.findViewById(R.id.videoInfo)).setText(MainActivity.formatDuration(pickedFile.duration));
                Uri uri = pickedFile.uri;
                imageView.setTag(uri);
                // The thumbnail cache is keyed by uri. A hit is shown at once and no coroutine is
                // started.
                Bitmap bitmap = host.thumbnails.get(uri);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Clears the old image first, so a recycled row does not keep another video's
                    // thumbnail while the new one loads.
                    imageView.setImageDrawable(null);
                    // Launched on the activity's lifecycle scope, so the loader is cancelled when
                    // the activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(host), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VideoThumbnailLoader(host, pickedFile, imageView, null));
                }
                videoRow.setOnClickListener(new ClickHandler(host, pickedFile, 5));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(parent, "parent");
                // Both kinds use the same holder type and differ only in the inflated layout.
                // attachToRoot is false because RecyclerView attaches the row itself.
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_music_track, parent, false));
            default:
                Intrinsics.checkNotNullParameter(parent, "parent");
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_selected_video, parent, false));
        }
    }
}
