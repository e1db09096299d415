/*
 * Runs as a Kotlin coroutine body: invoke builds a fresh task through create and runs
 * invokeSuspend with Unit as the resumed value. invokeSuspend loads the saved project, writes a
 * new project record built from it, copies the thumbnail file if one exists, and asks the home
 * screen to reload its list, whether or not the load worked.
 */
package app.media;

import android.content.Context;
import android.widget.Toast;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import java.util.UUID;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;

/**
 * Duplicates a project: a copy of its JSON under a new id and name "<name> (copy)", and a copy of
 * its thumbnail; then the list reloads.
 */
public final class HomeRefreshTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeActivity activity;
    public final ProjectSummary project;

    public HomeRefreshTask(HomeActivity homeActivity, ProjectSummary projectSummary, Continuation continuation) {
        super(2, continuation);
        this.activity = homeActivity;
        this.project = projectSummary;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call gets its own task instance from create, so this one's fields are never reused
        // across runs.
        return ((HomeRefreshTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HomeRefreshTask(this.activity, this.project, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context context = this.activity.getApplicationContext();
        // A null result means the project could not be loaded; the else branch then only shows a
        // toast.
        MediaTrack source = MediaHelper.loadProject(context, this.project.id);
        if (source != null) {
            long now = System.currentTimeMillis();
            String newId = UUID.randomUUID().toString();
            // The new id is a random UUID, and both timestamps get the same current time, so the
            // copy counts as created and edited just now.
            MediaTrack copy = new MediaTrack(newId, source.name + " (copy)", now, now, source.aspectRatio,
                    source.originalVolume, source.originalMuted, source.clips, source.layers);
            MediaHelper.saveProject(context, copy);
            File dir = new File(context.getFilesDir(), "projects");
            File thumb = new File(dir, this.project.id + ".jpg");
            if (thumb.exists()) {
                // Passing true overwrites any file already named after the new id; with no source
                // thumbnail the copy simply has none.
                FilesKt.copyTo(thumb, new File(dir, newId + ".jpg"), true, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
        } else {
            Toast.makeText(this.activity, "Could not duplicate the project", Toast.LENGTH_SHORT).show();
        }
        // Reached on both the success and failure paths, so the list is rebuilt either way.
        this.activity.loadItems();
        return Unit.INSTANCE;
    }
}
