/*
 * Mutable record of one media item placed on the editing timeline. It holds the source uri, name
 * and full duration, and a trim window from sourceStartMs to sourceEndMs. It also holds its start
 * time and lane on the timeline, volume, fades, position and scale, and video, photo and effect
 * flags. The short constructor gives placement and fades fixed values and draws a fresh id, while
 * copy rebuilds a clip from another one's fields with an optional new uri, name or id.
 * getTimelineEndMs builds on getSourceDuration, and equals and hashCode cover every field, the
 * mutable ones included.
 */
package app.media;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class AudioClip {

    public final Uri uri;

    public final String name;

    public final long durationMs;

    /**
     * Start of the used part of the source, in milliseconds; with sourceEndMs it fixes how much of
     * the source plays.
     */
    public long sourceStartMs;

    public long sourceEndMs;

    /**
     * Where the trimmed part begins on the timeline; getTimelineEndMs adds the trimmed length to
     * it.
     */
    public long timelineStartMs;

    /**
     * Set to 0 by the short constructor; copy carries it over unchanged.
     */
    public int lane;

    public float volume;

    public final boolean isEffect;

    public final boolean isVideo;

    public final int width;

    public final int height;

    /**
     * posX, posY and scale start at 0.5, 0.5 and 0.45 when the short constructor is used.
     */
    public float posX;

    public float posY;

    public float scale;

    public long fadeInMs;

    public long fadeOutMs;

    public final boolean isPhoto;

    /**
     * Fixed at construction and compared by equals, so two otherwise identical clips with
     * different ids are not equal.
     */
    public final long id;

    // set bits in defaults replace the matching argument with its default value
    public AudioClip(Uri uri, String name, long durationMs, long sourceStartMs, long sourceEndMs, long timelineStartMs, float volume, boolean isEffect, boolean isVideo, int width, int height, boolean isPhoto, int defaults) {
        // Bit 128 sets volume to 1.0, 256 sets isEffect to false, 512 sets isVideo to false, 1024
        // sets width to 0, 2048 sets height to 0 and 131072 sets isPhoto to false; other bits
        // change nothing here. Lane, position, scale and fades always take fixed values, and each
        // call draws a new id. For example defaults 1152 (128 + 1024) gives volume 1.0 and width 0
        // whatever was passed.
        this(uri, name, durationMs, sourceStartMs, sourceEndMs, timelineStartMs, 0, (defaults & 128) != 0 ? 1.0f : volume, (defaults & 256) != 0 ? false : isEffect, (defaults & 512) != 0 ? false : isVideo, (defaults & 1024) != 0 ? 0 : width, (defaults & 2048) != 0 ? 0 : height, 0.5f, 0.5f, 0.45f, 0L, 0L, (defaults & 131072) != 0 ? false : isPhoto, IdGenerator.nextId.getAndIncrement());
    }

    public AudioClip(Uri uri, String name, long durationMs, long sourceStartMs, long sourceEndMs, long timelineStartMs, int lane, float volume, boolean isEffect, boolean isVideo, int width, int height, float posX, float posY, float scale, long fadeInMs, long fadeOutMs, boolean isPhoto, long id) {
        // A null uri or name throws here before any field is set.
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        this.uri = uri;
        this.name = name;
        this.durationMs = durationMs;
        this.sourceStartMs = sourceStartMs;
        this.sourceEndMs = sourceEndMs;
        this.timelineStartMs = timelineStartMs;
        this.lane = lane;
        this.volume = volume;
        this.isEffect = isEffect;
        this.isVideo = isVideo;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
        this.scale = scale;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
        this.isPhoto = isPhoto;
        this.id = id;
    }

    // set bits in defaults keep the clip's uri (1), name (2) and id (262144)
    public static AudioClip copy(AudioClip audioClip, Uri uri, String name, long id, int defaults) {
        if ((defaults & 1) != 0) {
            uri = audioClip.uri;
        }
        if ((defaults & 2) != 0) {
            name = audioClip.name;
        }
        // Every other field, the trim, placement, volume and fade values included, is read from
        // the source clip as it is at call time. The new clip holds its own primitive values, so
        // later edits to one clip do not reach the other.
        long durationMs = audioClip.durationMs;
        long sourceStartMs = audioClip.sourceStartMs;
        long sourceEndMs = audioClip.sourceEndMs;
        long timelineStartMs = audioClip.timelineStartMs;
        int lane = audioClip.lane;
        float volume = audioClip.volume;
        boolean isEffect = audioClip.isEffect;
        boolean isVideo = audioClip.isVideo;
        int width = audioClip.width;
        int height = audioClip.height;
        float posX = audioClip.posX;
        float posY = audioClip.posY;
        float scale = audioClip.scale;
        long fadeInMs = audioClip.fadeInMs;
        long fadeOutMs = audioClip.fadeOutMs;
        boolean isPhoto = audioClip.isPhoto;
        if ((defaults & 262144) != 0) {
            id = audioClip.id;
        }
        audioClip.getClass();
        // When bit 1 or 2 is clear, the uri or name passed in is used, so it must not be null or
        // these checks throw.
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        return new AudioClip(uri, name, durationMs, sourceStartMs, sourceEndMs, timelineStartMs, lane, volume, isEffect, isVideo, width, height, posX, posY, scale, fadeInMs, fadeOutMs, isPhoto, id);
    }

    public final AudioClip withNewId() {
        // 262143 sets every bit from 1 up to 131072. That includes 1 and 2, so uri and name are
        // kept, but not 262144, so the freshly drawn id replaces the old one.
        return copy(this, null, null, IdGenerator.nextId.getAndIncrement(), 262143);
    }

    public final long getSourceDuration() {
        // Clamped at zero, so a window from 5000 to 3000 counts as empty rather than negative.
        return RangesKt.coerceAtLeast(this.sourceEndMs - this.sourceStartMs, 0L);
    }

    public final long getTimelineEndMs() {
        // A clip starting at 2000 with source window 1000 to 4000 ends at 2000 + 3000 = 5000.
        return this.timelineStartMs + getSourceDuration();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioClip)) {
            return false;
        }
        AudioClip audioClip = (AudioClip) obj;
        // Float fields go through Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
        if (!Intrinsics.areEqual(this.uri, audioClip.uri) || !Intrinsics.areEqual(this.name, audioClip.name) || this.durationMs != audioClip.durationMs || this.sourceStartMs != audioClip.sourceStartMs || this.sourceEndMs != audioClip.sourceEndMs || this.timelineStartMs != audioClip.timelineStartMs || this.lane != audioClip.lane) {
            return false;
        }
        if (Float.compare(this.volume, audioClip.volume) != 0 || this.isEffect != audioClip.isEffect || this.isVideo != audioClip.isVideo || this.width != audioClip.width || this.height != audioClip.height) {
            return false;
        }
        if (Float.compare(this.posX, audioClip.posX) != 0) {
            return false;
        }
        if (Float.compare(this.posY, audioClip.posY) != 0) {
            return false;
        }
        if (Float.compare(this.scale, audioClip.scale) != 0) {
            return false;
        }
        if (this.fadeInMs != audioClip.fadeInMs) {
            return false;
        }
        if (this.fadeOutMs != audioClip.fadeOutMs) {
            return false;
        }
        if (this.isPhoto != audioClip.isPhoto) {
            return false;
        }
        return this.id == audioClip.id;
    }

    public final int hashCode() {
        // Hashes the same fields as equals with the multiply-by-31 chain, from uri and name
        // through to id. Because mutable fields take part, editing a clip changes its hash, so it
        // must not be edited while it is a key in a hash-based collection.
        return Long.hashCode(this.id) + ((Boolean.hashCode(this.isPhoto) + ((Long.hashCode(this.fadeOutMs) + ((Long.hashCode(this.fadeInMs) + ((Float.hashCode(this.scale) + ((Float.hashCode(this.posY) + ((Float.hashCode(this.posX) + ((Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + ((Boolean.hashCode(this.isVideo) + ((Boolean.hashCode(this.isEffect) + ((Float.hashCode(this.volume) + ((Integer.hashCode(this.lane) + ((Long.hashCode(this.timelineStartMs) + ((Long.hashCode(this.sourceEndMs) + ((Long.hashCode(this.sourceStartMs) + ((Long.hashCode(this.durationMs) + ((this.uri.hashCode() * 31 + this.name.hashCode()) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        Uri uri = this.uri;
        String name = this.name;
        long durationMs = this.durationMs;
        long sourceStartMs = this.sourceStartMs;
        long sourceEndMs = this.sourceEndMs;
        long timelineStartMs = this.timelineStartMs;
        int lane = this.lane;
        float volume = this.volume;
        boolean isEffect = this.isEffect;
        boolean isVideo = this.isVideo;
        int width = this.width;
        int height = this.height;
        float posX = this.posX;
        float posY = this.posY;
        float scale = this.scale;
        long fadeInMs = this.fadeInMs;
        long fadeOutMs = this.fadeOutMs;
        boolean isPhoto = this.isPhoto;
        long id = this.id;
        // Lists every field in declaration order, as AudioClip(uri=..., name=..., ..., id=...).
        StringBuilder sb = new StringBuilder("AudioClip(uri=");
        sb.append(uri);
        sb.append(", name=");
        sb.append(name);
        sb.append(", durationMs=");
        sb.append(durationMs);
        sb.append(", sourceStartMs=");
        sb.append(sourceStartMs);
        sb.append(", sourceEndMs=");
        sb.append(sourceEndMs);
        sb.append(", timelineStartMs=");
        sb.append(timelineStartMs);
        sb.append(", lane=");
        sb.append(lane);
        sb.append(", volume=");
        sb.append(volume);
        sb.append(", isEffect=");
        sb.append(isEffect);
        sb.append(", isVideo=");
        sb.append(isVideo);
        sb.append(", width=");
        sb.append(width);
        sb.append(", height=");
        sb.append(height);
        sb.append(", posX=");
        sb.append(posX);
        sb.append(", posY=");
        sb.append(posY);
        sb.append(", scale=");
        sb.append(scale);
        sb.append(", fadeInMs=");
        sb.append(fadeInMs);
        sb.append(", fadeOutMs=");
        sb.append(fadeOutMs);
        sb.append(", isPhoto=");
        sb.append(isPhoto);
        sb.append(", id=");
        sb.append(id);
        sb.append(")");
        return sb.toString();
    }
}
