package app.media;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.renvatra.capcutapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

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
            // While suppressListeners is set the new value is not stored, but the option views are
            // still updated.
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
            // The volume slider is disabled whenever the box is checked, even during suppressed
            // updates.
            origVolume.setEnabled(!isChecked);
            // An undo entry is pushed only for a real change, so re-applying the current value
            // adds none.
            if (!activity1.suppressListeners && isChecked != activity1.originalMuted) {
               activity1.pushUndo(activity1.takeSnapshot());
               activity1.originalMuted = isChecked;
               activity1.showToast(isChecked ? "Original sound muted" : "Original sound on");
            }
            activity1.applyOriginalVolume();
            activity1.refreshUi();
            return;
         default:
            Q1.ChipState chip = (Q1.ChipState) this.target;
            Q1.g_2 checkedListener = chip.t;
            if (checkedListener != null) {
               Q1.a_2 group = (Q1.a_2) (((A.a_2) checkedListener).l);
               // The group is told first; group.d() runs only when its call returns true.
               if (isChecked ? group.a(chip) : group.e(chip, group.e)) {
                  group.d();
               }
            }
            // The chip's own listener always runs after the group has been updated.
            CompoundButton.OnCheckedChangeListener userListener = chip.s;
            if (userListener != null) {
               userListener.onCheckedChanged(buttonView, isChecked);
            }
      }
   }
}
