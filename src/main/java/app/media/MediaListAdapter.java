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

/**
 * Kind 0 lists activity.tracks with the music row layout. Any other kind lists activity.videos
 * with the selected-video layout.
 */
public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int kind;
    public final MainActivity activity;

    public MediaListAdapter(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                return this.activity.tracks.size();
            default:
                return this.activity.videos.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int i) {
        int favoriteIcon;
        switch (this.kind) {
            case 0:
                String[] strArr = new String[2];
                final MainActivity mainActivity = this.activity;
                final Track track = (Track) mainActivity.tracks.get(i);
                View view = recyclerHolder.itemView;
                Intrinsics.checkNotNullExpressionValue(view, "itemView");
                ((TextView) view.findViewById(R.id.songTitle)).setText(track.title);
                TextView textView = (TextView) view.findViewById(R.id.songArtist);
                String formatDuration = MainActivity.formatDuration(track.durationMs);
                strArr[0] = track.artist;
                strArr[1] = formatDuration;
                // The artist and the formatted duration are joined with a bullet separator. Parts
                // that are blank are left out, so only one of them may show.
                Iterable asList = CollectionsKt.listOf(strArr);
                ArrayList arrayList = new ArrayList();
                for (Object next : asList) {
                    Object obj = next;
                    if (!StringsKt.isBlank((String) obj)) {
                        arrayList.add(obj);
                    }
                }
                textView.setText(CollectionsKt.joinToString(arrayList, "  •  ", "", "", -1, "...", null));
                // The row shows the pause icon only for the track whose uri equals previewUri.
                boolean equals = Intrinsics.areEqual(mainActivity.previewUri, track.uri);
                ((ImageView) view.findViewById(R.id.songStatus)).setImageResource(equals ? R.drawable.pause_circle : R.drawable.play_circle);
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.songFavorite);
                MainActivity mainActivity2 = mainActivity;
                // The favourites library is loaded again on every bind. The heart is filled only
                // if some entry has the same uri as this track.
                ArrayList loadMusicLibrary = MediaHelper.loadMusicLibrary(mainActivity2, "favorites");
                if (!loadMusicLibrary.isEmpty()) {
                    Iterator it = loadMusicLibrary.iterator();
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
                imageButton.setImageResource(favoriteIcon);
                imageButton.setOnClickListener(new ActionClickListener2(mainActivity2, track, this, recyclerHolder, 0));
                view.setOnClickListener(new SongClickListener(mainActivity2, track, 0));
                View findViewById = view.findViewById(R.id.songOverflow);
                final MainActivity mainActivity3 = mainActivity2;
                findViewById.setOnClickListener(new SongClickListener(mainActivity3, track, 1));
                return;
            default:
                MainActivity mainActivity4 = this.activity;
                PickedFile pickedFile = (PickedFile) mainActivity4.videos.get(i);
                View view2 = recyclerHolder.itemView;
                ImageView imageView = (ImageView) view2.findViewById(R.id.videoThumb);
                // The value 8 is View.GONE, so the drag handle and the position number never show
                // in this list.
                view2.findViewById(R.id.videoDrag).setVisibility(8);
                view2.findViewById(R.id.videoPositionNumber).setVisibility(8);
                ((TextView) view2.findViewById(R.id.videoInfo)).setText(MainActivity.formatDuration(pickedFile.duration));
                Uri uri = pickedFile.uri;
                // The Uri is kept as the view's tag for the loader started below.
                imageView.setTag(uri);
                // A cached bitmap for this uri is used directly. Otherwise the view is cleared
                // first, so a reused row does not keep the previous item's image while loading.
                Bitmap bitmap = (Bitmap) mainActivity4.thumbnails.get(uri);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(null);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity4), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VideoThumbnailLoader(mainActivity4, pickedFile, imageView, null));
                }
                view2.setOnClickListener(new ClickHandler(mainActivity4, pickedFile, 5));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_music_track, viewGroup, false));
            default:
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_selected_video, viewGroup, false));
        }
    }
}
