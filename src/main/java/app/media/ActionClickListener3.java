package app.media;

import android.view.View;

import java.util.Collections;

/**
 * Tap on a picker cell (kind 2). In AUDIO mode the tapped video is picked at once, as its sound
 * source; otherwise the item's uri is added to or removed from the selection, whose order gives
 * the badge numbers.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final MediaPickerSheet sheet;
    public final PickedFile item;
    public final MediaAdapter adapter;
    public final int kind;

    public ActionClickListener3(MediaPickerSheet sheet, PickedFile item, MediaAdapter adapter, int kind) {
        this.sheet = sheet;
        this.item = item;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MediaPickerSheet sheet = this.sheet;
        if (sheet.mode == PickMode.AUDIO) {
            sheet.sheet.dismiss();
            sheet.confirmCallback.invoke(Collections.singletonList(this.item.uri), sheet.mode);
            return;
        }
        if (!sheet.selectedItems.remove(this.item.uri)) {
            sheet.selectedItems.add(this.item.uri);
        }
        // Every badge after a removed item changes its number, so all cells are redrawn.
        this.adapter.notifyDataSetChanged();
        sheet.updateAddButton();
    }
}
