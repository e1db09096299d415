package app.media;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;

/**
 * Click handler for two actions: mode 0 toggles a track in the favorites list; any other
 * mode applies the chosen track override to the player and closes the track menu.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;

    public final Object context;

    public final Object item;

    public final Object extra;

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
                // The favorites list is loaded fresh, toggled, then saved back.
                ArrayList favorites = MediaHelper.loadMusicLibrary(activity, "favorites");
                boolean removed = p2.i.Z(favorites, new TrackUriMatcher(track, 1));
                // An unmatched track goes in at index 0, ahead of older favorites.
                if (!removed) {
                    favorites.add(0, track);
                }
                MediaHelper.saveMusicLibrary(activity, "favorites", favorites);
                String msg = removed ? "Removed from favorites" : "Added to favorites";
                activity.showToast(msg);
                RecyclerViewAdapter adapter;
                ChipGroup chips = activity.musicTabs;
                // Clicks before musicTabs is set end in an exception.
                if (chips == null) {
                    B2.h_2.g("musicTabs");
                    throw null;
                }
                // With that chip checked the whole list is rebuilt. Otherwise only the adapter is
                // told this holder's position.
                if (chips.getCheckedChipId() == 2131362394) {
                    activity.refreshMusicList();
                } else {
                    int e = ((t1.X_2) extra2).b();
                    adapter = (RecyclerViewAdapter) extra;
                    adapter.a.c(e);
                }
                return;
            }
        }
        // Other modes require context, item, extra and extra2 to be these exact types; a mismatch
        // fails the cast.
        q1.f_2 ctx = (q1.f_2) context;
        L0.e player = (L0.e) (j0.S_2) item;
        // Stops before building any override when the check fails.
        if (!player.d(29)) return;
        r0.C_2 exo = (r0.C_2) player;
        A0.l_2 params = exo.I();
        A0.k_2 builder = new A0.k_2(params);
        q1.o_2 choice = (q1.o_2) extra2;
        j0.Z_2 group = (j0.Z_2) extra;
        builder.a(group.c);
        j0.a0_2 override = new j0.a0_2(group, h2.N_2.o(choice.b));
        builder.r.put(override.a, override);
        builder.f(choice.a.b.c);
        exo.Y(new A0.l_2(builder));
        String label = choice.c;
        // Only ctx.f == 0 records the label; the menu is dismissed in every case.
        switch (ctx.f) {
            case 0:
                ctx.g.p.e[1] = label;
                break;
            default:
                break;
        }
        ctx.e.u.dismiss();
        return;
    }
}
