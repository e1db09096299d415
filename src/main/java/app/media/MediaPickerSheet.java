package app.media;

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
 * Bottom-sheet gallery picker. The photos chip reads filteredItems and other chips read allItems.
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
    public final int peekHeight;
    public PickMode mode;
    public List allItems;
    public List filteredItems;
    public List displayedItems;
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
        root = act.getLayoutInflater().inflate(2131558539, null);
        titleView = (TextView) root.findViewById(2131362176);
        filterChips = (ChipGroup) root.findViewById(2131362174);
        searchInput = (TextInputEditText) root.findViewById(2131362172);
        list = (RecyclerView) root.findViewById(2131362169);
        emptyState = root.findViewById(2131362167);
        emptyText = (TextView) root.findViewById(2131362168);
        allowAccessRow = root.findViewById(2131361904);
        openFilesButton = (MaterialButton) root.findViewById(2131361902);
        addButton = (MaterialButton) root.findViewById(2131361903);
        loadingView = root.findViewById(2131362170);
        header = root.findViewById(2131362173);
        bottomBar = root.findViewById(2131362164);
        // 430 dp in pixels: at density 2.75 this is 1182.
        peekHeight = (int) (430 * act.getResources().getDisplayMetrics().density);
        mode = PickMode.ADD;
        // The lists start empty and are replaced as a whole, never changed in place.
        List empty = Collections.emptyList();
        allItems = empty;
        filteredItems = empty;
        displayedItems = empty;
        selectedItems = new ArrayList<>();
        selectedTabId = 2131362403;
        imageCache = new BitmapCache(25165824, 1);
        this.sheet.setContentView(root);
        this.sheet.getBehavior().setState(3);
        this.sheet.getBehavior().setSkipCollapsed(true);
        list.setLayoutManager(new GridLayoutManager(act, 3));
        View view12 = root.findViewById(2131362171);
        viewBinder.invoke(view12);
        filterChips.setOnCheckedStateChangeListener(new ChipStateListener(this, 7));
        searchInput.addTextChangedListener(new LinkWatcher(this, 2));
        allowAccessRow.setOnClickListener(new DialogClickListener(this, 0));
        addButton.setOnClickListener(new DialogClickListener(this, 1));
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
        this.titleView.setText(pickMode == PickMode.OVERLAY ? "Add overlay" : pickMode == PickMode.AUDIO ? "Use a video's sound" : "Add media");
        updateAddButton();
        this.modeCallback.invoke(pickMode);
        this.sheet.show();
        loadMedia();
    }

    /**
     * API 34 and up adds the partial-selection permission, and API 33 asks for video and images.
     * Older versions ask for storage read.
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

    public final boolean hasMediaPermission() {
        int i = Build.VERSION.SDK_INT;
        AppCompatActivity activity2 = this.activity;
        // Partial selection counts as access. Only the video permission is checked, not images.
        if (i >= 34) {
            return ContextCompat.checkSelfPermission(activity2, "android.permission.READ_MEDIA_VIDEO") == 0 || ContextCompat.checkSelfPermission(activity2, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == 0;
        }
        if (i >= 33) {
            return ContextCompat.checkSelfPermission(activity2, "android.permission.READ_MEDIA_VIDEO") == 0;
        }
        return ContextCompat.checkSelfPermission(activity2, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    public final void loadMedia() {
        // Without access, both lists are emptied and the empty state is drawn before permission is
        // requested.
        if (!hasMediaPermission()) {
            this.allItems = Collections.emptyList();
            this.filteredItems = Collections.emptyList();
            applyFilter();
            this.browseCallback.invoke(browseRequest());
            return;
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaListLoader(this, null));
    }

    public final void applyFilter() {
        String lowerCase;
        Editable text = searchInput.getText();
        String str = null;
        // Query and names are lower-cased with the same default locale, so matching ignores case.
        String obj = text == null ? null : StringsKt.trim((CharSequence) text.toString()).toString();
        if (obj != null) {
            Locale locale = Locale.getDefault();
            String lowerCase2 = obj.toLowerCase(locale);
            lowerCase = lowerCase2;
        } else {
            lowerCase = null;
        }
        if (lowerCase == null) {
            lowerCase = "";
        }
        List acc = this.filterChips.getCheckedChipId() == R.id.chipFilePhotos ? this.filteredItems : this.allItems;
        // An empty query shows the source list itself, not a copy.
        if (lowerCase.length() != 0) {
            ArrayList arrayList = new ArrayList();
            for (Object next : acc) {
                String str2 = ((PickedFile) next).displayName;
                Locale locale2 = Locale.getDefault();
                String lowerCase3 = str2.toLowerCase(locale2);
                if (StringsKt.contains(lowerCase3, lowerCase, false)) {
                    arrayList.add(next);
                }
            }
            acc = arrayList;
        }
        this.displayedItems = acc;
        this.adapter.notifyDataSetChanged();
        // The links tab has no gallery empty state.
        if (this.filterChips.getCheckedChipId() != R.id.chipFileLinks) {
            boolean b = hasMediaPermission();
            boolean isEmpty = this.displayedItems.isEmpty();
            this.emptyState.setVisibility(isEmpty ? 0 : 8);
            // The allow-access row and the Open Files button appear together, only without
            // permission.
            this.allowAccessRow.setVisibility(!b ? 0 : 8);
            this.openFilesButton.setVisibility(b ? 8 : 0);
            MaterialButton materialButton = this.openFilesButton;
            materialButton.setText("Open Files instead");
            materialButton.setOnClickListener(new DialogClickListener(this, 2));
            TextView textView = this.emptyText;
            if (!b) {
                str = "Allow access to show your gallery here.";
            } else if (lowerCase.length() > 0) {
                // Shows the lower-cased query, so typing "Cat" gives Nothing matches "cat".
                str = "Nothing matches \"" + lowerCase + "\"";
            } else {
                str = this.filterChips.getCheckedChipId() == R.id.chipFilePhotos ? "No photos found." : "No videos found.";
            }
            textView.setText(str);
        }
    }

    public final void setLoading(boolean z) {
        this.loadingView.setVisibility(z ? 0 : 8);
        this.list.setVisibility(z ? 8 : 0);
        int i = 0;
        // Header height is 0 before layout, and then the bar is not extended. Otherwise the extra
        // is header height plus 2 dp: a 150 px header at density 3 adds 156.
        if (this.header.getHeight() > 0) {
            i = ((int) (activity.getResources().getDisplayMetrics().density * 2.0f)) + this.header.getHeight();
        }
        this.header.setVisibility(z ? 8 : 0);
        ViewGroup.LayoutParams layoutParams = this.bottomBar.getLayoutParams();
        // While loading, the bar also covers the space of the hidden header.
        layoutParams.height = z ? i + this.peekHeight : this.peekHeight;
        this.bottomBar.setLayoutParams(layoutParams);
        MaterialButton materialButton = this.addButton;
        int i2 = 0;
        // AUDIO mode always removes the button. While loading it is only invisible, so it keeps
        // its space.
        if (this.mode == PickMode.AUDIO) {
            i2 = 8;
        } else if (z) {
            i2 = 4;
        }
        materialButton.setVisibility(i2);
        if (z) {
            this.emptyState.setVisibility(8);
        }
    }

    public final void updateAddButton() {
        boolean z = !this.selectedItems.isEmpty();
        MaterialButton materialButton = this.addButton;
        materialButton.setEnabled(z);
        // Three selected shows "Add (3)". With none selected the button is disabled and reads
        // "Select items".
        materialButton.setText(this.selectedItems.isEmpty() ? "Select items" : "Add (" + this.selectedItems.size() + ")");
    }
}
