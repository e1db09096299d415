/*
 * Builds and runs the gallery bottom sheet. The constructor inflates the layout, wires the chip,
 * search and button listeners, and attaches a MediaAdapter in gallery mode. show sets the mode and
 * reloads. loadMedia either reports missing permissions or starts MediaListLoader. applyFilter
 * derives displayedItems from videos or photos and the search text, then refreshes the grid and
 * its empty state. The adapter reads selectedItems, imageCache and mode on every bind. setLoading
 * and updateAddButton only adjust visibility, sizes and button text.
 */
package app.media;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Bottom-sheet gallery picker. The photos chip reads photos and other chips read videos.
 * displayedItems is what the adapter shows after the search filter.
 */
public final class MediaPickerSheet {
    public final AppCompatActivity activity;
    /** Asks for the media permissions (MainUiUpdater 1). */
    public final MainUiUpdater browseCallback;
    /** Hands the selected uris and the mode to the editor (ActionFunction 1). */
    public final ActionFunction confirmCallback;
    /** Opens the system picker for the mode (MainUiUpdater 2). */
    public final MainUiUpdater pickCallback;
    /** Tells the editor the mode the sheet opened in (MainUiUpdater 3). */
    public final MainUiUpdater modeCallback;
    public final BottomSheetDialog sheet;
    public final View root;
    public final TextView titleView;
    public final ChipGroup filterChips;
    public final TextInputEditText searchInput;
    public final RecyclerView list;
    public final View emptyState;
    public final TextView emptyText;
    public final View allowAccessRow;
    public final MaterialButton openFilesButton;
    public final MaterialButton addButton;
    public final View loadingView;
    public final View header;
    public final View bottomBar;
    /**
     * 430 dp in pixels: at density 2.75 this is (int) 1182.5 = 1182.
     */
    public final int peekHeight;
    public PickMode mode;
    /**
     * videos, photos and displayedItems start as one immutable empty list, so they must be
     * replaced, not added to.
     */
    public List videos;
    public List photos;
    public List displayedItems;
    /**
     * Uris of the picked items in tap order; the adapter numbers its badges from this order.
     */
    public final ArrayList selectedItems;
    public int selectedTabId;
    public final BitmapCache imageCache;
    public final MediaAdapter adapter;

    public MediaPickerSheet(AppCompatActivity act, MainUiUpdater browseCallback, ActionFunction confirmCallback, MainUiUpdater pickCallback, MainUiUpdater modeCallback, MainUiUpdater viewBinder) {
        this.activity = act;
        this.browseCallback = browseCallback;
        this.confirmCallback = confirmCallback;
        this.pickCallback = pickCallback;
        this.modeCallback = modeCallback;
        this.sheet = new BottomSheetDialog(act);
        root = act.getLayoutInflater().inflate(R.layout.sheet_media_picker, null);
        titleView = (TextView) root.findViewById(R.id.picker_title);
        filterChips = (ChipGroup) root.findViewById(R.id.picker_filters);
        searchInput = (TextInputEditText) root.findViewById(R.id.picker_search);
        list = (RecyclerView) root.findViewById(R.id.picker_list);
        emptyState = root.findViewById(R.id.picker_empty);
        emptyText = (TextView) root.findViewById(R.id.picker_empty_text);
        allowAccessRow = root.findViewById(R.id.btn_allow_access);
        openFilesButton = (MaterialButton) root.findViewById(R.id.btn_open_files);
        addButton = (MaterialButton) root.findViewById(R.id.btn_add_selected);
        loadingView = root.findViewById(R.id.picker_loading);
        header = root.findViewById(R.id.picker_header);
        bottomBar = root.findViewById(R.id.picker_bottom_bar);
        peekHeight = (int) (430 * act.getResources().getDisplayMetrics().density);
        mode = PickMode.ADD;
        List empty = Collections.emptyList();
        videos = empty;
        photos = empty;
        displayedItems = empty;
        selectedItems = new ArrayList<>();
        selectedTabId = R.id.tabVideos;
        imageCache = new BitmapCache(25165824, 1);
        this.sheet.setContentView(root);
        // Opens fully expanded. skipCollapsed makes a downward drag dismiss the sheet instead of
        // stopping at a collapsed height.
        this.sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        this.sheet.getBehavior().setSkipCollapsed(true);
        list.setLayoutManager(new GridLayoutManager(act, 3));
        View linkPanel = root.findViewById(R.id.picker_link_panel);
        // viewBinder receives the embedded link panel view to set it up.
        viewBinder.invoke(linkPanel);
        // Chip changes go to ChipStateListener with kind 7, and search edits to LinkWatcher with
        // kind 2. The allow-access row and the add button share DialogClickListener with kinds 0
        // and 1.
        filterChips.setOnCheckedStateChangeListener(new ChipStateListener(this, 7));
        searchInput.addTextChangedListener(new LinkWatcher(this, 2));
        allowAccessRow.setOnClickListener(new DialogClickListener(this, 0));
        addButton.setOnClickListener(new DialogClickListener(this, 1));
        // Kind 1 selects the gallery branch of MediaAdapter, which casts this sheet as its owner.
        adapter = new MediaAdapter(this, 1);
        list.setAdapter(adapter);
    }

    /**
     * Opens the sheet for a mode: the selection starts empty, the editor hears the mode, and the
     * gallery is (re)loaded.
     */
    public final void show(PickMode pickMode) {
        this.mode = pickMode;
        this.selectedItems.clear();
        // OVERLAY and AUDIO get their own titles; every other mode reads "Add media".
        this.titleView.setText(pickMode == PickMode.OVERLAY ? "Add overlay" : pickMode == PickMode.AUDIO ? "Use a video's sound" : "Add media");
        // Runs after the clear, so the button starts disabled and reads "Select items".
        updateAddButton();
        this.modeCallback.invoke(pickMode);
        this.sheet.show();
        // Runs after the sheet is shown, so a missing permission still leaves it open with the
        // allow-access prompt.
        loadMedia();
    }

