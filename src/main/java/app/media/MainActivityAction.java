package app.media;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class MainActivityAction implements A2.a_2 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        // Kind 0 runs every refresh callback in list order; any other kind duplicates the selected
        // timeline item.
        switch (this.kind) {
            case 0:
                Iterator it = this.activity.refreshCallbacks.iterator();
                while (it.hasNext()) {
                    ((A2.a_2) it.next()).a();
                }
                return o2.g_2.c;
            default:
                MainActivity mainActivity = this.activity;
                int index = mainActivity.selectedItemIndex;
                ArrayList items = mainActivity.timelineItems;
                AddonItem addonItem = (AddonItem) p2.c_2.c0(index, items);
                // With no item at the selected index, neither the timeline nor the undo stack
                // changes.
                if (addonItem != null) {
                    MainActivity mainActivity2 = this.activity;
                    // The state is pushed before the insert, so undo brings back the list without
                    // the copy.
                    mainActivity2.pushUndo(mainActivity2.captureState());
                    // The copy goes right after the original and becomes the selection, e.g. index
                    // 2 inserts at 3 and selects 3.
                    int newIndex = index + 1;
                    items.add(newIndex, AddonItem.copy(511, IdGenerator.nextId.getAndIncrement(), addonItem));
                    mainActivity2.selectedItemIndex = newIndex;
                    mainActivity2.seekTo(mainActivity2.positionOf(newIndex));
                }
                return o2.g_2.c;
        }
    }
}
