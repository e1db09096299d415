/*
 * Encodes interleaved 16-bit stereo PCM at 44100 Hz to AAC and writes it to an MP4 file through a
 * MediaMuxer. The constructor creates the muxer and starts the encoder. writeSamples can then be
 * called repeatedly; it feeds input and drains output without waiting. drainEncoder(true) returns
 * only once an output buffer carries the end-of-stream flag, and release then shuts both objects
 * down. The muxer track is added when the encoder first reports its output format, and
 * presentationTime counts the frames queued so far to timestamp each input buffer.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import kotlin.jvm.internal.Intrinsics;

public final class AacEncoder {
    /**
     * True once the muxer has started; samples are written, and muxer.stop called, only while it
     * is set.
     */
    public boolean muxerStarted;
    /**
     * Stereo frames queued so far; divided by 44100 it gives the next buffer's timestamp in
     * seconds.
     */
    public long presentationTime;
    public final MediaMuxer muxer;
    /**
     * -1 until the encoder reports its output format.
     */
    public int trackIndex;
    public final MediaCodec.BufferInfo bufferInfo;
    public final MediaCodec codec;

    public AacEncoder(File file) throws IOException {
        this.muxer = new MediaMuxer(file.getAbsolutePath(), 0);
        this.trackIndex = -1;
        this.bufferInfo = new MediaCodec.BufferInfo();
        // Stereo AAC LC (profile 2) at 192 kbit/s with input buffers up to 32768 bytes.
        MediaFormat mediaFormatCreateAudioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        mediaFormatCreateAudioFormat.setInteger("aac-profile", 2);
        mediaFormatCreateAudioFormat.setInteger("bitrate", 192000);
        mediaFormatCreateAudioFormat.setInteger("max-input-size", 32768);
        this.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        this.codec.configure(mediaFormatCreateAudioFormat, null, null, 1);
        this.codec.start();
    }

    public final void drainEncoder(boolean z) {
        while (true) {
            // With z false the call polls without waiting and returns as soon as no output is
            // ready. With z true it waits 10 ms per try and keeps looping.
            int iDequeueOutputBuffer = this.codec.dequeueOutputBuffer(this.bufferInfo, z ? 10000L : 0L);
            if (iDequeueOutputBuffer == -1) {
                if (!z) {
                    return;
                }
            } else if (iDequeueOutputBuffer == -2) {
                // The track comes from the encoder's reported format, which carries its codec
                // config, so it can only be added once -2 is returned.
                this.trackIndex = this.muxer.addTrack(this.codec.getOutputFormat());
                this.muxer.start();
                this.muxerStarted = true;
            } else if (iDequeueOutputBuffer >= 0) {
                ByteBuffer outputBuffer = this.codec.getOutputBuffer(iDequeueOutputBuffer);
                Intrinsics.checkNotNull(outputBuffer);
                // Flag 2 marks codec config data, already carried by the track format, so it is
                // not written as a sample.
                if ((this.bufferInfo.flags & 2) != 0) {
                    this.bufferInfo.size = 0;
                }
                MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
                if (bufferInfo.size > 0 && this.muxerStarted) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                    this.muxer.writeSampleData(this.trackIndex, outputBuffer, this.bufferInfo);
                }
                this.codec.releaseOutputBuffer(iDequeueOutputBuffer, false);
                // Only the end-of-stream flag ends a blocking drain.
                if ((this.bufferInfo.flags & 4) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Each step has its own try, so a failure in one still lets the rest run. Clearing
     * muxerStarted makes a second call skip muxer.stop.
     */
    public final void release() {
        try {
            this.codec.stop();
        } catch (Exception unused) {
        }
        try {
            this.codec.release();
        } catch (Exception unused2) {
        }
        try {
            if (this.muxerStarted) {
                this.muxer.stop();
            }
        } catch (Exception unused3) {
        }
        try {
            this.muxer.release();
        } catch (Exception unused4) {
        }
        this.muxerStarted = false;
    }

    /**
     * i counts shorts, not frames: 1024 stereo frames are passed as i = 2048.
     */
    public final void writeSamples(short[] sArr, int i) {
        int i2 = 0;
        while (i2 < i) {
            int iDequeueInputBuffer = this.codec.dequeueInputBuffer(10000L);
            if (iDequeueInputBuffer >= 0) {
                ByteBuffer inputBuffer = this.codec.getInputBuffer(iDequeueInputBuffer);
                Intrinsics.checkNotNull(inputBuffer);
                inputBuffer.clear();
                inputBuffer.order(ByteOrder.nativeOrder());
                // Whole stereo frames only
                int iMin = Math.min(inputBuffer.remaining() / 2 / 2 * 2, i - i2);
                inputBuffer.asShortBuffer().put(sArr, i2, iMin);
                // Bytes are shorts × 2. The timestamp uses the frames queued before this buffer,
                // e.g. 22050 frames gives 500000 µs.
                this.codec.queueInputBuffer(iDequeueInputBuffer, 0, iMin * 2, (this.presentationTime * 1000000L) / 44100, 0);
                // iMin/2 converts shorts to frames.
                this.presentationTime += (long) (iMin / 2);
                i2 += iMin;
            }
            // A non-waiting drain after every attempt frees output buffers so the encoder can keep
            // accepting input.
            drainEncoder(false);
        }
    }
}
