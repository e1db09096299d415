/*
 * Value type for one queued thumbnail: the cache key together with the uri and time it was built
 * from. Equality and hashing cover all three fields.
 */
package app.media;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;

/** Cache and queue identity for a thumbnail frame. */
public final class ThumbnailRequest {
   public final String key;
   public final Uri uri;
   public final long timeMs;

   public ThumbnailRequest(long timeMs, Uri uri, String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(uri, "uri");
      this.key = key;
      this.uri = uri;
      this.timeMs = timeMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ThumbnailRequest req)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.key, req.key)) {
         return false;
      }
      return !Intrinsics.areEqual(this.uri, req.uri) ? false : this.timeMs == req.timeMs;
   }

   @Override
   public final int hashCode() {
      // With hashes k for the key, u for the uri and t for the time, this gives t + (u + 31k) *
      // 31, so equal requests always hash alike.
      return Long.hashCode(this.timeMs) + (this.uri.hashCode() + this.key.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      return "Req(key="
         + this.key
         + ", uri="
         + this.uri
         + ", timeMs="
         + this.timeMs
         + ")";
   }
}
