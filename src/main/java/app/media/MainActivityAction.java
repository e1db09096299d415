package app.media;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Kind 0 runs every refresh callback in list order; any other kind duplicates the selected
        // video clip (the video menu's "Duplicate", through ClipEditAction).
        switch (this.kind) {
            case 0:
                Iterator it = this.activity.refreshCallbacks.iterator();
                while (it.hasNext()) {
                    ((Function0) it.next()).invoke();
                }
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity = this.activity;
                int index = mainActivity.selectedClip;
                ArrayList clips = mainActivity.clips;
                Clip clip = (Clip) CollectionsKt.getOrNull(clips, index);
                // With no item at the selected index, neither the timeline nor the undo stack
                // changes.
                if (clip != null) {
                    MainActivity mainActivity2 = this.activity;
                    // The state is pushed before the insert, so undo brings back the list without
                    // the copy.
                    mainActivity2.pushUndo(mainActivity2.takeSnapshot());
                    // The copy goes right after the original and becomes the selection, e.g. index
                    // 2 inserts at 3 and selects 3.
                    int newIndex = index + 1;
                    clips.add(newIndex, Clip.copy(511, IdGenerator.nextId.getAndIncrement(), clip));
                    mainActivity2.selectedClip = newIndex;
                    // The timeline and the player get the new list; the playhead goes to the copy.
                    mainActivity2.refreshTimeline(mainActivity2.computeTimelineStart(newIndex));
                }
                return Unit.INSTANCE;
        }
    }
}
