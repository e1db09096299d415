/*
 * Forwards each checked change in a RadioGroup to MainActivity.onRadioChanged, passing the
 * activity, group and label given at construction. Mode selects a switch branch, and both branches
 * make the same call.
 */
package app.media;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvatra.capcutapp.MainActivity;

public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final MainActivity activity;
    public final RadioGroup group;
    public final TextView label;

    public RadioChangeListener(MainActivity activity, RadioGroup radioGroup, TextView label, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.group = radioGroup;
        this.label = label;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                MainActivity.onRadioChanged(this.activity, this.group, this.label);
                break;
            default:
                MainActivity.onRadioChanged(this.activity, this.group, this.label);
                break;
        }
    }
}
