/*
 * Three no-argument actions picked by kind. Kind 0 removes an AddonActionTask from both the update
 * and the licence listener lists. Kind 1 refreshes a login button, and any other kind redraws a
 * timeline view.
 */
package app.media;

import com.google.android.material.button.MaterialButton;
import com.renvatra.capcutapp.TimelineView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewUpdateTask implements Function0<Unit> {
    public final int kind;
    public final Object target;

    public ViewUpdateTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                AddonActionTask addonActionTask = (AddonActionTask) this.target;
                // Removal matches the task by equals, which AddonActionTask leaves as identity, so
                // the exact instance must be passed here.
                UpdateChecker.listeners.remove(addonActionTask);
                LicenceManager.listeners.remove(addonActionTask);
                return Unit.INSTANCE;
            case 1:
                LinkImportPanel.updateLoginButton((MaterialButton) this.target);
                return Unit.INSTANCE;
            default:
                ((TimelineView) this.target).invalidate();
                return Unit.INSTANCE;
        }
    }
}
