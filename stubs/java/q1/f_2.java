// Stand-in: media3-ui PlayerControlView's private track-selection adapter, as far as the merged copy in
// app/media/ActionClickListener2 reads it (its kind, the settings list's sub-texts, the settings popup).
package q1;

import android.widget.PopupWindow;

public final class f_2 {
    public int f;
    public Control g;
    public Control e;

    public static final class Control {
        public Settings p;
        public PopupWindow u;
    }

    public static final class Settings {
        public String[] e;
    }
}
