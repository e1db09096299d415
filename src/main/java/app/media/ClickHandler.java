/*
 * One listener class serves several buttons. The action code given at construction picks the
 * behavior, and target and extra are cast to that action's own types: a dialog, the home or main
 * activity, a button, an effect name or a music entry.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.SiteLoginActivity;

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
                // Action 0 calls K2.x_2.a on target and then dismisses the dialog in extra.
                K2.x_2.a((K2.k0_2) target);
                ((h.g_2) extra).dismiss();
                break;
            case 1: {
                // The button is disabled before ActivationCheckCoroutine is launched, so repeated
                // taps do not launch more checks; the same view is handed to it.
                view.setEnabled(false);
                HomeActivity homeActivity = (HomeActivity) target;
                K2.x_2.i(androidx.lifecycle.J_2.e(homeActivity), null, new ActivationCheckCoroutine(homeActivity, view, (h.g_2) extra, null), 3);
                break;
            }
            case 2: {
                int marker = MainActivity.initMarker;
                MainActivity mainActivity = (MainActivity) target;
                // Action 2: extra is the effect name passed to SoundEffectLoader.
                K2.x_2.i(androidx.lifecycle.J_2.e(mainActivity), null, new SoundEffectLoader(mainActivity, (String) extra, null), 3);
                break;
            }
            case 3: {
                int marker = MainActivity.initMarker;
                MainActivity mainActivity = (MainActivity) target;
                // Action 3 asks for confirmation; only "Stop all" runs ActionClickListener with
                // action 2 on the object in extra, while "Keep going" has no listener.
                M1.b_2 dialogBuilder = new M1.b_2(mainActivity).d("Stop all tasks?");
                dialogBuilder.b("Keep going", null);
                dialogBuilder.c("Stop all", new ActionClickListener((F1.o_2) extra, mainActivity, 2));
                dialogBuilder.a();
                break;
            }
            case 4: {
                int defaultIndex = SiteLoginActivity.DEFAULT_INDEX;
                // Action 4 offers sign-out when an Instagram session cookie exists; otherwise it
                // opens SiteLoginActivity with site set to instagram.
                boolean zHasSessionCookie = MediaUtils.hasSessionCookie("instagram");
                Context context = (MainActivity) target;
                if (zHasSessionCookie) {
                    M1.b_2 dialogBuilder = new M1.b_2(context).d("Sign out of Instagram?");
                    dialogBuilder.a.f = "Instagram downloads may then be limited again.";
                    dialogBuilder.b("Cancel", null);
                    // extra is the button handed to ClearCookiesClickListener with variant 0.
                    dialogBuilder.c("Sign out", new ClearCookiesClickListener((MaterialButton) extra, 0));
                    dialogBuilder.a();
                } else {
                    B2.h_2.e(context, "ctx");
                    context.startActivity(new Intent(context, SiteLoginActivity.class).putExtra("site", "instagram"));
                }
                break;
            }
            default: {
                // Every action code above 4 lands here and adds the clicked MusicEntry's source at
                // musicPosition.
                MainActivity mainActivity = (MainActivity) target;
                h.E_2 musicSheet = mainActivity.musicSheet;
                // The sheet must exist before this click; if not, B2.h_2.g is called with its name
                // and null is thrown.
                if (musicSheet == null) {
                    B2.h_2.g("musicSheet");
                    throw null;
                }
                musicSheet.dismiss();
                mainActivity.addMusicTracks(g2.e.G(((MusicEntry) extra).source), mainActivity.musicPosition);
                break;
            }
        }
    }
}
