package app.media;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public final class ItemStateMapper implements A2.l_2 {
   public final int kind;
   public final Object payload;

   public ItemStateMapper(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Behaviour depends on kind, and obj and payload are cast to the types that kind expects.
    */
   @Override
   public final Object c(Object obj) {
      boolean z = true;
      Object obj2 = this.payload;
      switch (this.kind) {
         case 0:
            // True only when the job has the same id as the payload job.
            DownloadJob2 downloadJob = (DownloadJob2) obj;
            if (downloadJob.id != ((DownloadJob2) obj2).id) {
               z = false;
            }

            return z;
         case 1:
            // Turns a key-to-label entry into a marked label, for example "HD" becomes "✓ HD" when
            // the licence grants that key and "✗ HD" when it does not.
            Map.Entry entry = (Map.Entry) obj;
            B2.h_2.e(entry, "<destruct>");
            Object component1 = entry.getKey();
            B2.h_2.d(component1, "component1(...)");
            String key = (String) component1;
            Object component2 = entry.getValue();
            B2.h_2.d(component2, "component2(...)");
            String label = (String) component2;
            LicenceManager manager = LicenceManager.INSTANCE;
            return (LicenceManager.hasFeature((Activity) obj2, key) ? "✓ " : "✗ ") + label;
         default:
            Job job = (Job) obj;
            B2.h_2.e(job, "it");
            // Marks the job as queued, with its position read from "queue_pos" in the payload; a
            // missing value shows as #1.
            return Job.copy(
               job,
               null,
               "Waiting in line (#" + ((JSONObject) obj2).optInt("queue_pos", 1) + ")",
               0.15F,
               null,
               false,
               false,
               null,
               null,
               false,
               null,
               64639
            );
      }
   }
}
