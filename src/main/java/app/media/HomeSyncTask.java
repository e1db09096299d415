/*
 * Runs as a Kotlin coroutine body: invoke makes a fresh task through create and runs
 * invokeSuspend, which removes the project's two files by id and then reloads the home list.
 */
package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Deletes a project: its JSON and its thumbnail under files/projects; then the list reloads. The
 * videos and music it used are not touched.
 */
public final class HomeSyncTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeActivity activity;
    public final ProjectSummary project;

    public HomeSyncTask(HomeActivity homeActivity, ProjectSummary projectSummary, Continuation continuation) {
        super(2, continuation);
        this.activity = homeActivity;
        this.project = projectSummary;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((HomeSyncTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HomeSyncTask(this.activity, this.project, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        File dir = new File(this.activity.getFilesDir(), "projects");
        // File.delete returns false when a file is missing or cannot be removed; that result is
        // ignored, so a project without a thumbnail still deletes cleanly.
        new File(dir, this.project.id + ".json").delete();
        new File(dir, this.project.id + ".jpg").delete();
        // Runs even if either delete failed, so the list shows whatever is left on disk.
        this.activity.loadItems();
        return Unit.INSTANCE;
    }
}
