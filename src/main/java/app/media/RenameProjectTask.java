/*
 * Renames a saved project. invokeSuspend loads the stored project through MediaHelper by the
 * summary's id, sets the new name and writes the project back, then has the activity reload its
 * list. If loading returns null, nothing is written, but the list is still reloaded.
 */
package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class RenameProjectTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeActivity activity;
    public final ProjectSummary project;
    public final String name;

    public RenameProjectTask(HomeActivity activity, ProjectSummary project, String name, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.project = project;
        this.name = name;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RenameProjectTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each copy keeps the same activity, project and name; only the continuation is new.
        ProjectSummary project = this.project;
        String name = this.name;
        return new RenameProjectTask(this.activity, project, name, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The rename is applied to the stored project; the summary is used only for its id.
        MediaTrack savedProject = MediaHelper.loadProject(applicationContext, this.project.id);
        if (savedProject != null) {
            savedProject.name = this.name;
            MediaHelper.saveProject(applicationContext, savedProject);
        }
        // The list shows the new name (and the new save time).
        this.activity.loadItems();
        return Unit.INSTANCE;
    }
}
