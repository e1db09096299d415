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
import android.media.MediaCodecInfo;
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
        this.muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.trackIndex = -1;
        this.bufferInfo = new MediaCodec.BufferInfo();
        // Stereo AAC LC (profile 2) at 192 kbit/s with input buffers up to 32768 bytes.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 192000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768);
        this.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.codec.start();
    }

    public final void drainEncoder(boolean waitForEnd) {
        while (true) {
            // With waitForEnd false the call polls without waiting and returns as soon as no
            // output is ready. With waitForEnd true it waits 10 ms per try and keeps looping.
            int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, waitForEnd ? 10000L : 0L);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!waitForEnd) {
                    return;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track comes from the encoder's reported format, which carries its codec
                // config, so it can only be added once that result is returned.
                this.trackIndex = this.muxer.addTrack(this.codec.getOutputFormat());
                this.muxer.start();
                this.muxerStarted = true;
            } else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = this.codec.getOutputBuffer(outputIndex);
                Intrinsics.checkNotNull(outputBuffer);
                // Flag 2 marks codec config data, already carried by the track format, so it is
                // not written as a sample.
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    this.bufferInfo.size = 0;
                }
                MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
                if (bufferInfo.size > 0 && this.muxerStarted) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                    this.muxer.writeSampleData(this.trackIndex, outputBuffer, this.bufferInfo);
                }
                this.codec.releaseOutputBuffer(outputIndex, false);
                // Only the end-of-stream flag ends a blocking drain.
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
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
     * length counts shorts, not frames: 1024 stereo frames are passed as length = 2048.
     */
    public final void writeSamples(short[] samples, int length) {
        int offset = 0;
        while (offset < length) {
            int inputIndex = this.codec.dequeueInputBuffer(10000L);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = this.codec.getInputBuffer(inputIndex);
                Intrinsics.checkNotNull(inputBuffer);
                inputBuffer.clear();
                inputBuffer.order(ByteOrder.nativeOrder());
                // Whole stereo frames only
                int chunk = Math.min(inputBuffer.remaining() / 2 / 2 * 2, length - offset);
                inputBuffer.asShortBuffer().put(samples, offset, chunk);
                // Bytes are shorts × 2. The timestamp uses the frames queued before this buffer,
                // e.g. 22050 frames gives 500000 µs.
                this.codec.queueInputBuffer(inputIndex, 0, chunk * 2, (this.presentationTime * 1000000L) / 44100, 0);
                // chunk/2 converts shorts to frames.
                this.presentationTime += chunk / 2;
                offset += chunk;
            }
            // A non-waiting drain after every attempt frees output buffers so the encoder can keep
            // accepting input.
            drainEncoder(false);
        }
    }
}
