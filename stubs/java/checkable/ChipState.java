// Stand-in: the private listener fields of material's Chip (the group's internal listener and the
// user's OnCheckedChangeListener), read by app/media/ToggleCheckListener's default kind. Never reached.
package checkable;

import android.widget.CompoundButton;

import com.google.android.material.internal.MaterialCheckable;

public abstract class ChipState {
    public MaterialCheckable.OnCheckedChangeListener groupListener;
    public CompoundButton.OnCheckedChangeListener userListener;
}
