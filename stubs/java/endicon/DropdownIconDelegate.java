// Stand-in: material DropdownMenuEndIconDelegate.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package endicon;

import android.widget.AutoCompleteTextView;

public final class DropdownIconDelegate {
    public AutoCompleteTextView autoComplete;
    public boolean popupDirty;

    public void setChecked(boolean checked) {
    }
}
