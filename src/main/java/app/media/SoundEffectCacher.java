/*
 * Synthesizes a short mono sound effect in code for the given name, encodes it to AAC inside an
 * MP4 file under the app's files/sfx directory, and returns the file uri with its duration. All
 * the work happens in invokeSuspend. A cached file with nonzero length is reused. Otherwise a per-name switch
 * fills a sample buffer, which is padded and converted to 16-bit PCM. The PCM is pushed through a
 * MediaCodec encoder into a MediaMuxer that writes a temporary file, and that file is then renamed
 * into place. invoke builds a fresh instance through create and runs invokeSuspend on it.
 */
package app.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.renvatra.capcutapp.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;

// Synthesizes the named sound effect once, caches it as AAC under files/sfx and returns its uri and duration.
public final class SoundEffectCacher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Activity that supplies the application context for the files directory and for the duration
     * lookup.
     */
    public final MainActivity activity;
    /**
     * Effect name: it selects the synthesis branch, seeds the generator and, lowercased, forms the
     * cache file names.
     */
    public final String name;

    public SoundEffectCacher(MainActivity activity, String name, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates a new instance bound to the given continuation and runs its body at once, with
        // Unit.INSTANCE as the result argument.
        return ((SoundEffectCacher) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the captured activity and name into the new instance; value is not used.
        return new SoundEffectCacher(this.activity, this.name, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Any Throwable, including the checked IOException from the encoder or muxer, goes through
        // rethrow, so it leaves m as the same object rather than wrapped.
        try {
            ResultKt.throwOnFailure(result);
            List names = SoundBank.soundNames;
            Context context = this.activity;
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            String name = this.name;
            Intrinsics.checkNotNullParameter(name, "name");
            File dir = new File(applicationContext.getFilesDir(), "sfx");
            // The mkdirs result is ignored; when the directory already exists nothing changes.
            dir.mkdirs();
            Locale locale = Locale.ROOT;
            String lowerName = name.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
            // Case is folded with Locale.ROOT, so "Pop" always maps to pop.m4a whatever the device
            // locale is.
            File outFile = new File(dir, lowerName.concat(".m4a"));
            // An empty file counts as missing, so a zero-length leftover is rebuilt; a file of any
            // other size is reused without further checks.
            if (!outFile.exists() || outFile.length() == 0L) {
                String lowerTmpName = name.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerTmpName, "toLowerCase(...)");
                // Output goes to the .tmp file and is renamed only after the encode loop finishes,
                // so an exception while encoding never leaves a .m4a behind.
                File tmpFile = new File(dir, lowerTmpName.concat(".tmp"));
                // Random generator seeded from the effect name, so each effect sounds the same every time
                int seed = name.hashCode();
                // kotlin.random's XorWowRandom for this seed (it discards its first 64 values itself).
                Random random = RandomKt.Random(seed);
                // Running oscillator phase, or the filtered noise level for the noise sweeps
                double state = 0.0;
                float[] samples;
                switch (name) {
                    case "Whoosh":
                    case "Swipe": {
                        // Whoosh gets a 0.8 buffer and Swipe a 0.35 buffer; both share the loop
                        // below.
                        samples = SoundBank.createBuffer(name.equals("Whoosh") ? 0.8 : 0.35);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            // angle runs from 0 toward π across the buffer, so sin² swells from
                            // zero to full at the middle and back to zero.
                            double angle = (double) i / samples.length * 3.141592653589793;
                            double sin = Math.sin(angle);
                            // The filter factor is largest mid-sweep (0.27) and smallest at the
                            // ends (0.02), so this one-pole low-pass on noise opens and closes
                            // with the swell; e.g. at the middle sample, state moves 27% of the
                            // way toward the new noise value.
                            double smoothing = Math.sin(angle) * 0.25 + 0.02;
                            state = (random.nextDouble() * 2 - 1 - state) * smoothing + state;
                            // Each value is clamped to -1..1 (coerceIn) when it is
                            // converted to PCM below.
                            samples[i] = (float) (sin * sin * state * 2.6);
                        }
                        break;
                    }
                    case "Pop": {
                        samples = SoundBank.createBuffer(0.14);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            double sampleRate = 44100;
                            double time = i / sampleRate;
                            // Pitch falls 5000 Hz per second from 900 Hz and is floored at 120 Hz;
                            // e.g. it is 400 Hz at 0.1 s and reaches the floor at about 0.156 s.
                            double frequency = 900 - 5000 * time;
                            if (frequency < 120.0) {
                                frequency = 120.0;
                            }
                            // Phase is accumulated per sample as 2π·f/44100 instead of computed
                            // from f·t, so the changing frequency never makes the waveform jump.
                            state = frequency * 6.283185307179586 / sampleRate + state;
                            double sin = Math.sin(state);
                            // exp(-32t) has fallen to about 1% by the buffer's end at 0.14 s.
                            samples[i] = (float) (Math.exp(-time * 32) * sin);
                        }
                        break;
                    }
                    case "Beep": {
                        samples = SoundBank.createBuffer(0.25);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            double time = (double) i / 44100;
                            double rampRate = 200;
                            // Linear ramps of 1/200 s (5 ms) at both ends: envelope = min(1, 200t,
                            // 200(0.25 − t)), so it is 0 at t = 0 and at t = 0.25 s.
                            double envelope = Math.min(1.0, Math.min(time * rampRate, (0.25 - time) * rampRate));
                            samples[i] = (float) (Math.sin(time * 6283.185307179586) * 0.6 * envelope);
                        }
                        break;
                    }
                    case "Ding": {
                        samples = SoundBank.createBuffer(1.2);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            double time = (double) i / 44100;
                            double fundamental = Math.sin(8293.804605477053 * time) * 0.6;
                            double withSecond = Math.sin(16587.609210954106 * time) * 0.25 + fundamental;
                            double withThird = Math.sin(24881.413816431163 * time) * 0.1 + withSecond;
                            // exp(-4.5t) leaves the summed partials at about 0.5% by 1.2 s.
                            double decayed = Math.exp(-time * 4.5) * withThird;
                            // min(1, 400t) is a 2.5 ms linear attack.
                            samples[i] = (float) (Math.min(1.0, time * 400) * decayed);
                        }
                        break;
                    }
                    case "Rise": {
                        samples = SoundBank.createBuffer(1.0);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            double sampleRate = 44100;
                            double time = i / sampleRate;
                            // Instantaneous frequency is 300 + 900t² Hz, e.g. 300 Hz at the start,
                            // 525 Hz at 0.5 s and 1200 Hz at 1 s.
                            state = (900 * time * time + 300) * 6.283185307179586 / sampleRate + state;
                            double attack = Math.min(1.0, 8 * time);
                            // The attack reaches 1 at t = 0.125 s; (1 − t)·20 drops below 1 after
                            // t = 0.95 s and reaches 0 at t = 1 s.
                            double envelope = Math.min(1.0, (1.0 - time) * 20) * attack;
                            samples[i] = (float) (Math.sin(state) * 0.55 * envelope);
                        }
                        break;
                    }
                    case "Click": {
                        samples = SoundBank.createBuffer(0.03);
                        int length = samples.length;
                        for (int i = 0; i < length; i++) {
                            double noise = random.nextDouble() * 2 - 1;
                            // exp(-220t) decays to about 0.14% by 0.03 s, so the click is mostly
                            // its first few milliseconds.
                            samples[i] = (float) (Math.exp(-((double) i / 44100) * 220) * noise);
                        }
                        break;
                    }
                    // Any name not matched above, including unknown names, gets this low tone
                    // mixed with filtered noise.
                    default: {
                        samples = SoundBank.createBuffer(1.2);
                        int length = samples.length;
                        // Low-pass noise level, kept apart from state, which in this branch holds
                        // the oscillator phase.
                        double noise = 0.0;
                        for (int i = 0; i < length; i++) {
                            double sampleRate = 44100;
                            double time = i / sampleRate;
                            // Frequency glides from 70 Hz down to 35 Hz over the first second and
                            // stays at 35 Hz after that.
                            state = (70 - Math.min(1.0, time) * 35) * 6.283185307179586 / sampleRate + state;
                            noise += (random.nextDouble() * 2 - 1 - noise) * 0.05;
                            double mix = noise * 0.8 + Math.sin(state) * 0.9;
                            double decayed = Math.exp(-time * 3.2) * mix;
                            // min(1, 300t) is a 3.3 ms attack; exp(-3.2t) leaves about 2% of the
                            // level at 1.2 s.
                            samples[i] = (float) (Math.min(1.0, time * 300) * decayed);
                        }
                        break;
                    }
                }
                // 0.2 s of trailing silence
                int total = samples.length + 8820;
                // A new Java array is zero-filled, so everything past samples.length is silence.
                float[] padded = new float[total];
                System.arraycopy(samples, 0, padded, 0, samples.length);
                // Two bytes per 16-bit sample in little-endian order; each putShort advances the
                // position, so the loop fills the array exactly.
                ByteBuffer buffer = ByteBuffer.allocate(total * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < total; i++) {
                    // Scaled by 32000, e.g. 0.5 becomes 16000 and -1.0 becomes -32000.
                    buffer.putShort((short) (RangesKt.coerceIn(padded[i], -1.0F, 1.0F) * 32000));
                }
                byte[] pcm = buffer.array();
                // Mono AAC at 44100 Hz, profile AAC LC at 128 kbit/s, with input buffers
                // requested up to 16384 bytes.
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
                MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                Intrinsics.checkNotNullExpressionValue(codec, "createEncoderByType(...)");
                MediaMuxer muxer;
                try {
                    // Flag 1 configures the codec as an encoder; no surface or crypto is used.
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    // Output format 0 is MPEG-4. The muxer cannot be started until a track exists,
                    // and the track needs the encoder's reported output format.
                    muxer = new MediaMuxer(tmpFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (Exception e) {
                    // Nothing below would release the codec.
                    codec.release();
                    throw e;
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int trackIndex = -1;
                boolean inputDone = false;
                int inputOffset = 0;
                boolean muxerStarted = false;
                Exception stopError = null;
                try {
                    while (true) {
                        if (!inputDone) {
                            // Waits up to 10 ms for an input buffer; on timeout the loop goes on
                            // to drain output.
                            int inputIndex = codec.dequeueInputBuffer(10000L);
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                                Intrinsics.checkNotNull(inputBuffer);
                                inputBuffer.clear();
                                // Rounded down to an even byte count, so no 16-bit sample is split
                                // across buffers.
                                int size = Math.min(inputBuffer.remaining() / 2 * 2, pcm.length - inputOffset);
                                // The timestamp comes from the bytes already queued: e.g. an
                                // offset of 88200 bytes is 44100 samples, which gives 1000000 µs.
                                long presentationTimeUs = inputOffset / 2 * 1000000L / 44100;
                                if (size <= 0) {
                                    // Once all PCM is queued, an empty end-of-stream buffer makes
                                    // the encoder flush; inputDone stops further input.
                                    codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputDone = true;
                                } else {
                                    inputBuffer.put(pcm, inputOffset, size);
                                    codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                                    inputOffset += size;
                                }
                            }
                        }
                        int outputIndex = codec.dequeueOutputBuffer(info, 10000L);
                        // On the output-format-changed result, the track is added and
                        // the muxer started here, and the loop skips the rest of the pass.
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            trackIndex = muxer.addTrack(codec.getOutputFormat());
                            muxer.start();
                            muxerStarted = true;
                            continue;
                        }
                        if (outputIndex >= 0) {
                            ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                            Intrinsics.checkNotNull(outputBuffer);
                            // Flag 2 marks codec config data, which the muxer takes from the track
                            // format. Zeroing the size keeps it from being written as a sample.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                info.size = 0;
                            }
                            // Output that arrives before the muxer has started is dropped.
                            if (info.size > 0 && muxerStarted) {
                                outputBuffer.position(info.offset);
                                outputBuffer.limit(info.offset + info.size);
                                muxer.writeSampleData(trackIndex, outputBuffer, info);
                            }
                            // Every dequeued buffer is returned to the codec, written or not;
                            // otherwise the encoder runs out of output buffers.
                            codec.releaseOutputBuffer(outputIndex, false);
                            // Flag 4 on output means the encoder has emitted its last data. Apart
                            // from an exception, this is the only way out of the loop.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                break;
                            }
                        }
                    }
                } finally {
                    try {
                        // Any exception from stop is swallowed so that release still runs.
                        codec.stop();
                    } catch (Exception ignored) {
                    }
                    codec.release();
                    // stop is called only on a muxer that was started. A failed stop leaves an
                    // unfinished file: after the finally, it fails the effect instead of being
                    // cached (an error from the loop itself goes on as it is).
                    if (muxerStarted) {
                        try {
                            muxer.stop();
                        } catch (Exception e) {
                            stopError = e;
                        }
                    }
                    muxer.release();
                }
                if (stopError != null) {
                    throw stopError;
                }
                tmpFile.renameTo(outFile);
            }
            Uri uriFromFile = Uri.fromFile(outFile);
            Context applicationContext2 = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
            Intrinsics.checkNotNull(uriFromFile);
            // The duration is read back from the file, for freshly built and cached effects alike.
            long durationMs = MediaHelper.getMediaDurationMs(applicationContext2, uriFromFile);
            // The result pairs the file uri with the duration in milliseconds.
            return new Pair(uriFromFile, new Long(durationMs));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
