// Stand-in: media3-ui PlayerControlView's private track-selection adapter, as far as the merged copy in
// app/media/ActionClickListener2 reads it (its kind, the settings list's sub-texts, the settings popup).
package controls;

import android.widget.PopupWindow;

public final class TrackSelectionAdapter {
    public int kind;
    public PlayerControls labelOwner;
    public PlayerControls menuOwner;

    public static final class PlayerControls {
        public SettingsAdapter settingsAdapter;
        public PopupWindow settingsWindow;
    }

    public static final class SettingsAdapter {
        public String[] subTexts;
    }
}
