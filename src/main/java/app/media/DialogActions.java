/*
 * A Function0 callback that performs one storage action chosen by its code. Codes 1 and 2 only
 * open a confirmation dialog whose confirm action is another DialogActions with code 4 or 3. The
 * downloads and AI vocal results are therefore deleted only after that second step.
 */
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
    public final StoragePanel panel;

    public DialogActions(StoragePanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final Unit invoke() {
        switch (this.action) {
            case 0: {
                StoragePanel panel = this.panel;
                // Launched on the activity's lifecycleScope, so the reload is cancelled if the
                // activity is destroyed; EmptyCoroutineContext adds nothing to that scope's
                // context.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(panel.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ReloadCacheCoroutineKt.reloadCacheCoroutine(panel, continuation));
                return Unit.INSTANCE;
            }
            case 1: {
                StoragePanel panel = this.panel;
                // Confirming runs code 4, which clears the link downloads.
                StoragePanel.showDeleteDialog(panel, "Delete downloaded videos?", "Projects that use these downloads will lose those clips. Copies saved in your Gallery are kept.", new DialogActions(panel, 4));
                return Unit.INSTANCE;
            }
            case 2: {
                StoragePanel panel = this.panel;
                // Confirming runs code 3, which deletes the AI vocal results.
                StoragePanel.showDeleteDialog(panel, "Delete AI vocal results?", "Projects that use separated vocals or music will lose those clips.", new DialogActions(panel, 3));
                return Unit.INSTANCE;
            }
            case 3: {
                StoragePanel panel = this.panel;
                ReloadCacheCoroutineKt.clearThenReload(panel, new ProcessedFilesDeleter(panel, null));
                return Unit.INSTANCE;
            }
            case 4: {
                StoragePanel panel = this.panel;
                ReloadCacheCoroutineKt.clearThenReload(panel, new DownloadsClearer(panel, null));
                return Unit.INSTANCE;
            }
            default:
                // Any code outside 0 to 4 reaches this branch.
                this.panel.startLoading();
                return Unit.INSTANCE;
        }
    }
}
