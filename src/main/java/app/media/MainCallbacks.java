/*
 * Routes chip-group selection changes and activity-result callbacks back into MainActivity, with
 * which picking the behaviour of each instance. As a chip listener, 2 maps the resolution chips to
 * a Resolution; any other value switches the music sheet's tabs. As a result callback, most cases
 * receive picked Uris and hand them to the activity, 6 ignores the result and resumes loading, and
 * any unlisted value treats the result as a granted flag. The type each case casts to must match
 * the launcher it is registered with.
 */
package app.media;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainCallbacks implements ChipGroup.OnCheckedStateChangeListener, ActivityResultCallback {
    public final int which;
    public final MainActivity activity;

    public MainCallbacks(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, List<Integer> checkedIds) {
        MainActivity mainActivity = this.activity;
        switch (this.which) {
            case 2:
                int checkedChipId = mainActivity.resolutionGroup.getCheckedChipId();
                // Example: chipRes2160 gives P2160; no checked chip (-1) or any unlisted chip
                // falls back to P1080.
                mainActivity.resolution = checkedChipId == R.id.chipRes1440 ? Resolution.P1440
                        : checkedChipId == R.id.chipRes2160 ? Resolution.P2160
                        : checkedChipId == R.id.chipResOriginal ? Resolution.ORIGINAL : Resolution.P1080;
                mainActivity.onResolutionChanged();
                mainActivity.refreshExportInfo();
                return;
            default:
                // Only the first checked id is used; an empty list gives null, which reaches the
                // last branch and stores R.id.tabRecent.
                Integer checkedId = (Integer) CollectionsKt.firstOrNull(checkedIds);
                if (checkedId == null || checkedId.intValue() != R.id.tabDevice) {
                    if (checkedId == null || checkedId.intValue() != R.id.tabFiles) {
                        if (checkedId == null || checkedId.intValue() != R.id.tabLink) {
                            Integer firstChecked = (Integer) CollectionsKt.firstOrNull(checkedIds);
                            // Any other tab id, including tabRecent, is stored as is and shows
                            // page 0 with the music list.
                            mainActivity.selectedMusicTab = firstChecked != null ? firstChecked.intValue() : R.id.tabRecent;
                            mainActivity.selectMusicPage(0);
                            mainActivity.showMusicList();
                            return;
                        } else {
                            mainActivity.selectedMusicTab = R.id.tabLink;
                            LinkImportPanel linkImportPanel = mainActivity.linkImportPanel;
                            ChipGroup linkChips;
                            // The quality chips are set to audio only when the link panel and its
                            // chip group already exist.
                            if (!(linkImportPanel == null || (linkChips = linkImportPanel.qualityChips) == null)) {
                                linkChips.check(R.id.chipQAudio);
                            }
                            mainActivity.selectMusicPage(2);
                            Iterator it = mainActivity.linkTabListeners.iterator();
                            while (it.hasNext()) {
                                ((Function0) it.next()).invoke();
                            }
                            return;
                        }
                    } else {
                        ChipGroup musicTabs = mainActivity.musicTabs;
                        // The Files tab is not kept selected: the stored tab is rechecked, the
                        // sheet is dismissed and a system picker opens, filtered to audio MIME
                        // types.
                        musicTabs.check(mainActivity.selectedMusicTab);
                        BottomSheetDialog musicSheet = mainActivity.musicSheet;
                        musicSheet.dismiss();
                        if (mainActivity.useAltAudioPicker) {
                            mainActivity.altAudioPicker.launch(new String[]{"audio/*"});
                            return;
                        } else {
                            mainActivity.audioPicker.launch(new String[]{"audio/*"});
                            return;
                        }
                    }
                } else {
                    mainActivity.selectedMusicTab = R.id.tabDevice;
                    mainActivity.selectMusicPage(1);
                    mainActivity.loadDeviceAudio();
                    return;
                }
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        Uri uri;
        List pickedUris;
        MediaPickerSheet mediaPickerSheet;
        List mediaUris;
        List chosenUris;
        MainActivity mainActivity = this.activity;
        switch (this.which) {
            case 0:
                pickedUris = (List) result;
                // An empty selection does nothing.
                if (!pickedUris.isEmpty()) {
                    mainActivity.openPickedMedia(pickedUris);
                    return;
                }
                return;
            case 1:
                mediaUris = (List) result;
                // takeUriPermission runs on each Uri before any is added; with an empty list the
                // loop does nothing and nothing is added.
                Iterator it = mediaUris.iterator();
                while (it.hasNext()) {
                    mainActivity.takeUriPermission((Uri) it.next());
                }
                if (!mediaUris.isEmpty()) {
                    mainActivity.addMediaUris(mediaUris, false);
                    return;
                }
                return;
            case 3:
                uri = (Uri) result;
                // A null Uri is ignored; otherwise the single Uri goes to addMediaUris with true,
                // unlike cases 1 and 8, which pass false.
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    mainActivity.addMediaUris(CollectionsKt.listOf(uri), true);
                    return;
                }
                return;
            case 4:
                chosenUris = (List) result;
                if (!chosenUris.isEmpty()) {
                    mainActivity.handleChosenUris(chosenUris);
                    return;
                }
                return;
            case 5:
                uri = (Uri) result;
                if (uri != null) {
                    // A single Uri is wrapped in a one-item list like case 4's; neither case calls
                    // takeUriPermission.
                    mainActivity.handleChosenUris(CollectionsKt.listOf(uri));
                    return;
                }
                return;
            case 6:
                // The result value is not read here. A pending audio-permission request takes
                // priority and is cleared first, so a later result goes to the media picker
                // instead.
                if (mainActivity.pendingAudioPermission) {
                    mainActivity.pendingAudioPermission = false;
                    mainActivity.loadDeviceAudio();
                    return;
                }
                mediaPickerSheet = (MediaPickerSheet) mainActivity.mediaPickerLazy.getValue();
                if (mediaPickerSheet.hasMediaPermission()) {
                    mediaPickerSheet.loadMedia();
                    return;
                } else {
                    mediaPickerSheet.applyFilter();
                    return;
                }
            case 7:
                uri = (Uri) result;
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    List<Uri> uris = CollectionsKt.listOf(uri);
                    // Adding the overlay runs in a coroutine in the activity's lifecycle scope, so
                    // it is cancelled when that scope ends.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OverlayAddTask(mainActivity, uris, null));
                    return;
                }
                return;
            case 8:
                uri = (Uri) result;
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    mainActivity.addMediaUris(CollectionsKt.listOf(uri), false);
                    return;
                }
                return;
            default:
                // Any which not listed lands here, where the result must be a Boolean; a granted
                // result loads the track list in a lifecycle coroutine, and a denied one just
                // shows the music list.
                boolean granted = ((Boolean) result).booleanValue();
                if (granted) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackListCoroutine(mainActivity, null));
                    return;
                }
                mainActivity.showMusicList();
                return;
        }
    }
}
