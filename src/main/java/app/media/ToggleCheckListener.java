/*
 * Check-change handling chosen by kind. Kind 0 sets an option flag on MainActivity. Kind 1 mutes
 * or unmutes the original video sound, recording undo. Any other kind passes a chip's change to
 * its group and then to a user listener. For kinds 0 and 1, the activity's suppressListeners flag
 * lets code-driven check changes refresh the views without changing state.
 */
package app.media;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.google.android.material.internal.MaterialCheckable;
import com.renvatra.capcutapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import checkable.CheckableGroup;
import checkable.ChipState;
import checkable.GroupListener;

// Check-change handlers selected by kind.
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
   public final int kind;
   public final KeyEvent.Callback target;

   public ToggleCheckListener(KeyEvent.Callback target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The target is cast to MainActivity for kinds 0 and 1, and to Chip's listener state otherwise (that
    * branch is material Chip code merged in; it is never reached).
    */
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      switch (this.kind) {
         case 0:
            MainActivity activity = (MainActivity) this.target;
            // While suppressListeners is set the flag is left unchanged, but updateOptionViews
            // still runs so the views follow the check state.
            if (!activity.suppressListeners) {
               activity.optionEnabled = isChecked;
               activity.refreshUi();
            }
            activity.updateOptionViews();
            return;
         case 1:
            MainActivity activity1 = (MainActivity) this.target;
            Slider origVolume = activity1.origVolume;
            if (origVolume == null) {
               Intrinsics.throwUninitializedPropertyAccessException("origVolume");
               throw null;
            }
            // The original-volume slider is disabled while muted; this runs even under
            // suppressListeners, so the slider always follows the switch.
            origVolume.setEnabled(!isChecked);
            // Undo is recorded only for a real change: a repeated event with the same value, or
            // one raised while suppressed, leaves both originalMuted and the undo stack as they
            // were.
            if (!activity1.suppressListeners && isChecked != activity1.originalMuted) {
               activity1.pushUndo(activity1.takeSnapshot());
               activity1.originalMuted = isChecked;
               activity1.showToast(isChecked ? "Original sound muted" : "Original sound on");
            }
            // The volume is reapplied on every call, so playback matches originalMuted even when
            // nothing was recorded.
            activity1.applyOriginalVolume();
            activity1.refreshUi();
            return;
         default:
            ChipState chip = (ChipState) this.target;
            MaterialCheckable.OnCheckedChangeListener checkedListener = chip.groupListener;
            if (checkedListener != null) {
               CheckableGroup group = (CheckableGroup) (((GroupListener) checkedListener).group);
               // The group is told first; group.onCheckedStateChanged() runs only when its call returns true.
               if (isChecked ? group.checkInternal(chip) : group.uncheckInternal(chip, group.selectionRequired)) {
                  group.onCheckedStateChanged();
               }
            }
            // The user's listener runs after the group update, so it sees the group's new state.
            CompoundButton.OnCheckedChangeListener userListener = chip.userListener;
            if (userListener != null) {
               userListener.onCheckedChanged(buttonView, isChecked);
            }
      }
   }
}