    /**
     * Permissions to request by API level. 34 and up adds partial, user-selected access; 33 uses
     * the per-type media permissions; older versions use READ_EXTERNAL_STORAGE.
     */
    public static String[] browseRequest() {
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    /**
     * Video access decides the result. On 34 and up, either full video access or a partial user
     * selection counts; on 33 only video access counts. Image permission is not checked on either.
     * Below 33, the legacy storage permission decides.
     */
    public final boolean hasMediaPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        AppCompatActivity activity = this.activity;
        if (sdkInt >= 34) {
            return ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED;
        }
        if (sdkInt >= 33) {
            return ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public final void loadMedia() {
        // Without permission, the lists are emptied and redrawn first, so the grid shows the
        // allow-access state before the request goes out through browseCallback.
        if (!hasMediaPermission()) {
            this.videos = Collections.emptyList();
            this.photos = Collections.emptyList();
            applyFilter();
            this.browseCallback.invoke(browseRequest());
            return;
        }
        // MediaListLoader runs in the activity's lifecycle scope and is cancelled with it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaListLoader(this, null));
    }

    public final void applyFilter() {
        String query;
        Editable text = searchInput.getText();
        String emptyMessage = null;
        // Null text becomes "". The query is trimmed and lowercased in the default locale, as are
        // the names it is matched against.
        String trimmed = text == null ? null : StringsKt.trim(text.toString()).toString();
        if (trimmed != null) {
            Locale locale = Locale.getDefault();
            String lowered = trimmed.toLowerCase(locale);
            query = lowered;
        } else {
            query = null;
        }
        if (query == null) {
            query = "";
        }
        // The photos chip reads photos; any other checked chip, including links or none, reads
        // videos.
        List items = this.filterChips.getCheckedChipId() == R.id.chipFilePhotos ? this.photos : this.videos;
        // Case-insensitive substring match: query "trip" keeps "My Trip.mp4" and "TRIPOD.jpg". An
        // empty query keeps the source list itself, not a copy.
        if (query.length() != 0) {
            ArrayList matches = new ArrayList();
            for (Object next : items) {
                String name = ((PickedFile) next).displayName;
                Locale locale2 = Locale.getDefault();
                String lowerName = name.toLowerCase(locale2);
                if (StringsKt.contains(lowerName, query, false)) {
                    matches.add(next);
                }
            }
            items = matches;
        }
        this.displayedItems = items;
        // Redraws every cell, since displayedItems may now be a different list.
        this.adapter.notifyDataSetChanged();
        // The links tab has no gallery empty state.
        if (this.filterChips.getCheckedChipId() != R.id.chipFileLinks) {
            boolean hasPermission = hasMediaPermission();
            boolean isEmpty = this.displayedItems.isEmpty();
            this.emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            // Allow access and Open Files show only without permission. The empty message is set
            // even when the list has items; it just stays hidden.
            this.allowAccessRow.setVisibility(!hasPermission ? View.VISIBLE : View.GONE);
            this.openFilesButton.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
            MaterialButton openFiles = this.openFilesButton;
            openFiles.setText("Open Files instead");
            // A new listener replaces the previous one on each filter pass.
            openFiles.setOnClickListener(new DialogClickListener(this, 2));
            TextView textView = this.emptyText;
            // Message priority: missing permission first, then a query with no matches, then an
            // empty photo or video list.
            if (!hasPermission) {
                emptyMessage = "Allow access to show your gallery here.";
            } else if (query.length() > 0) {
                emptyMessage = "Nothing matches \"" + query + "\"";
            } else {
                emptyMessage = this.filterChips.getCheckedChipId() == R.id.chipFilePhotos ? "No photos found." : "No videos found.";
            }
            textView.setText(emptyMessage);
        }
    }

    public final void setLoading(boolean loading) {
        this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.list.setVisibility(loading ? View.GONE : View.VISIBLE);
        int headerExtra = 0;
        // Height is 0 before the first layout, so no extra is added then. It is read before the
        // header is hidden below, while it still has its size.
        if (this.header.getHeight() > 0) {
            headerExtra = ((int) (activity.getResources().getDisplayMetrics().density * 2.0f)) + this.header.getHeight();
        }
        this.header.setVisibility(loading ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = this.bottomBar.getLayoutParams();
        // While loading, the bar grows by the header height plus 2 dp. A 150 px header at density
        // 3 gives 6 + 150 = 156 px over peekHeight.
        layoutParams.height = loading ? headerExtra + this.peekHeight : this.peekHeight;
        this.bottomBar.setLayoutParams(layoutParams);
        MaterialButton addButton = this.addButton;
        int addVisibility = View.VISIBLE;
        // Audio mode never shows the add button. While loading it is INVISIBLE, so it still takes
        // its space.
        if (this.mode == PickMode.AUDIO) {
            addVisibility = View.GONE;
        } else if (loading) {
            addVisibility = View.INVISIBLE;
        }
        addButton.setVisibility(addVisibility);
        if (loading) {
            // Only hidden here; applyFilter decides when it shows again.
            this.emptyState.setVisibility(View.GONE);
        }
    }

    public final void updateAddButton() {
        boolean hasSelection = !this.selectedItems.isEmpty();
        MaterialButton addButton = this.addButton;
        addButton.setEnabled(hasSelection);
        // Three picks read "Add (3)". No picks disable the button and show "Select items".
        addButton.setText(this.selectedItems.isEmpty() ? "Select items" : "Add (" + this.selectedItems.size() + ")");
    }
}
