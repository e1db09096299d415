package app.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import k0.b_2;
import k0.c_2;
import k0.e;

/**
 * Fades the audio in from silence over the first fadeInMs and out to silence over the
 * last fadeOutMs of durationMs.
 */
public final class FadeAudioProcessor extends e {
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
    public final void f(ByteBuffer input) {
        b_2 format = b;
        double sampleRate = format.a;
        boolean isFloat = format.c == 4;
        ByteBuffer output = l(input.remaining());
        // Runs only while at least format.d bytes remain. Any shorter tail is dropped when the
        // position jumps to the limit below.
        while (input.remaining() >= format.d) {
            // Position comes from frames seen so far. For example, at 48000 Hz, frame 24000 is 500
            // ms, and with fadeInMs 1000 the gain is 0.5.
            double positionMs = framesProcessed * 1000.0 / sampleRate;
            double gain;
            if (fadeInMs > 0L) {
                gain = Math.min(1.0, positionMs / fadeInMs);
            } else {
                gain = 1.0;
            }
            if (fadeOutMs > 0L) {
                // Past durationMs this ratio turns negative, which clamps to silence.
                gain = Math.min(gain, (durationMs - positionMs) / fadeOutMs);
            }
            double clamped = 0.0;
            // Clamps the gain to 0..1, since the fade-in ratio can exceed 1 mid-clip.
            if (!(gain < 0.0)) {
                clamped = 1.0;
                if (!(gain > 1.0)) {
                    clamped = gain;
                }
            }
            float factor = (float) clamped;
            // Every channel in a frame gets the same factor.
            for (int channel = 0; channel < format.b; channel++) {
                if (isFloat) {
                    output.putFloat(input.getFloat() * factor);
                } else {
                    // Scaled 16-bit samples are clamped to the short range before being written
                    // back.
                    output.putShort((short) U2.e.O((int) (input.getShort() * factor), -32768, 32767));
                }
            }
            framesProcessed += 1L;
        }
        ((Buffer) input).position(input.limit());
        ((Buffer) output).flip();
    }

    @Override
    public final b_2 h(b_2 format) throws c_2 {
        int encoding = format.c;
        // Only encodings 2 (the short path) and 4 (the float path) are handled. Any other encoding
        // is rejected.
        if (encoding != 2 && encoding != 4) {
            throw new c_2(format);
        }
        // With neither fade set, b_2.e is returned instead of the input format.
        if (fadeInMs <= 0L && fadeOutMs <= 0L) {
            format = b_2.e;
        }
        return format;
    }

    @Override
    public final void i() {
        this.framesProcessed = 0L;
    }

    @Override
    public final void k() {
        this.framesProcessed = 0L;
    }
}
