/*
 * No-argument callback that, when invoked, hands its captured activity, container, install hint
 * and link-import panel to LinkImportPanel.updateVisibility and returns Unit. Wrapping the call as
 * a Function0 lets that visibility refresh be passed along and run later.
 */
package app.media;

import android.view.View;
import android.view.ViewGroup;

import com.renvatra.capcutapp.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LayoutSetupTask implements Function0<Unit> {
    public final MainActivity activity;
    public final ViewGroup container;
    public final View installHint;
    public final LinkImportPanel panel;

    public LayoutSetupTask(MainActivity activity, ViewGroup container, View installHint, LinkImportPanel panel) {
        this.activity = activity;
        this.container = container;
        this.installHint = installHint;
        this.panel = panel;
    }

    @Override
    public final Unit invoke() {
        LinkImportPanel.updateVisibility(this.activity, this.container, this.installHint, this.panel);
        return Unit.INSTANCE;
    }
}
