/*
 * Small per-item transforms chosen by kind: an id match against a download (kind 0), a check-mark
 * label for a licence feature entry (kind 1), or a job copy marked as waiting in a queue, built
 * from a JSONObject (any other kind).
 */
package app.media;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** R is the result type the caller expects (Boolean for kind 0, CharSequence for kind 1, Job otherwise). */
@SuppressWarnings("unchecked")
public final class ItemStateMapper<R> implements Function1<Object, R> {
   public final int kind;
   public final Object payload;

   /**
    * payload must match kind: a PendingDownload for kind 0, an Activity for kind 1, or a
    * JSONObject otherwise. A mismatch fails with a ClassCastException in invoke.
    */
   public ItemStateMapper(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Behaviour depends on kind, and item and payload are cast to the types that kind expects.
    */
   @Override
   public final R invoke(Object item) {
      boolean sameId = true;
      Object payload = this.payload;
      switch (this.kind) {
         case 0:
            PendingDownload downloadJob = (PendingDownload) item;
            // Ids are compared as primitives; the result is true only when the item has the
            // payload download's id.
            if (downloadJob.id != ((PendingDownload) payload).id) {
               sameId = false;
            }

            return (R) Boolean.valueOf(sameId);
         case 1:
            Map.Entry entry = (Map.Entry) item;
            // Both the key and the value must be non-null Strings, the key being the feature id
            // and the value the label, or the checks throw.
            Intrinsics.checkNotNullParameter(entry, "<destruct>");
            Object component1 = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(component1, "component1(...)");
            String key = (String) component1;
            Object component2 = entry.getValue();
            Intrinsics.checkNotNullExpressionValue(component2, "component2(...)");
            String label = (String) component2;
            LicenceManager manager = LicenceManager.INSTANCE;
            // For example, the label "Layers" becomes "✓ Layers" when hasFeature is true for the
            // key, and "✗ Layers" otherwise.
            return (R) ((LicenceManager.hasFeature((Activity) payload, key) ? "✓ " : "✗ ") + label);
         default:
            Job job = (Job) item;
            Intrinsics.checkNotNullParameter(job, "it");
            return (R) Job.copy(
               job,
               null,
               "Waiting in line (#" + ((JSONObject) payload).optInt("queue_pos", 1) + ")",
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
