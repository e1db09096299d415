/*
 * Handles a click on the media picker sheet by the action code it was built with. Code 0 passes a
 * browse request to browseCallback. Code 1 confirms the current selection. Any other code
 * dismisses the sheet and then calls pickCallback.
 */
package app.media;

import android.view.View;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final MediaPickerSheet owner;

    public DialogClickListener(MediaPickerSheet owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                this.owner.browseCallback.invoke(MediaPickerSheet.browseRequest());
                return;
            }
            case 1: {
                MediaPickerSheet host = this.owner;
                // Confirm is ignored while nothing is selected, so the sheet stays open.
                if (!host.selectedItems.isEmpty()) {
                    // toList makes a new list, so the callback gets a snapshot rather than the
                    // live selectedItems collection.
                    List selected = CollectionsKt.toList(host.selectedItems);
                    host.sheet.dismiss();
                    host.confirmCallback.invoke(selected, host.mode);
                }
                return;
            }
            default: {
                MediaPickerSheet host = this.owner;
                host.sheet.dismiss();
                host.pickCallback.invoke(host.mode);
                return;
            }
        }
    }
}
