/*
 * Finds the first AudioClip in the given list whose id equals clipId and replaces it with a copy
 * that carries the new uri and a new name; the first argument is ignored. The name loses one
 * trailing " (vocals)" and then one trailing " (music)" before suffix is appended. For example,
 * "Song (vocals)" with suffix " (music)" becomes "Song (music)". changed is set to true only when
 * a layer was replaced.
 */
package app.media;

import android.net.Uri;

import java.util.Iterator;
import java.util.List;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class LayerRenameCallback implements Function2 {
    public final Uri uri;
    public final String suffix;
    public final Ref.BooleanRef changed;
    public final long clipId;

    public LayerRenameCallback(Uri uri, String suffix, Ref.BooleanRef changed, long clipId) {
        this.uri = uri;
        this.suffix = suffix;
        this.changed = changed;
        this.clipId = clipId;
    }

    @Override
    public final Object invoke(Object unused, Object layerList) {
        // layerList must be a modifiable List, since set is called on it.
        List<AudioClip> layers = (List<AudioClip>) layerList;
        Iterator<AudioClip> it = layers.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                // No match gives index -1, and the list and changed stay untouched.
                index = -1;
                break;
            }
            // Stops at the first layer whose id equals clipId.
            if (it.next().id == clipId) break;
            index += 1;
        }
        if (index >= 0) {
            AudioClip old = layers.get(index);
            String stem = StringsKt.removeSuffix(
                    StringsKt.removeSuffix(
                            old.name,
                            " (vocals)"
                    ),
                    " (music)"
            );
            String renamed = stem.concat(suffix);
            layers.set(index, AudioClip.copy(old, uri, renamed,
                    0L, 524284));
            changed.element = true;
        }
        return Unit.INSTANCE;
    }
}
