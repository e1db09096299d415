/*
 * Applies one UI effect of the editor activity to a passed-in value: the play icon, a permission
 * request, a media picker launch, the link panel chip selection, or registering a new link panel.
 * The code given at construction decides which effect runs and what type the argument must be, and
 * each branch returns Unit. The last branch sets linkImportPanel, which the chip branch later
 * reads, so chip updates follow the most recently registered panel.
 */
package app.media;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MainUiUpdater implements Function1<Object, Object> {
    public final int action;
    public final MainActivity activity;

    public MainUiUpdater(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Toggle the play button icon.
                boolean playing = (Boolean) obj;
                activity.btnPlay.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
                return Unit.INSTANCE;
            }
            case 1: {
                String[] perms = (String[]) obj;
                // The array of permission names is handed to permissionLauncher as it is.
                activity.permissionLauncher.launch(perms);
                return Unit.INSTANCE;
            }
            case 2: {
                PickMode mode = (PickMode) obj;
                // Ordinals map ADD to the video/image picker with addTarget set to ADD, OVERLAY to
                // the overlay picker, and AUDIO to a picker accepting video or audio files.
                int ordinal = mode.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        activity.audioLauncher.launch(new String[]{"video/*", "audio/*"});
                    } else {
                        activity.overlayLauncher.launch(new String[]{"video/*", "image/*"});
                    }
                } else {
                    activity.addTarget = AddTarget.ADD;
                    activity.addMediaLauncher.launch(new String[]{"video/*", "image/*"});
                }
                return Unit.INSTANCE;
            }
            case 3: {
                PickMode mode = (PickMode) obj;
                // Listeners run even when there is no panel or chip group. Only AUDIO selects the
                // link panel's audio chip (chipQAudio), and ADD and OVERLAY select the video chip.
                for (Function0 listener : activity.pickModeListeners) {
                    listener.invoke();
                }
                LinkImportPanel linkImportPanel = activity.linkImportPanel;
                if (linkImportPanel != null) {
                    ChipGroup chipGroup = linkImportPanel.qualityChips;
                    if (chipGroup != null) {
                        chipGroup.check(mode == PickMode.AUDIO ? R.id.chipQAudio : R.id.chip_video);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                View panelView = (View) obj;
                // Codes other than 0 to 3 treat the argument as the panel's root view. Each call
                // adds another panel to linkImportPanels rather than replacing the earlier ones.
                LinkImportPanel panel = new LinkImportPanel(activity, panelView, false);
                activity.linkImportPanels.add(panel);
                activity.linkImportPanel = panel;
                return Unit.INSTANCE;
            }
        }
    }
}
