package app.media;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs one dialog action by code: 0 clears the temporary files (reloadCacheCoroutine), 3 the AI vocal
 * results (ProcessedFilesDeleter), 4 the link downloads (DownloadsClearer), each on IO and then
 * reloading the panel; any other code starts loading.
 */
public final class DialogActions implements Function0<Unit> {
    public final int action;
    public final StoragePanel presenter;

    public DialogActions(StoragePanel homePresenter, int action) {
        this.action = action;
        this.presenter = homePresenter;
    }

    @Override
    public final Unit invoke() {
        switch (this.action) {
            case 0: {
                StoragePanel homePresenter = this.presenter;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homePresenter.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ReloadCacheCoroutineKt.reloadCacheCoroutine(homePresenter, continuation));
                return Unit.INSTANCE;
            }
            case 1: {
                StoragePanel homePresenter = this.presenter;
                // Code 1 only asks; confirming runs code 4.
                StoragePanel.showDeleteDialog(homePresenter, "Delete downloaded videos?", "Projects that use these downloads will lose those clips. Copies saved in your Gallery are kept.", new DialogActions(homePresenter, 4));
                return Unit.INSTANCE;
            }
            case 2: {
                StoragePanel homePresenter = this.presenter;
                // Code 2 only asks; confirming runs code 3.
                StoragePanel.showDeleteDialog(homePresenter, "Delete AI vocal results?", "Projects that use separated vocals or music will lose those clips.", new DialogActions(homePresenter, 3));
                return Unit.INSTANCE;
            }
            case 3: {
                StoragePanel homePresenter = this.presenter;
                ReloadCacheCoroutineKt.clearThenReload(homePresenter, new ProcessedFilesDeleter(homePresenter, null));
                return Unit.INSTANCE;
            }
            case 4: {
                StoragePanel homePresenter = this.presenter;
                ReloadCacheCoroutineKt.clearThenReload(homePresenter, new DownloadsClearer(homePresenter, null));
                return Unit.INSTANCE;
            }
            default:
                this.presenter.startLoading();
                return Unit.INSTANCE;
        }
    }
}
