package app.media;

import kotlin.jvm.functions.Function0;

/** One entry of a clip's context menu: its icon, its label and the action it runs when tapped. */
public final class ActionItem {
    public final int icon;
    public final String label;
    public final Function0<?> action;

    public ActionItem(int icon, String label, Function0<?> action) {
        this.icon = icon;
        this.label = label;
        this.action = action;
    }
}
