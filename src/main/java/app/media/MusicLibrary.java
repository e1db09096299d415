package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The music sheet's saved lists ("favorites", "recent"): Track rows kept as a JSON array per list
 * in the prefs "music_library". MediaHelper.loadMusicLibrary/saveMusicLibrary/addRecentTrack hand on
 * to this class.
 */
public final class MusicLibrary {
    public static final String PREFS = "music_library";
    public static final String RECENT = "recent";
    /** The recent list keeps this many songs, newest first. */
    public static final int RECENT_MAX = 30;

    private MusicLibrary() {}

    /** The saved list, in saved order; empty when missing or unreadable. Always a new list. */
    public static ArrayList<Track> load(Context context, String name) {
        ArrayList<Track> tracks = new ArrayList<>();
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, null);
        if (json == null) {
            return tracks;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                tracks.add(new Track(Uri.parse(row.getString("uri")), row.optString("title", "Audio"),
                        row.optString("artist", ""), row.optLong("durationMs", 0L)));
            }
        } catch (JSONException e) {
            // A damaged list reads as the rows before the damage.
        }
        return tracks;
    }

    public static void save(Context context, String name, List<Track> tracks) {
        JSONArray array = new JSONArray();
        try {
            for (Track track : tracks) {
                JSONObject row = new JSONObject();
                row.put("uri", track.uri.toString());
                row.put("title", track.title);
                row.put("artist", track.artist);
                row.put("durationMs", track.durationMs);
                array.put(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(name, array.toString()).apply();
    }

    /** Puts the song first in the recent list (once per uri), dropping the oldest past RECENT_MAX. */
    public static void addRecentTrack(Context context, Track track) {
        ArrayList<Track> recent = load(context, RECENT);
        Iterator<Track> it = recent.iterator();
        while (it.hasNext()) {
            if (it.next().uri.equals(track.uri)) {
                it.remove();
            }
        }
        recent.add(0, track);
        while (recent.size() > RECENT_MAX) {
            recent.remove(recent.size() - 1);
        }
        save(context, RECENT, recent);
    }
}
