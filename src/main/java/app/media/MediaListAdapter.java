package app.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Kind 0 lists activity.tracks with the music row layout. Any other kind lists activity.videos
 * with the selected-video layout.
 */
public final class MediaListAdapter extends t1.y_2 {
    public final int kind;
    public final MainActivity activity;

    public MediaListAdapter(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final int a() {
        switch (this.kind) {
            case 0:
                return this.activity.tracks.size();
            default:
                return this.activity.videos.size();
        }
    }

    @Override
    public final void d(t1.X_2 recyclerHolder, int i) {
        int favoriteIcon;
        switch (this.kind) {
            case 0:
                String[] strArr = new String[2];
                final MainActivity mainActivity = this.activity;
                final Track track = (Track) mainActivity.tracks.get(i);
                View view = recyclerHolder.a;
                B2.h_2.d(view, "itemView");
                ((TextView) view.findViewById(R.id.songTitle)).setText(track.title);
                TextView textView = (TextView) view.findViewById(R.id.songArtist);
                String formatDuration = MainActivity.formatDuration(track.durationMs);
                strArr[0] = track.artist;
                strArr[1] = formatDuration;
                // The artist and the formatted duration are joined with a bullet separator. Parts
                // for which J2.e.t0 is true are left out, so only one of them may show.
                Iterable asList = p2.d_2.X(strArr);
                ArrayList arrayList = new ArrayList();
                for (Object next : asList) {
                    Object obj = next;
                    if (!J2.e.t0((String) obj)) {
                        arrayList.add(obj);
                    }
                }
                textView.setText(p2.c_2.d0(arrayList, "  •  ", null, null, null, 62));
                // The row shows the pause icon only for the track whose uri equals selectedUri.
                boolean equals = B2.h_2.a(mainActivity.selectedUri, track.uri);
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
                View view2 = recyclerHolder.a;
                ImageView imageView = (ImageView) view2.findViewById(R.id.videoThumb);
                // The value 8 is View.GONE, so the drag handle and the position number never show
                // in this list.
                view2.findViewById(R.id.videoDrag).setVisibility(8);
                view2.findViewById(R.id.videoPositionNumber).setVisibility(8);
                ((TextView) view2.findViewById(R.id.videoInfo)).setText(MainActivity.formatDuration(pickedFile.sizeBytes));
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
                    K2.x_2.i(androidx.lifecycle.J_2.e(mainActivity4), null, new ThumbnailLoader(mainActivity4, pickedFile, imageView, null), 3);
                }
                view2.setOnClickListener(new ClickHandler(mainActivity4, pickedFile, 5));
                return;
        }
    }

    @Override
    public final t1.X_2 e(ViewGroup viewGroup) {
        switch (this.kind) {
            case 0:
                B2.h_2.e(viewGroup, "parent");
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_music_track, viewGroup, false));
            default:
                B2.h_2.e(viewGroup, "parent");
                return new ClipViewHolder2(this.activity.getLayoutInflater().inflate(R.layout.item_selected_video, viewGroup, false));
        }
    }
}
