package app.media;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.R;

import java.util.List;

/**
 * Chip-group listener of the media picker sheet (kind 7: its filter chips). The links chip shows
 * the link panel in place of the gallery; the videos and photos chips show the gallery again and
 * reapply the filter.
 */
public final class ChipStateListener implements ChipGroup.OnCheckedStateChangeListener {
    public final Object owner;
    public final int kind;

    public ChipStateListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        MediaPickerSheet sheet = (MediaPickerSheet) this.owner;
        // With no chip checked the last tab stays in force.
        if (!checkedIds.isEmpty()) {
            sheet.selectedTabId = checkedIds.get(0);
        }
        boolean links = sheet.selectedTabId == R.id.chipFileLinks;
        sheet.root.findViewById(R.id.picker_link_panel).setVisibility(links ? View.VISIBLE : View.GONE);
        sheet.list.setVisibility(links ? View.GONE : View.VISIBLE);
        sheet.searchInput.setVisibility(links ? View.GONE : View.VISIBLE);
        if (links) {
            sheet.emptyState.setVisibility(View.GONE);
            sheet.allowAccessRow.setVisibility(View.GONE);
            sheet.openFilesButton.setVisibility(View.GONE);
        } else {
            sheet.applyFilter();
        }
    }
}
