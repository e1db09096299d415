// Stand-in: the private listener fields of material's Chip (t: the group's internal listener, s: the
// user's OnCheckedChangeListener), read by app/media/ToggleCheckListener's default kind. Never reached.
package Q1;

import android.widget.CompoundButton;

public abstract class ChipState {
    public g_2 t;
    public CompoundButton.OnCheckedChangeListener s;
}
