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
    public final String newName;
    public final Ref.BooleanRef changed;
    public final long layerStart;

    public LayerRenameCallback(Uri uri, String newName, Ref.BooleanRef changed, long layerStart) {
        this.uri = uri;
        this.newName = newName;
        this.changed = changed;
        this.layerStart = layerStart;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p2 must be a modifiable List, since set is called on it.
        List<AudioClip> layers = (List<AudioClip>) p2;
        Iterator<AudioClip> it = layers.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            // Stops at the first layer whose id equals layerStart.
            if (it.next().id == layerStart) break;
            index += 1;
        }
        // With no match, neither the list nor changed is touched.
        if (index >= 0) {
            AudioClip old = layers.get(index);
            String stem = StringsKt.removeSuffix(
                    StringsKt.removeSuffix(
                            old.name,
                            " (vocals)"
                    ),
                    " (music)"
            );
            String renamed = stem.concat(newName);
            layers.set(index, AudioClip.copy(old, uri, renamed,
                    0L, 524284));
            // Set only when a layer was replaced.
            changed.element = true;
        }
        return Unit.INSTANCE;
    }
}
