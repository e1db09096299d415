/*
 * Runs a deferred action on the home screen: code 0 refreshes the licence, and any other code
 * schedules a delayed list task guarded by the activity's refreshQueued flag.
 */
package app.media;

import android.view.View;

import com.renvatra.capcutapp.HomeActivity;

import app.dispatch.DispatchRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeAction implements Function0<Unit> {
    public final int action;
    public final HomeActivity activity;

    public HomeAction(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        switch (this.action) {
            case 0:
                this.activity.updateLicence();
                return Unit.INSTANCE;
            default:
                HomeActivity homeActivity = this.activity;
                // Post the delayed list task only once.
                if (!homeActivity.refreshQueued) {
                    // The flag is set before posting, so repeated calls while it stays true post
                    // nothing. The task runs on the main thread 400 ms later through the list
                    // view.
                    homeActivity.refreshQueued = true;
                    View view = homeActivity.list;
                    view.postDelayed(new DispatchRunnable(homeActivity, 13), 400L);
                }
                return Unit.INSTANCE;
        }
    }
}
