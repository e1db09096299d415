/*
 * A Media3 audio processor that scales each PCM frame by a gain computed from that frame's time.
 * queueInput tracks time through framesProcessed, which onFlush and onReset set back to zero, and
 * onConfigure accepts only 16-bit and float PCM. Example at 44100 Hz with fadeInMs 500: frame
 * 11025 sits at 250 ms and gets gain 0.5.
 */
package app.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.ranges.RangesKt;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;
import androidx.media3.common.audio.BaseAudioProcessor;

/**
 * Fades the audio in from silence over the first fadeInMs and out to silence over the
 * last fadeOutMs of durationMs.
 */
public final class FadeAudioProcessor extends BaseAudioProcessor {
    public long framesProcessed;
    public final long durationMs;
    public final long fadeInMs;
    public final long fadeOutMs;

    public FadeAudioProcessor(long durationMs, long fadeInMs, long fadeOutMs) {
        this.durationMs = durationMs;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
    }

    @Override
    public final void queueInput(ByteBuffer input) {
        AudioFormat format = inputAudioFormat;
        double sampleRate = format.sampleRate;
        boolean isFloat = format.encoding == C.ENCODING_PCM_FLOAT;
        // Output is sized to the whole input, which fits because every sample is written back in
        // its own encoding.
        ByteBuffer output = replaceOutputBuffer(input.remaining());
        // Runs only while at least format.bytesPerFrame bytes remain. Any shorter tail is dropped when the
        // position jumps to the limit below.
        while (input.remaining() >= format.bytesPerFrame) {
            double positionMs = framesProcessed * 1000.0 / sampleRate;
            double gain;
            if (fadeInMs > 0L) {
                gain = Math.min(1.0, positionMs / fadeInMs);
            } else {
                gain = 1.0;
            }
            if (fadeOutMs > 0L) {
                // With durationMs 10000 and fadeOutMs 1000, a frame at 9500 ms gets (10000 - 9500)
                // / 1000 = 0.5; past 10000 ms the value turns negative.
                gain = Math.min(gain, (durationMs - positionMs) / fadeOutMs);
            }
            // Clamps the gain to [0, 1], so a negative fade-out value becomes silence.
            double clamped = 0.0;
            if (!(gain < 0.0)) {
                clamped = 1.0;
                if (!(gain > 1.0)) {
                    clamped = gain;
                }
            }
            float factor = (float) clamped;
            // Samples are interleaved, so one factor is applied to every channel of the frame.
            for (int channel = 0; channel < format.channelCount; channel++) {
                if (isFloat) {
                    output.putFloat(input.getFloat() * factor);
                } else {
                    // 16-bit samples are truncated toward zero and kept in short range; float
                    // samples are scaled without any clamping.
                    output.putShort((short) RangesKt.coerceIn((int) (input.getShort() * factor), Short.MIN_VALUE, Short.MAX_VALUE));
                }
            }
            framesProcessed += 1L;
        }
        ((Buffer) input).position(input.limit());
        ((Buffer) output).flip();
    }

    @Override
    protected final AudioFormat onConfigure(AudioFormat format) throws UnhandledAudioFormatException {
        int encoding = format.encoding;
        if (encoding != C.ENCODING_PCM_16BIT && encoding != C.ENCODING_PCM_FLOAT) {
            throw new UnhandledAudioFormatException(format);
        }
        // With neither fade set, NOT_SET is returned instead of the input format, so the processor
        // stays inactive.
        if (fadeInMs <= 0L && fadeOutMs <= 0L) {
            format = AudioFormat.NOT_SET;
        }
        return format;
    }

    @Override
    protected final void onFlush() {
        // Zeroing the frame count restarts the fade timeline from 0 ms for the audio that follows
        // a flush.
        this.framesProcessed = 0L;
    }

    @Override
    protected final void onReset() {
        this.framesProcessed = 0L;
    }
}
