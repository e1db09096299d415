package app.media;

import kotlin.jvm.functions.Function0;

/** One button of the editor's bottom toolbar: its icon, its label and the action it runs. */
public final class ToolbarItem {
    public final int icon;
    public final String label;
    public final Function0<?> action;

    public ToolbarItem(int icon, String label, Function0<?> action) {
        this.icon = icon;
        this.label = label;
        this.action = action;
    }
}
