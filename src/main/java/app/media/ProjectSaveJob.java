package app.media;

import android.content.Context;
import android.util.Log;

// Saves the project in the background and logs a failure.
public final class ProjectSaveJob extends t2.h_2 implements A2.p_2 {
   public final Context context;
   public final MediaTrack project;
   public final boolean saveFile;
   public final Clip track;

   public ProjectSaveJob(Context context, MediaTrack project, boolean saveFile, Clip track, r2.d_2 continuation) {
      super(continuation);
      this.context = context;
      this.project = project;
      this.saveFile = saveFile;
      this.track = track;
   }

   @Override
   public final Object d(Object obj, Object obj2) {
      // Builds a fresh copy bound to the given completion and runs its body at once.
      ProjectSaveJob create = (ProjectSaveJob)this.k((K2.u_2)obj, (r2.d_2)obj2);
      o2.g_2 instance = o2.g_2.c;
      create.m(instance);
      return instance;
   }

   @Override
   public final r2.d_2 k(Object value, r2.d_2 completion) {
      boolean saveFile = this.saveFile;
      Clip track = this.track;
      return new ProjectSaveJob(this.context, project, saveFile, track, completion);
   }

   @Override
   public final Object m(Object result) {
      MediaTrack project = this.project;
      Context context = this.context;
      g2.e.V(result);
      // Any Exception is logged and swallowed, so a failed save never reaches the caller.
      try {
         B2.h_2.b(context);
         MediaHelper.saveProject(context, project);
         // The thumbnail is written only when saveFile is set, and only after the project itself
         // was saved; if that save throws, the thumbnail is skipped.
         if (saveFile) {
            MediaHelper.saveThumbnail(context, project.id, track);
         }
      } catch (Exception ex) {
         Log.e("CapcutApp", "Project save failed", ex);
      }

      return o2.g_2.c;
   }
}
