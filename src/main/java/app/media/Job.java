/*
 * Immutable record of one background audio job tied to a project clip, holding its source, engine,
 * progress and outcome. Updates go through copy, which builds a new Job. The copy always carries
 * over the identity fields: ids, source, name and keepVocals. The other fields come from the
 * arguments unless their mask bit is set. equals and hashCode cover every field, so two snapshots
 * differ whenever any progress value changes, and isActive treats a job as running until it is
 * marked done or failed.
 */
package app.media;

import android.net.Uri;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class Job {
   public final long jobId;
   public final String projectId;
   public final long clipId;
   public final Uri sourceUri;
   public final String name;
   public final boolean keepVocals;
   public final NetworkState engine;
   public final String status;
   public final float progress;
   /**
    * etaSec, error, result and note may be null. The constructor checks only projectId, sourceUri,
    * name, engine and status.
    */
   public final Integer etaSec;
   public final boolean done;
   public final boolean failed;
   public final String error;
   public final File result;
   public final boolean applied;
   public final String note;

   public Job(long jobId, String projectId, long clipId, Uri sourceUri, String name, boolean keepVocals, NetworkState engine, String status, float progress, Integer etaSec, boolean done, boolean failed, String error, File result, boolean applied, String note) {
      Intrinsics.checkNotNullParameter(projectId, "projectId");
      Intrinsics.checkNotNullParameter(sourceUri, "sourceUri");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(engine, "engine");
      Intrinsics.checkNotNullParameter(status, "status");
      this.jobId = jobId;
      this.projectId = projectId;
      this.clipId = clipId;
      this.sourceUri = sourceUri;
      this.name = name;
      this.keepVocals = keepVocals;
      this.engine = engine;
      this.status = status;
      this.progress = progress;
      this.etaSec = etaSec;
      this.done = done;
      this.failed = failed;
      this.error = error;
      this.result = result;
      this.applied = applied;
      this.note = note;
   }

   // Each set bit in mask keeps the original job's value instead of the given one.
   public static Job copy(Job job, NetworkState engine, String status, float progress, Integer etaSec, boolean done, boolean failed, String error, File result, boolean applied, String note, int mask) {
      // The first six fields are never replaced, so a copy always keeps the same jobId, project,
      // clip, source, name and keepVocals.
      long jobId = job.jobId;
      String projectId = job.projectId;
      long clipId = job.clipId;
      Uri sourceUri = job.sourceUri;
      String name = job.name;
      boolean keepVocals = job.keepVocals;

      NetworkState newEngine = engine;
      // Mask bits start at 64 for engine and double for each later field, up to 32768 for note, in
      // field order. For example, a mask of 384 (128 plus 256) keeps the old status and progress
      // and takes every other argument as given.
      if ((mask & 64) != 0) {
         newEngine = job.engine;
      }

      String newStatus = status;
      if ((mask & 128) != 0) {
         newStatus = job.status;
      }

      float newProgress = progress;
      if ((mask & 256) != 0) {
         newProgress = job.progress;
      }

      Integer newEtaSec = etaSec;
      if ((mask & 512) != 0) {
         newEtaSec = job.etaSec;
      }

      boolean newDone = done;
      if ((mask & 1024) != 0) {
         newDone = job.done;
      }

      boolean newFailed = failed;
      if ((mask & 2048) != 0) {
         newFailed = job.failed;
      }

      String newError = error;
      if ((mask & 4096) != 0) {
         newError = job.error;
      }

      File newResult = result;
      if ((mask & 8192) != 0) {
         newResult = job.result;
      }

      boolean newApplied = applied;
      if ((mask & 16384) != 0) {
         newApplied = job.applied;
      }

      String newNote = note;
      if ((mask & 32768) != 0) {
         newNote = job.note;
      }

      // These checks run on the resolved values. A null engine or status passed without its mask
      // bit fails here.
      Intrinsics.checkNotNullParameter(projectId, "projectId");
      Intrinsics.checkNotNullParameter(sourceUri, "sourceUri");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(newEngine, "engine");
      Intrinsics.checkNotNullParameter(newStatus, "status");
      return new Job(jobId, projectId, clipId, sourceUri, name, keepVocals, newEngine, newStatus, newProgress, newEtaSec, newDone, newFailed, newError, newResult, newApplied, newNote);
   }

   @Override
   public String toString() {
      return "Job(id=" + this.jobId + ", projectId=" + this.projectId + ", clipId=" + this.clipId + ", sourceUri=" + this.sourceUri + ", name=" + this.name + ", keepVocals=" + this.keepVocals + ", engine=" + this.engine + ", status=" + this.status + ", progress=" + this.progress + ", etaSec=" + this.etaSec + ", done=" + this.done + ", failed=" + this.failed + ", error=" + this.error + ", result=" + this.result + ", applied=" + this.applied + ", note=" + this.note + ")";
   }

   @Override
   public int hashCode() {
      // A 31-based polynomial over all sixteen fields in declaration order. A null nullable field
      // contributes 0.
      int hash = Long.hashCode(this.jobId);
      hash = hash * 31 + this.projectId.hashCode();
      hash = hash * 31 + Long.hashCode(this.clipId);
      hash = hash * 31 + this.sourceUri.hashCode();
      hash = hash * 31 + this.name.hashCode();
      hash = hash * 31 + Boolean.hashCode(this.keepVocals);
      hash = hash * 31 + this.engine.hashCode();
      hash = hash * 31 + this.status.hashCode();
      // Float.hashCode agrees with Float.compare in equals: a NaN progress equals itself, while
      // 0.0 and -0.0 differ.
      hash = hash * 31 + Float.hashCode(this.progress);
      hash = hash * 31 + (this.etaSec == null ? 0 : this.etaSec.hashCode());
      hash = hash * 31 + Boolean.hashCode(this.done);
      hash = hash * 31 + Boolean.hashCode(this.failed);
      hash = hash * 31 + (this.error == null ? 0 : this.error.hashCode());
      hash = hash * 31 + (this.result == null ? 0 : this.result.hashCode());
      hash = hash * 31 + Boolean.hashCode(this.applied);
      return hash * 31 + (this.note != null ? this.note.hashCode() : 0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Job)) {
         return false;
      } else {
         Job job = (Job)other;
         if (this.jobId != job.jobId) {
            return false;
         } else if (!Intrinsics.areEqual(this.projectId, job.projectId)) {
            return false;
         } else if (this.clipId != job.clipId) {
            return false;
         } else if (!Intrinsics.areEqual(this.sourceUri, job.sourceUri)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, job.name)) {
            return false;
         } else if (this.keepVocals != job.keepVocals) {
            return false;
         } else if (this.engine != job.engine) {
            return false;
         } else if (!Intrinsics.areEqual(this.status, job.status)) {
            return false;
         } else if (Float.compare(this.progress, job.progress) != 0) {
            return false;
         } else if (!Intrinsics.areEqual(this.etaSec, job.etaSec)) {
            return false;
         } else if (this.done != job.done) {
            return false;
         } else if (this.failed != job.failed) {
            return false;
         } else if (!Intrinsics.areEqual(this.error, job.error)) {
            return false;
         } else if (!Intrinsics.areEqual(this.result, job.result)) {
            return false;
         } else if (this.applied != job.applied) {
            return false;
         } else {
            return Intrinsics.areEqual(this.note, job.note);
         }
      }
   }

   public final boolean isActive() {
      // A job that is both done and failed is inactive. A new job with both flags false counts as
      // active.
      return !this.done && !this.failed;
   }
}
