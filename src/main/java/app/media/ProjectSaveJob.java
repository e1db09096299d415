/*
 * Coroutine body that saves a project and, when saveFile is set, a thumbnail taken from one clip.
 * It catches any Exception, so a failed save is only logged and never reaches the caller. create
 * copies the captured context, project, flag and clip into a fresh instance bound to the new
 * continuation, and invoke runs that copy's body directly.
 */
package app.media;

import android.content.Context;
import android.util.Log;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Saves the project in the background and logs a failure.
public final class ProjectSaveJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context context;
   public final MediaTrack project;
   public final boolean saveFile;
   public final Clip track;

   public ProjectSaveJob(Context context, MediaTrack project, boolean saveFile, Clip track, Continuation continuation) {
      super(2, continuation);
      this.context = context;
      this.project = project;
      this.saveFile = saveFile;
      this.track = track;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ProjectSaveJob job = (ProjectSaveJob)this.create(scope, (Continuation) completion);
      Unit instance = Unit.INSTANCE;
      job.invokeSuspend(instance);
      return instance;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      boolean saveFile = this.saveFile;
      Clip track = this.track;
      return new ProjectSaveJob(this.context, project, saveFile, track, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      MediaTrack project = this.project;
      Context context = this.context;
      // Rethrows if the result passed in carries a failure, before any save starts.
      ResultKt.throwOnFailure(result);
      try {
         Intrinsics.checkNotNull(context);
         MediaHelper.saveProject(context, project);
         // The thumbnail is written only when saveProject returned normally, because an exception
         // jumps straight to the log.
         if (saveFile) {
            MediaHelper.saveThumbnail(context, project.id, track);
         }
      } catch (Exception ex) {
         Log.e("CapcutApp", "Project save failed", ex);
      }

      return Unit.INSTANCE;
   }
}
