/*
 * One listener class serves several buttons. The action code given at construction picks the
 * behavior, and target and extra are cast to that action's own types: a dialog, the home or main
 * activity, a button, an effect name or a music entry.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.SiteLoginActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object extra;

    public ClickHandler(Object target, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        Object extra = this.extra;
        Object target = this.target;
        switch (this.action) {
            case 0:
                // Action 0 cancels the job in target and then dismisses the dialog in extra.
                ((Job) target).cancel(null);
                ((AlertDialog) extra).dismiss();
                break;
            case 1: {
                // The button is disabled before ActivationCheckCoroutine is launched, so repeated
                // taps do not launch more checks; the same view is handed to it.
                view.setEnabled(false);
                HomeActivity homeActivity = (HomeActivity) target;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivationCheckCoroutine(homeActivity, view, (AlertDialog) extra, null));
                break;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) target;
                // Action 2: extra is the effect name passed to SoundEffectLoader.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SoundEffectLoader(mainActivity, (String) extra, null));
                break;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) target;
                // Action 3 asks for confirmation; only "Stop all" runs ActionClickListener with
                // action 2 on the object in extra, while "Keep going" has no listener.
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity).setTitle("Stop all tasks?");
                dialogBuilder.setNegativeButton("Keep going", null);
                dialogBuilder.setPositiveButton("Stop all", new ActionClickListener((BottomSheetDialog) extra, mainActivity, 2));
                dialogBuilder.show();
                break;
            }
            case 4: {
                // Action 4 offers sign-out when an Instagram session cookie exists; otherwise it
                // opens SiteLoginActivity with site set to instagram.
                boolean hasSessionCookie = MediaHelper.hasSessionCookie("instagram");
                Context context = (MainActivity) target;
                if (hasSessionCookie) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context).setTitle("Sign out of Instagram?");
                    dialogBuilder.setMessage("Instagram downloads may then be limited again.");
                    dialogBuilder.setNegativeButton("Cancel", null);
                    // extra is the button handed to ClearCookiesClickListener with variant 0.
                    dialogBuilder.setPositiveButton("Sign out", new ClearCookiesClickListener((MaterialButton) extra, 0));
                    dialogBuilder.show();
                } else {
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    context.startActivity(new Intent(context, SiteLoginActivity.class).putExtra("site", "instagram"));
                }
                break;
            }
            default: {
                // Every action code above 4 lands here and adds the sound of the clicked video (a
                // PickedFile row of the "audio from a video" list) at musicPosition.
                MainActivity mainActivity = (MainActivity) target;
                BottomSheetDialog musicSheet = mainActivity.musicSheet;
                // The sheet must exist before this click; if not, throwUninitializedPropertyAccessException is called with its name
                // and null is thrown.
                if (musicSheet == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("musicSheet");
                    throw null;
                }
                musicSheet.dismiss();
                mainActivity.addMusicTracks(java.util.Collections.singletonList(((PickedFile) extra).uri), mainActivity.musicPosition);
                break;
            }
        }
    }
}
