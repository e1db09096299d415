/*
 * Replaces the click handling of all three buttons of an AlertDialog once it is shown, since its
 * buttons exist only then. Each button gets its own View.OnClickListener, so the dialog's built-in
 * click handling, which dismisses it, no longer runs. Neutral and positive taps go to
 * HomeClickListener with modes 5 and 4, negative taps to ClickHandler along with the dialog.
 */
package app.media;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renvatra.capcutapp.HomeActivity;

/** Wires the dialog's buttons once it is shown. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final HomeActivity activity;

    public DialogShowListener(AlertDialog dialog, HomeActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // -3: neutral button
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new HomeClickListener(
                        this.activity, 5
                ));

        // -1: positive button
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new HomeClickListener(
                        this.activity, 4
                ));

        // -2: negative button
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new ClickHandler(
                        this.activity, this.dialog, 1
                ));
    }
}
