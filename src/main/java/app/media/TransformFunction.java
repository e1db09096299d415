/*
 * Acts as one Function1 whose work is chosen by mode. Modes 0 and 7 test that a File is a regular
 * file, and modes 1, 6, 8 and 9 turn a Byte into two lowercase hex digits. Modes 3, 4 and 5 read a
 * field of an AudioClip. Mode 2 copies a PendingDownload, while 10, 11, 12 and every other value
 * copy a Job with new status arguments.
 */
package app.media;

import java.io.File;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class TransformFunction implements Function1 {
    /**
     * Values outside 0–12 take the default branch.
     */
    public final int mode;

    public TransformFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (mode) {
            case 0: {
                File file = (File) p1;
                return file.isFile();
            }
            case 1: {
                Object[] args = new Object[1];
                Byte value = (Byte) p1;
                args[0] = value;
                value.byteValue();
                // %02x formats the byte unsigned and zero-padded: 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 2: {
                PendingDownload job = (PendingDownload) p1;
                // Passes "Saving…" and progress 1.0 to PendingDownload.copy.
                return PendingDownload.copy(job, "Saving…", 1.0F,
                        0L, false, false, null, null, 16191);
            }
            case 3: {
                AudioClip clip = (AudioClip) p1;
                // true for clips that are not video.
                return !clip.isVideo;
            }
            case 4: {
                AudioClip clip = (AudioClip) p1;
                // Returned boxed, since a Function1 result is an object.
                return clip.lane;
            }
            case 5: {
                AudioClip clip = (AudioClip) p1;
                return clip.timelineStartMs;
            }
            case 6: {
                Object[] args = new Object[1];
                Byte value = (Byte) p1;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 7: {
                File file = (File) p1;
                return file.isFile();
            }
            case 8: {
                Object[] args = new Object[1];
                Byte value = (Byte) p1;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 9: {
                Object[] args = new Object[1];
                Byte value = (Byte) p1;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 10: {
                Job job = (Job) p1;
                return Job.copy(job, null, null, 0.0F,
                        null, false, false, null, null,
                        true, null, 49151);
            }
            case 11: {
                Job job = (Job) p1;
                // Passes "Uploading…" as the status argument of Job.copy.
                return Job.copy(job, null, "Uploading…", 0.0F,
                        null, false, false, null, null, false,
                        null, 65151);
            }
            case 12: {
                Job job = (Job) p1;
                // Passes "Downloading…", 0.92 and 2 to Job.copy.
                return Job.copy(job, null, "Downloading…",
                        0.92F, 2, false, false, null, null,
                        false, null, 64639);
            }
            default: {
                Job job = (Job) p1;
                // Passes NetworkState.OFFLINE and a message about processing on the phone to
                // Job.copy.
                return Job.copy(job, NetworkState.OFFLINE, null, 0.0F,
                        null, false, false, null, null, false,
                        "No connection — processing on the phone",
                        32703);
            }
        }
    }
}
