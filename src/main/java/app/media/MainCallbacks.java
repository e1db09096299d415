package app.media;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * One class serves several callbacks, selected by which. Each registration must pass the value
 * matching the branch it expects.
 */
public final class MainCallbacks implements ChipGroup.OnCheckedStateChangeListener, ActivityResultCallback {
    public final int which;
    public final MainActivity activity;

    public MainCallbacks(MainActivity mainActivity, int i) {
        this.which = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, List<Integer> arrayList) {
        MainActivity mainActivity = this.activity;
        switch (this.which) {
            case 2:
                // Any checked id other than the three listed, including no selection, falls back
                // to P1080.
                int checkedChipId = mainActivity.resolutionGroup.getCheckedChipId();
                mainActivity.resolution = checkedChipId == 2131362305 ? Resolution.P1440
                        : checkedChipId == 2131362306 ? Resolution.P2160
                        : checkedChipId == 2131362307 ? Resolution.ORIGINAL : Resolution.P1080;
                // The export info is refreshed only after the resolution is stored and the change
                // has been handled.
                mainActivity.onResolutionChanged();
                mainActivity.refreshExportInfo();
                return;
            default:
                // Only the first selected chip matters. An empty selection goes to the fallback
                // branch below.
                Integer num = (Integer) CollectionsKt.firstOrNull(arrayList);
                if (num == null || num.intValue() != 2131362396) {
                    if (num == null || num.intValue() != 2131362399) {
                        if (num == null || num.intValue() != 2131362400) {
                            Integer num2 = (Integer) CollectionsKt.firstOrNull(arrayList);
                            // Any unmatched or empty selection is stored, using the default tab id
                            // when nothing is selected, and page 0 is shown.
                            mainActivity.selectedMusicTab = num2 != null ? num2.intValue() : 2131362393;
                            mainActivity.selectMusicPage(0);
                            mainActivity.showMusicList();
                            return;
                        } else {
                            mainActivity.selectedMusicTab = 2131362400;
                            LinkImportPanel linkImportPanel = mainActivity.linkImportPanel;
                            ChipGroup chipGroup2;
                            // The link panel may not exist yet. In that case, only the page switch
                            // and the listeners run.
                            if (!(linkImportPanel == null || (chipGroup2 = linkImportPanel.chipGroup) == null)) {
                                chipGroup2.check(2131362302);
                            }
                            mainActivity.selectMusicPage(2);
                            Iterator it = mainActivity.linkTabListeners.iterator();
                            while (it.hasNext()) {
                                ((Function0) it.next()).invoke();
                            }
                            return;
                        }
                    } else {
                        ChipGroup chipGroup4 = mainActivity.musicTabs;
                        // The previously stored tab is re-checked, and selectedMusicTab is left
                        // unchanged. This means picking a file does not leave this chip selected.
                        chipGroup4.check(mainActivity.selectedMusicTab);
                        BottomSheetDialog soundEffectSheet = mainActivity.musicSheet;
                        soundEffectSheet.dismiss();
                        // Both pickers get the same audio MIME filter. Only the launcher differs.
                        if (mainActivity.useAltAudioPicker) {
                            mainActivity.altAudioPicker.launch(new String[]{"audio/*"});
                            return;
                        } else {
                            mainActivity.audioPicker.launch(new String[]{"audio/*"});
                            return;
                        }
                    }
                } else {
                    mainActivity.selectedMusicTab = 2131362396;
                    mainActivity.selectMusicPage(1);
                    mainActivity.loadDeviceAudio();
                    return;
                }
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        Uri uri;
        List list;
        MediaPickerSheet mediaPickerSheet;
        List list2;
        List list3;
        MainActivity mainActivity = this.activity;
        switch (this.which) {
            // List results: an empty list, such as a cancelled pick, is ignored.
            case 0:
                list = (List) obj;
                if (!list.isEmpty()) {
                    mainActivity.openPickedMedia(list);
                    return;
                }
                return;
            case 1:
                list2 = (List) obj;
                // Permission is taken for every URI before any of them reaches addMediaUris.
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    mainActivity.takeUriPermission((Uri) it.next());
                }
                if (!list2.isEmpty()) {
                    mainActivity.addMediaUris(list2, false);
                    return;
                }
                return;
            // Single-URI results: null means nothing was chosen, and nothing happens. Cases 3 and
            // 8 differ only in the flag passed to addMediaUris.
            case 3:
                uri = (Uri) obj;
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    mainActivity.addMediaUris(CollectionsKt.listOf(uri), true);
                    return;
                }
                return;
            case 4:
                list3 = (List) obj;
                if (!list3.isEmpty()) {
                    mainActivity.handleChosenUris(list3);
                    return;
                }
                return;
            case 5:
                uri = (Uri) obj;
                if (uri != null) {
                    mainActivity.handleChosenUris(CollectionsKt.listOf(uri));
                    return;
                }
                return;
            // The result value is ignored here. A pending audio request is consumed once and takes
            // priority over the media picker.
            case 6:
                if (mainActivity.pendingAudioPermission) {
                    mainActivity.pendingAudioPermission = false;
                    mainActivity.loadDeviceAudio();
                    return;
                }
                mediaPickerSheet = (MediaPickerSheet) mainActivity.mediaPickerLazy.getValue();
                // Without media permission, the sheet only reapplies its filter instead of
                // loading.
                if (mediaPickerSheet.hasMediaPermission()) {
                    mediaPickerSheet.loadMedia();
                    return;
                } else {
                    mediaPickerSheet.applyFilter();
                    return;
                }
            case 7:
                uri = (Uri) obj;
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    List<Uri> pathUri = CollectionsKt.listOf(uri);
                    // Runs in the activity's lifecycle scope, so the task is cancelled when the
                    // activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OverlayAddTask(mainActivity, pathUri, null));
                    return;
                }
                return;
            case 8:
                uri = (Uri) obj;
                if (uri != null) {
                    mainActivity.takeUriPermission(uri);
                    mainActivity.addMediaUris(CollectionsKt.listOf(uri), false);
                    return;
                }
                return;
            default:
                // Every other which, including 2, must deliver a Boolean. Any other type throws
                // ClassCastException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                if (booleanValue) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TrackListCoroutine(mainActivity, null));
                    return;
                }
                mainActivity.showMusicList();
                return;
        }
    }
}
