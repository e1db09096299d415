package app.media;

import com.renvatra.capcutapp.HomeActivity;

/**
 * Runs one dialog action by code: 0 launches ClearCacheTask, 3 DeleteProcessedTask, 4
 * DeleteDownloadsTask, and any other code starts loading.
 */
public final class DialogActions implements A2.a_2 {
    public final int action;
    public final HomePresenter presenter;

    public DialogActions(HomePresenter homePresenter, int action) {
        this.action = action;
        this.presenter = homePresenter;
    }

    @Override
    public final Object a() {
        switch (this.action) {
            case 0: {
                HomePresenter homePresenter = this.presenter;
                K2.x_2.i(androidx.lifecycle.J_2.e((HomeActivity) homePresenter.activity), null, new ClearCacheTask(homePresenter, null), 3);
                return o2.g_2.c;
            }
            case 1: {
                HomePresenter homePresenter = this.presenter;
                // Code 1 only asks; confirming runs code 4.
                HomePresenter.showDeleteDialog(homePresenter, "Delete downloaded videos?", "Projects that use these downloads will lose those clips. Copies saved in your Gallery are kept.", new DialogActions(homePresenter, 4));
                return o2.g_2.c;
            }
            case 2: {
                HomePresenter homePresenter = this.presenter;
                // Code 2 only asks; confirming runs code 3.
                HomePresenter.showDeleteDialog(homePresenter, "Delete AI vocal results?", "Projects that use separated vocals or music will lose those clips.", new DialogActions(homePresenter, 3));
                return o2.g_2.c;
            }
            case 3: {
                HomePresenter homePresenter = this.presenter;
                K2.x_2.i(androidx.lifecycle.J_2.e((HomeActivity) homePresenter.activity), null, new DeleteProcessedTask(homePresenter, null), 3);
                return o2.g_2.c;
            }
            case 4: {
                HomePresenter homePresenter = this.presenter;
                K2.x_2.i(androidx.lifecycle.J_2.e((HomeActivity) homePresenter.activity), null, new DeleteDownloadsTask(homePresenter, null), 3);
                return o2.g_2.c;
            }
            default:
                this.presenter.startLoading();
                return o2.g_2.c;
        }
    }
}
