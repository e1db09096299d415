/*
 * Mutable record of a video or image source with its full duration, pixel size, volume and id,
 * where startMs and endMs mark the part in use. The short constructor defaults volume and the
 * image flag and draws a fresh id. copy clones all fields and either keeps the id or takes the
 * given one. getDuration gives the trimmed length, and equals and hashCode compare every field
 * including id.
 */
package app.media;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

// video or image clip with its trim range
public final class Clip {

    public final Uri uri;

    public final String name;

    public final long durationMs;

    /**
     * Trim bounds in milliseconds; they can change after construction, and getDuration reads them
     * on each call.
     */
    public long startMs;

    public long endMs;

    public final int width;

    public final int height;

    public float volume;

    public final boolean isImage;

    public final long id;

    // set bits in defaults replace the matching argument with its default value
    public Clip(Uri uri, String name, long durationMs, long startMs, long endMs, int width, int height, float volume, boolean isImage, int defaults) {
        // Bit 128 sets volume to 1.0 and bit 256 sets isImage to false; no other bit changes
        // anything, and each call takes a new id. For instance defaults 128 with volume 0.3 yields
        // volume 1.0.
        this(uri, name, durationMs, startMs, endMs, width, height, (defaults & 128) != 0 ? 1.0f : volume, (defaults & 256) != 0 ? false : isImage, IdGenerator.nextId.getAndIncrement());
    }

    public Clip(Uri uri, String name, long durationMs, long startMs, long endMs, int width, int height, float volume, boolean isImage, long id) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        this.uri = uri;
        this.name = name;
        this.durationMs = durationMs;
        this.startMs = startMs;
        this.endMs = endMs;
        this.width = width;
        this.height = height;
        this.volume = volume;
        this.isImage = isImage;
        this.id = id;
    }

    // bit 512 in defaults keeps the clip's id
    public static Clip copy(int defaults, long id, Clip clip) {
        // Unlike the AudioClip copy, uri and name cannot be replaced here; only the id is chosen
        // by the caller.
        Uri uri = clip.uri;
        String name = clip.name;
        long durationMs = clip.durationMs;
        long startMs = clip.startMs;
        long endMs = clip.endMs;
        int width = clip.width;
        int height = clip.height;
        float volume = clip.volume;
        boolean isImage = clip.isImage;
        // copy(0, 42, c) gives a duplicate of c with id 42, whereas copy(512, 42, c) keeps c's id
        // and so equals c.
        if ((defaults & 512) != 0) {
            id = clip.id;
        }
        clip.getClass();
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        return new Clip(uri, name, durationMs, startMs, endMs, width, height, volume, isImage, id);
    }

    public final long getDuration() {
        // With startMs 1000 and endMs 3500 this is 2500; an endMs below startMs gives 0.
        return RangesKt.coerceAtLeast(this.endMs - this.startMs, 0L);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Clip)) {
            return false;
        }
        Clip clip = (Clip) obj;
        // Compares every field, id last, so a copy made with a different id is never equal to its
        // source; Float.compare on volume makes NaN equal NaN.
        if (!Intrinsics.areEqual(this.uri, clip.uri) || !Intrinsics.areEqual(this.name, clip.name) || this.durationMs != clip.durationMs || this.startMs != clip.startMs || this.endMs != clip.endMs || this.width != clip.width || this.height != clip.height) {
            return false;
        }
        if (Float.compare(this.volume, clip.volume) != 0) {
            return false;
        }
        if (this.isImage != clip.isImage) {
            return false;
        }
        return this.id == clip.id;
    }

    public final int hashCode() {
        // Hashes the same fields as equals with the multiply-by-31 chain, so edits to startMs,
        // endMs or volume change the hash.
        return Long.hashCode(this.id) + ((Boolean.hashCode(this.isImage) + ((Float.hashCode(this.volume) + ((Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + ((Long.hashCode(this.endMs) + ((Long.hashCode(this.startMs) + ((Long.hashCode(this.durationMs) + ((this.uri.hashCode() * 31 + this.name.hashCode()) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        Uri uri = this.uri;
        String name = this.name;
        long durationMs = this.durationMs;
        long startMs = this.startMs;
        long endMs = this.endMs;
        int width = this.width;
        int height = this.height;
        float volume = this.volume;
        boolean isImage = this.isImage;
        long id = this.id;
        StringBuilder sb = new StringBuilder("Clip(uri=");
        sb.append(uri);
        sb.append(", name=");
        sb.append(name);
        sb.append(", durationMs=");
        sb.append(durationMs);
        sb.append(", startMs=");
        sb.append(startMs);
        sb.append(", endMs=");
        sb.append(endMs);
        sb.append(", width=");
        sb.append(width);
        sb.append(", height=");
        sb.append(height);
        sb.append(", volume=");
        sb.append(volume);
        sb.append(", isImage=");
        sb.append(isImage);
        sb.append(", id=");
        sb.append(id);
        sb.append(")");
        return sb.toString();
    }
}
