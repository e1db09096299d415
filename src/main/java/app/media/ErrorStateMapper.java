/*
 * Turns a PendingDownload (kind 0) or a Job (any other kind) into a copy marked "Failed" that
 * carries the error text.
 */
package app.media;

import kotlin.jvm.functions.Function1;

/**
 * Marks a download or job as failed with the error text, keeping its progress and the rest of the item.
 */
public final class ErrorStateMapper implements Function1 {
   public final int kind;
   public final Exception error;

   /**
    * Note the argument order: the error comes first, then the kind.
    */
   public ErrorStateMapper(Exception error, int kind) {
      this.kind = kind;
      this.error = error;
   }

   @Override
   public final Object invoke(Object item) {
      switch (this.kind) {
         case 0:
            PendingDownload downloadJob = (PendingDownload) item;
            Exception ex = this.error;
            // The exception message is used when present; for a null message the exception's
            // toString is shown instead, which gives at least the class name.
            String msg = ex.getMessage();
            return PendingDownload.copy(
               downloadJob,
               "Failed",
               0.0F,
               0L,
               false,
               true,
               msg == null ? ex.toString() : msg,
               null,
               13247
            );
         default:
            Job job = (Job) item;
            Exception ex1 = this.error;
            String msg1 = ex1.getMessage();
            return Job.copy(job, null, "Failed", 0.0F, null, false, true, msg1 == null ? ex1.toString() : msg1, null, false, null, 59263);
      }
   }
}
