package app.media;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.util.ArrayList;

/**
 * action picks the update: 0 sets the play icon, 1 requests permissions, 2 opens a picker, 3 syncs
 * the pick mode, and any other value creates a link import panel.
 */
public final class MainUiUpdater implements A2.l_2 {
    public final int action;
    public final MainActivity activity;

    public MainUiUpdater(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object c(Object obj) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Toggle the play button icon.
                boolean playing = (Boolean) obj;
                activity.btnPlay.setImageResource(playing ? 2131230987 : 2131230988);
                return o2.g_2.c;
            }
            case 1: {
                String[] perms = (String[]) obj;
                activity.permissionLauncher.k0(perms);
                return o2.g_2.c;
            }
            case 2: {
                PickMode mode = (PickMode) obj;
                int ordinal = mode.ordinal();
                // This switches on the ordinal, so reordering PickMode changes which picker opens.
                // A fourth constant reaches the throw.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new K2.o_2();
                        }
                        activity.audioLauncher.k0(new String[]{"video/*", "audio/*"});
                    } else {
                        activity.overlayLauncher.k0(new String[]{"video/*", "image/*"});
                    }
                } else {
                    // addTarget is set before the picker opens, so it is in place when the result
                    // arrives.
                    activity.addTarget = AddTarget.ADD;
                    activity.addMediaLauncher.k0(new String[]{"video/*", "image/*"});
                }
                return o2.g_2.c;
            }
            case 3: {
                PickMode mode2 = (PickMode) obj;
                // Listeners run even when there is no panel or chip group. Only AUDIO selects the
                // audio chip, and ADD and OVERLAY select the video chip.
                for (A2.a_2 listener : (ArrayList<A2.a_2>) activity.pickModeListeners) {
                    listener.a();
                }
                LinkImportPanel linkImportPanel = activity.linkImportPanel;
                if (linkImportPanel != null) {
                    ChipGroup chipGroup = linkImportPanel.chipGroup;
                    if (chipGroup != null) {
                        chipGroup.a(mode2 == PickMode.AUDIO ? R.id.chip_audio : R.id.chip_video);
                    }
                }
                return o2.g_2.c;
            }
            default: {
                View v = (View) obj;
                // Earlier panels stay in linkImportPanels, and only the newest one becomes
                // linkImportPanel.
                LinkImportPanel panel = new LinkImportPanel(activity, v, false);
                activity.linkImportPanels.add(panel);
                activity.linkImportPanel = panel;
                return o2.g_2.c;
            }
        }
    }
}
