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

    public RenameProjectTask(HomeActivity homeActivity, ProjectSummary projectSummary, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = homeActivity;
        this.project = projectSummary;
        this.name = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RenameProjectTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Activity, project and name carry over, so every copy renames the same project to the same
     * name.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ProjectSummary projectSummary = this.project;
        String str = this.name;
        return new RenameProjectTask(this.activity, projectSummary, str, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The project is reloaded by id and only its name changes, so other saved fields stay as
        // they are; a null load skips saving.
        MediaTrack mediaTrack = MediaHelper.loadProject(applicationContext, this.project.id);
        if (mediaTrack != null) {
            mediaTrack.name = this.name;
            MediaHelper.saveProject(applicationContext, mediaTrack);
        }
        // The list shows the new name (and the new save time).
        this.activity.loadItems();
        return Unit.INSTANCE;
    }
}
