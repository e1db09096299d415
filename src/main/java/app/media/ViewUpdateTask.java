package app.media;

import com.google.android.material.button.MaterialButton;
import com.renvatra.capcutapp.TimelineView;

public final class ViewUpdateTask implements A2.a_2 {
    public final int kind;
    public final Object target;

    public ViewUpdateTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                AddonActionTask addonActionTask = (AddonActionTask) this.target;
                // Unregisters the same task from both update and licence listener lists, so
                // neither keeps calling it.
                UpdateChecker.listeners.remove(addonActionTask);
                LicenceManager.listeners.remove(addonActionTask);
                return o2.g_2.c;
            case 1:
                LinkImportPanel.updateInstagramButton((MaterialButton) this.target);
                return o2.g_2.c;
            default:
                int[] iArr = TimelineView.DARK_COLORS;
                ((TimelineView) this.target).invalidate();
                return o2.g_2.c;
        }
    }
}
