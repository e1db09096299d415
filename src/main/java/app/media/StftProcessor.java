/*
 * Turns a chunk of 261120 samples into a grid of complex spectra and back. forward reflect-pads
 * the chunk, cuts 256 Hann-windowed frames 1024 samples apart, transforms each one with
 * FloatFFT_1D and stores bins 0 to 3071 in a plane pair addressed through index. inverse rebuilds
 * each frame from such a pair, overlap-adds the frames and divides by a precomputed window-energy
 * sum. The constructor fixes every size, fills the window and normalisation arrays, and runs an
 * FFT table set-up on a RealFft object before building the FloatFFT_1D. Callers choose the plane,
 * so several spectra can share one array if each keeps its own two planes.
 */
package app.media;

import common.RealFft;
import org.apache.commons.math3.util.FastMath;
import org.jtransforms.fft.FloatFFT_1D;
import org.jtransforms.utils.CommonUtils;
import pl.edu.icm.jlargearrays.FloatLargeArray;
import pl.edu.icm.jlargearrays.LongLargeArray;

import java.util.Arrays;

/**
 * Short-time Fourier transform over fixed-size blocks. forward turns samples into per-frame
 * spectra, and inverse overlap-adds inverse frames back into samples. Every work buffer is a
 * shared field, so calls on one instance must not overlap.
 */
public final class StftProcessor {
    /**
     * Frame length in samples. 7680 = 512 * 15 is not a power of two, and that decides which table
     * branch the constructor takes.
     */
    public final int windowSize;
    /**
     * Frame f starts at f * 1024 in the padded input, so neighbouring frames overlap by 7680 -
     * 1024 = 6656 samples.
     */
    public final int hopSize;
    /**
     * A 7680-point real FFT yields bins 0 to 3840. Only the lowest 3072 of these are stored per
     * frame; higher bins are dropped by forward and left at zero by inverse.
     */
    public final int bandCount;
    /**
     * chunkSize equals (frameCount - 1) * hopSize = 255 * 1024, so the last frame ends exactly at
     * the end of the padded input.
     */
    public final int frameCount;
    public final int chunkSize;
    /**
     * windowSize / 2 is the reflective pad on each side of the chunk. It makes frame f centred on
     * chunk sample f * 1024.
     */
    public final int halfWindow;
    public final int keptSize;
    /**
     * The same periodic Hann window tapers each frame before realForward and weights each inverse
     * frame before it is added into the accumulator.
     */
    public final float[] window;
    public final FloatFFT_1D fft;
    /**
     * Holds one frame at a time: windowed samples and then their packed spectrum in forward, and a
     * packed spectrum and then its time samples in inverse.
     */
    public final float[] frameBuffer;
    /**
     * Reflect-padded copy of the chunk. It is rewritten completely by each forward call.
     */
    public final float[] inputBuffer;
    /**
     * Running overlap-add sum of windowed inverse frames. It is cleared at the start of every
     * inverse call.
     */
    public final float[] outputAccumulator;
    /**
     * At each padded position, the sum of squared window values over all frames, with near-zero
     * sums replaced by 1. inverse divides by it.
     */
    public final float[] normalization;
    /**
     * Multiplies every imaginary part once in forward and once in inverse. At 1 or -1 the two
     * factors multiply to 1, so a forward and inverse round trip keeps the original signs.
     */
    public float scale;

    /**
     * Takes no parameters; every instance gets the same sizes, window and normalisation, and its
     * own work buffers.
     */
    public StftProcessor() {
        this.windowSize = 7680;
        this.hopSize = 1024;
        this.bandCount = 3072;
        frameCount = 256;
        chunkSize = 261120;
        halfWindow = 3840;
        // chunkSize - windowSize = 261120 - 7680.
        this.keptSize = 253440;
        float[] window = new float[7680];
        for (int i = 0; i < StftProcessor.this.windowSize; i++) {
            // Periodic form: it divides by windowSize rather than windowSize - 1. So window[0] = 0
            // and window[3840] = 1, with no second zero at the last index.
            window[i] = (float)(0.5 - 0.5 * Math.cos(6.283185307179586 * i / StftProcessor.this.windowSize));
        }
        this.window = window;

        // Set up the real FFT tables for the window length.
        long size = this.windowSize;
        RealFft fft = new RealFft();
        // Rejects non-positive lengths; with size fixed at 7680 this check never throws.
        if (size < 1L) {
            throw new IllegalArgumentException("n must be greater than 0");
        }
        long doubleSize = size * 2L;
        boolean useLarge;
        // A doubled length above 2^30 switches to jlargearrays storage. Here doubleSize is 15360,
        // far below that, so the int-array branch runs.
        if (doubleSize > 1073741824) {
            useLarge = true;
        } else {
            useLarge = false;
        }
        fft.useLargeArrays = useLarge;
        int n = (int) size;
        fft.size = n;
        fft.sizeLong = size;
        int[] factors = RealFft.factors;
        // Power-of-two sizes use plan 1; sizes whose remainder after the small factors
        // is at least 211 use plan 3; the rest use plan 2.
        if (!useLarge) {
            // (size - 1) & size is zero only for powers of two. For 7680, 7680 & 7679 = 7168,
            // which is not zero, so this non-power-of-two branch is entered.
            if (size <= 0L || (size - 1L & size) != 0L) {
                if (CommonUtils.getReminder(size, factors) >= 211L) {
                    fft.plan = 3;
                    int twiceN = n * 2;
                    // Starts from 2n - 1, the shortest length that holds the linear convolution of
                    // two length-n sequences. It is then padded to a power of two.
                    int bluestein = twiceN - 1;
                    if (bluestein < 1) {
                        throw new IllegalArgumentException("x must be greater or equal 1");
                    }
                    // Round up to the next power of two.
                    if ((twiceN - 2 & bluestein) != 0) {
                        // Smearing the highest set bit into every lower bit and then adding 1
                        // gives the next power of two. For n = 7680, 15359 becomes 16383 and then
                        // 16384.
                        int bits = bluestein >>> 1 | bluestein;
                        bits = bits | bits >>> 2;
                        bits = bits | bits >>> 4;
                        bits = bits | bits >>> 8;
                        bluestein = (bits | bits >>> 16) + 1;
                    }
                    fft.bluesteinSize = bluestein;
                    // The kernel stores bluesteinSize complex values as interleaved real and
                    // imaginary floats, hence twice that many floats.
                    int kernelLength = bluestein * 2;
                    float[] kernel = new float[kernelLength];
                    fft.bluesteinKernel = kernel;
                    fft.bluesteinKernelScaled = new float[kernelLength];
                    // Bit-reversal work area of (2^(floor(log2 M) / 2) + 2) + 2 entries. For M =
                    // 16384: floor(log2) = 14, half is 7, and 128 + 2 + 2 = 132.
                    int[] bitReversal = new int[(int) FastMath.ceil((1 << (int) (FastMath.log(bluestein + 0.5F) / FastMath.log(2.0)) / 2) + 2) + 2];
                    fft.bitReversal = bitReversal;
                    float[] twiddles = new float[bluestein];
                    fft.twiddles = twiddles;
                    // One M-float array holds both tables. makewt fills the first twiddleCount = M
                    // / 2 entries, and makect writes cosineCount = M / 4 cosines after them. For M
                    // = 16384 these counts are 8192 and 4096.
                    int twiddleCount = kernelLength >> 2;
                    fft.twiddleCount = twiddleCount;
                    CommonUtils.makewt(twiddleCount, bitReversal, twiddles);
                    CommonUtils.makect(fft.cosineCount = bluestein >> 2, twiddles, twiddleCount, bitReversal);
                    // Step pi / n, so complex entry k gets the chirp angle pi * k^2 / n.
                    float step = 3.1415927F / n;
                    kernel[0] = 1.0F;
                    kernel[1] = 0.0F;
                    int phase = 0;
                    for (int k = 1; k < n; k++) {
                        int idx = k * 2;
                        // Adding the odd number 2k - 1 each step keeps phase equal to k^2 without
                        // any multiply: k = 1, 2, 3 give 1, 4, 9. Because 2k - 1 < 2n, one
                        // subtraction of 2n keeps phase below 2n and the angle inside [0, 2 * pi).
                        phase = idx - 1 + phase;
                        if (phase >= twiceN) {
                            phase -= twiceN;
                        }
                        double angle = phase * step;
                        kernel[idx] = (float) FastMath.cos(angle);
                        idx++;
                        kernel[idx] = (float) FastMath.sin(angle);
                    }
                    int paddedSize = fft.bluesteinSize;
                    // The scaled copy is the kernel times 1 / M.
                    float inverseSize = 1.0F / paddedSize;
                    float first = kernel[0] * inverseSize;
                    float[] scaled = fft.bluesteinKernelScaled;
                    scaled[0] = first;
                    scaled[1] = kernel[1] * inverseSize;
                    // Each complex entry k >= 1 is also written at M - k (float index 2M - 2k),
                    // the wrap-around spot for a negative index in a length-M circular
                    // convolution. Complex entries n to M - n keep the zeros a new Java array
                    // starts with.
                    for (int k = 2; k < twiceN; k += 2) {
                        scaled[k] = kernel[k] * inverseSize;
                        int next = k + 1;
                        scaled[next] = kernel[next] * inverseSize;
                        int mirror = paddedSize * 2 - k;
                        scaled[mirror] = scaled[k];
                        scaled[mirror + 1] = scaled[next];
                    }
                    int count = fft.twiddleCount;
                    float[] table = fft.twiddles;
                    // cftbsub transforms the scaled kernel in place over 2M floats, that is M
                    // complex values, using the bit-reversal and twiddle tables built just above.
                    CommonUtils.cftbsub(paddedSize * 2, fft.bluesteinKernelScaled, 0, fft.bitReversal, count, table);
                } else {
                    fft.plan = 2;
                    // mixedTable is 4n + 15 floats. Complex twiddles start at 2n and a header sits
                    // at 4n: the length, then the factor count, then the factors from 4n + 2.
                    // realMixedTable uses the same header layout at 2n.
                    int mixedOffset = n * 4;
                    fft.mixedTable = new float[mixedOffset + 15];
                    int twiceSize = n * 2;
                    fft.realMixedTable = new float[twiceSize + 15];
                    // Length 1 needs no factors or twiddles, so its table stays all zeros.
                    if (n != 1) {
                        int factor = 0;
                        int factorIndex = 0;
                        int factorCount = 0;
                        int remaining = n;
                        factorLoop:
                        while (true) {
                            // Trial divisors: the first four come from RealFft.factors, and each
                            // later try is the previous divisor plus 2.
                            int nextIndex = factorIndex + 1;
                            if (nextIndex <= 4) {
                                factor = factors[factorIndex];
                            } else {
                                factor += 2;
                            }
                            // Divides out the current divisor as many times as it goes evenly. A
                            // non-zero remainder moves on to the next divisor.
                            while (true) {
                                int quotient = remaining / factor;
                                if (remaining - factor * quotient != 0) {
                                    factorIndex = nextIndex;
                                    break;
                                }
                                int found = factorCount + 1;
                                float[] table = fft.mixedTable;
                                table[factorCount + 2 + mixedOffset] = factor;
                                // A factor of 2 found after other factors is moved to the front.
                                // Slots 2 to found shift up by one, and slot 2 then gets 2.0.
                                if (factor == 2 && found != 1) {
                                    for (int k = 2; k <= found; k++) {
                                        int at = found - k + 2 + mixedOffset;
                                        table[at + 1] = table[at];
                                    }
                                    table[mixedOffset + 2] = 2.0F;
                                }
                                // A quotient of 1 means n is fully factored. The length and factor
                                // count go into the header, and then the twiddles are filled stage
                                // by stage.
                                if (quotient == 1) {
                                    float total = table[mixedOffset] = n;
                                    table[mixedOffset + 1] = found;
                                    float angleStep = 6.2831855F / total;
                                    int stage = 1;
                                    int product = 1;
                                    int position = 1;
                                    // For a stage of radix r, product is the product of the
                                    // earlier radices and span = n / (product * r). Each run j
                                    // from 1 to r - 1 begins with the pair (1, 0), then adds span
                                    // cos and sin pairs of m * j * product * 2 * pi / n, for m = 1
                                    // to span.
                                    while (stage <= found) {
                                        stage++;
                                        int radix = (int) table[stage + mixedOffset];
                                        int nextProduct = product * radix;
                                        int span = n / nextProduct;
                                        int limit = span + span + 2;
                                        int radixMinusOne = radix - 1;
                                        int offset = 0;
                                        for (int j = 1; j <= radixMinusOne; j++) {
                                            table[position - 1 + twiceSize] = 1.0F;
                                            int start = position + twiceSize;
                                            table[start] = 0.0F;
                                            offset += product;
                                            float baseAngle = offset * angleStep;
                                            float multiple = 0.0F;
                                            for (int k = 4; k <= limit; k += 2) {
                                                position += 2;
                                                multiple += 1.0F;
                                                int at = position + twiceSize;
                                                double angle = multiple * baseAngle;
                                                table[at - 1] = (float) FastMath.cos(angle);
                                                table[at] = (float) FastMath.sin(angle);
                                            }
                                            // For radices above 5, the run's last pair is copied
                                            // over its leading (1, 0) pair.
                                            if (radix > 5) {
                                                int at = position + twiceSize;
                                                table[start - 1] = table[at - 1];
                                                table[start] = table[at];
                                            }
                                        }
                                        product = nextProduct;
                                    }
                                    break factorLoop;
                                }
                                remaining = quotient;
                                factorCount = found;
                            }
                        }
                    }
                    int sizeValue = fft.size;
                    // The same factoring is repeated for realMixedTable. Its header is at 2n and
                    // its twiddles start at float n.
                    if (sizeValue != 1) {
                        int realOffset = sizeValue * 2;
                        int remaining = sizeValue;
                        int factor = 0;
                        int factorIndex = 0;
                        int factorCount = 0;
                        realFactorLoop:
                        while (true) {
                            int nextIndex = factorIndex + 1;
                            if (nextIndex <= 4) {
                                factor = factors[factorIndex];
                            } else {
                                factor += 2;
                            }
                            while (true) {
                                int quotient = remaining / factor;
                                if (remaining - factor * quotient != 0) {
                                    factorIndex = nextIndex;
                                    break;
                                }
                                int found = factorCount + 1;
                                float[] table = fft.realMixedTable;
                                table[factorCount + 2 + realOffset] = factor;
                                if (factor == 2 && found != 1) {
                                    for (int k = 2; k <= found; k++) {
                                        int at = found - k + 2 + realOffset;
                                        table[at + 1] = table[at];
                                    }
                                    table[realOffset + 2] = 2.0F;
                                }
                                if (quotient == 1) {
                                    float total = table[realOffset] = sizeValue;
                                    table[realOffset + 1] = found;
                                    float angleStep = 6.2831855F / total;
                                    // With a single factor (factorCount 0) there are no stage
                                    // twiddles, so only the header is written.
                                    if (factorCount == 0) {
                                        break realFactorLoop;
                                    }
                                    int stage = 1;
                                    int position = 0;
                                    int product = 1;
                                    // Only the first factorCount radices, all but the last, get
                                    // twiddles. Each run j stores pairs for m = 1 to (span - 1) /
                                    // 2 from position onward, and then position moves on by span.
                                    while (stage <= factorCount) {
                                        stage++;
                                        int radix = (int) table[stage + realOffset];
                                        int nextProduct = product * radix;
                                        int span = sizeValue / nextProduct;
                                        int radixMinusOne = radix - 1;
                                        int offset = 0;
                                        for (int j = 1; j <= radixMinusOne; j++) {
                                            offset += product;
                                            float baseAngle = offset * angleStep;
                                            int at = position;
                                            float multiple = 0.0F;
                                            for (int k = 3; k <= span; k += 2) {
                                                at += 2;
                                                multiple += 1.0F;
                                                int slot = at + sizeValue;
                                                double angle = multiple * baseAngle;
                                                table[slot - 2] = (float) FastMath.cos(angle);
                                                table[slot - 1] = (float) FastMath.sin(angle);
                                            }
                                            position += span;
                                        }
                                        product = nextProduct;
                                    }
                                    break realFactorLoop;
                                }
                                factorCount = found;
                                remaining = quotient;
                            }
                        }
                    }
                }
            } else {
                // Power-of-two lengths use the split-radix tables directly: n twiddle floats, with
                // twiddleCount n / 2 and cosineCount n / 4.
                fft.plan = 1;
                int[] bitReversal = new int[(int) FastMath.ceil((1 << (int) (FastMath.log(size + 0.5F) / FastMath.log(2.0)) / 2) + 2) + 2];
                fft.bitReversal = bitReversal;
                float[] twiddles = new float[n];
                fft.twiddles = twiddles;
                int twiddleCount = n * 2 >> 2;
                fft.twiddleCount = twiddleCount;
                CommonUtils.makewt(twiddleCount, bitReversal, twiddles);
                CommonUtils.makect(fft.cosineCount = n >> 2, twiddles, twiddleCount, bitReversal);
            }
        } else if (size <= 0L || (size - 1L & size) != 0L) {
            // Above the 2^30 threshold the same three-way choice is made with long arithmetic. It
            // uses zero-filled FloatLargeArray and LongLargeArray storage in place of int-indexed
            // arrays, and the steps match the int branches.
            if (CommonUtils.getReminder(size, factors) >= 211L) {
                fft.plan = 3;
                long bluestein = doubleSize - 1L;
                if (bluestein < 1L) {
                    throw new IllegalArgumentException("x must be greater or equal 1");
                }
                // Round up to the next power of two.
                if ((doubleSize - 2L & bluestein) != 0L) {
                    // The extra >>> 32 step lets the bit smear reach all 64 bits of a long.
                    long bits = bluestein | bluestein >>> 1;
                    bits = bits | bits >>> 2;
                    bits = bits | bits >>> 4;
                    bits = bits | bits >>> 8;
                    bits = bits | bits >>> 16;
                    bluestein = (bits | bits >>> 32) + 1L;
                }
                fft.bluesteinSizeLong = bluestein;
                long kernelLength = bluestein * 2L;
                FloatLargeArray kernel = new FloatLargeArray(kernelLength, true);
                fft.bluesteinKernelLarge = kernel;
                fft.bluesteinKernelScaledLarge = new FloatLargeArray(kernelLength, true);
                long bitReversalLength = (long) FastMath.ceil((1L << (int) ((long) (FastMath.log(bluestein + 0.5F) / FastMath.log(2.0)) / 2L)) + 2L) + 2L;
                LongLargeArray bitReversal = new LongLargeArray(bitReversalLength, true);
                fft.bitReversalLarge = bitReversal;
                FloatLargeArray twiddles = new FloatLargeArray(bluestein, true);
                fft.twiddlesLarge = twiddles;
                long twiddleCount = kernelLength >> 2;
                fft.twiddleCountLong = twiddleCount;
                CommonUtils.makewt(twiddleCount, bitReversal, twiddles);
                CommonUtils.makect(fft.cosineCountLong = bluestein >> 2, twiddles, twiddleCount, bitReversal);
                float step = 3.1415927F / size;
                kernel.setFloat(0L, 1.0F);
                kernel.setFloat(1L, 0.0F);
                long phase = 0L;
                for (int k = 1; k < size; k++) {
                    int idx = k * 2;
                    // As in the int branch, phase accumulates k^2 mod 2n for the chirp angle pi *
                    // k^2 / n.
                    phase += (long) (idx - 1);
                    if (phase >= doubleSize) {
                        phase -= doubleSize;
                    }
                    long at = idx;
                    double angle = phase * step;
                    kernel.setFloat(at, (float) FastMath.cos(angle));
                    idx++;
                    kernel.setFloat(idx, (float) FastMath.sin(angle));
                }
                long paddedSize = fft.bluesteinSizeLong;
                float inverseSize = 1.0F / paddedSize;
                float first = kernel.getFloat(0L) * inverseSize;
                FloatLargeArray scaled = fft.bluesteinKernelScaledLarge;
                scaled.setFloat(0L, first);
                scaled.setFloat(1L, kernel.getFloat(1L) * inverseSize);
                int k = 2;
                while (true) {
                    long at = k;
                    if (at >= doubleSize) {
                        break;
                    }
                    scaled.setFloat(at, kernel.getFloat(at) * inverseSize);
                    long next = k + 1;
                    scaled.setFloat(next, kernel.getFloat(next) * inverseSize);
                    // Mirrors each scaled entry to the wrap-around index 2M - k, as in the int
                    // branch.
                    long mirror = paddedSize * 2L - at;
                    scaled.setFloat(mirror, scaled.getFloat(at));
                    scaled.setFloat(mirror + 1L, scaled.getFloat(next));
                    k += 2;
                }
                long count = fft.twiddleCountLong;
                FloatLargeArray table = fft.twiddlesLarge;
                CommonUtils.cftbsub(paddedSize * 2L, fft.bluesteinKernelScaledLarge, 0L, fft.bitReversalLarge, count, table);
            } else {
                fft.plan = 2;
                // Large-array version of the mixed-radix plan, with header offsets 4n and 2n as in
                // the int branch.
                long mixedOffset = size * 4L;
                fft.mixedTableLarge = new FloatLargeArray(mixedOffset + 15L, true);
                fft.realMixedTableLarge = new FloatLargeArray(15L + doubleSize, true);
                if (size != 1L) {
                    long remaining = size;
                    long factorIndex = 0L;
                    long factor = 0L;
                    long factorCount = 0L;
                    largeFactorLoop:
                    while (true) {
                        long nextIndex = factorIndex + 1L;
                        if (nextIndex <= 4L) {
                            factor = factors[(int) factorIndex];
                        } else {
                            factor += 2L;
                        }
                        while (true) {
                            long quotient = remaining / factor;
                            if (remaining - factor * quotient != 0L) {
                                factorIndex = nextIndex;
                                break;
                            }
                            long found = factorCount + 1L;
                            FloatLargeArray table = fft.mixedTableLarge;
                            table.setFloat(factorCount + 2L + mixedOffset, factor);
                            if (factor == 2L && found != 1L) {
                                for (long j = 2L; j <= found; j += 1L) {
                                    long at = found - j + 2L + mixedOffset;
                                    table.setFloat(at + 1L, table.getFloat(at));
                                }
                                table.setFloat(mixedOffset + 2L, 2.0F);
                            }
                            if (quotient == 1L) {
                                float total = size;
                                table.setFloat(mixedOffset, total);
                                table.setFloat(mixedOffset + 1L, found);
                                float angleStep = 6.2831855F / total;
                                long stage = 1L;
                                long product = 1L;
                                long position = 1L;
                                while (stage <= found) {
                                    stage += 1L;
                                    long radix = (long) table.getFloat(stage + mixedOffset);
                                    long nextProduct = product * radix;
                                    long span = size / nextProduct;
                                    long limit = span + span + 2L;
                                    long radixMinusOne = radix - 1L;
                                    long offset = 0L;
                                    for (long j = 1L; j <= radixMinusOne; j += 1L) {
                                        table.setFloat(position - 1L + doubleSize, 1.0F);
                                        long start = position + doubleSize;
                                        table.setFloat(start, 0.0F);
                                        offset += product;
                                        float baseAngle = offset * angleStep;
                                        float multiple = 0.0F;
                                        for (long t = 4L; t <= limit; t += 2L) {
                                            position += 2L;
                                            multiple += 1.0F;
                                            long at = position + doubleSize;
                                            double angle = multiple * baseAngle;
                                            table.setFloat(at - 1L, (float) FastMath.cos(angle));
                                            table.setFloat(at, (float) FastMath.sin(angle));
                                        }
                                        if (radix > 5L) {
                                            long at = position + doubleSize;
                                            table.setFloat(start - 1L, table.getFloat(at - 1L));
                                            table.setFloat(start, table.getFloat(at));
                                        }
                                    }
                                    product = nextProduct;
                                }
                                break largeFactorLoop;
                            }
                            factorCount = found;
                            remaining = quotient;
                        }
                    }
                }
                long sizeValue = fft.sizeLong;
                if (sizeValue != 1L) {
                    // Real-input table for the large case; it skips stage twiddles when there is a
                    // single factor.
                    long realOffset = sizeValue * 2L;
                    long remaining = sizeValue;
                    long factorIndex = 0L;
                    long factor = 0L;
                    long factorCount = 0L;
                    largeRealFactorLoop:
                    while (true) {
                        long nextIndex = factorIndex + 1L;
                        if (nextIndex <= 4L) {
                            factor = factors[(int) factorIndex];
                        } else {
                            factor += 2L;
                        }
                        while (true) {
                            long quotient = remaining / factor;
                            if (remaining - factor * quotient != 0L) {
                                factorIndex = nextIndex;
                                break;
                            }
                            long found = factorCount + 1L;
                            FloatLargeArray table = fft.realMixedTableLarge;
                            table.setFloat(factorCount + 2L + realOffset, factor);
                            if (factor == 2L && found != 1L) {
                                for (long j = 2L; j <= found; j += 1L) {
                                    long at = found - j + 2L + realOffset;
                                    table.setFloat(at + 1L, table.getFloat(at));
                                }
                                table.setFloat(realOffset + 2L, 2.0F);
                            }
                            if (quotient == 1L) {
                                float total = sizeValue;
                                table.setFloat(realOffset, total);
                                table.setFloat(realOffset + 1L, found);
                                float angleStep = 6.2831855F / total;
                                if (factorCount == 0L) {
                                    break largeRealFactorLoop;
                                }
                                long position = 0L;
                                long product = 1L;
                                long stage = 1L;
                                while (stage <= factorCount) {
                                    stage += 1L;
                                    long radix = (long) table.getFloat(stage + realOffset);
                                    long nextProduct = product * radix;
                                    long span = sizeValue / nextProduct;
                                    long radixMinusOne = radix - 1L;
                                    long offset = 0L;
                                    for (long j = 1L; j <= radixMinusOne; j += 1L) {
                                        offset += product;
                                        float baseAngle = offset * angleStep;
                                        long at = position;
                                        float multiple = 0.0F;
                                        for (long t = 3L; t <= span; t += 2L) {
                                            at += 2L;
                                            multiple += 1.0F;
                                            long slot = at + sizeValue;
                                            double angle = multiple * baseAngle;
                                            table.setFloat(slot - 2L, (float) FastMath.cos(angle));
                                            table.setFloat(slot - 1L, (float) FastMath.sin(angle));
                                        }
                                        position += span;
                                    }
                                    product = nextProduct;
                                }
                                break largeRealFactorLoop;
                            }
                            remaining = quotient;
                            factorCount = found;
                        }
                    }
                }
            }
        } else {
            fft.plan = 1;
            // Large power-of-two plan: twiddleCount is doubleSize / 4 = n / 2, and cosineCount is
            // n / 4.
            long bitReversalLength = (long) FastMath.ceil((1L << (int) ((long) (FastMath.log(size + 0.5F) / FastMath.log(2.0)) / 2L)) + 2L) + 2L;
            LongLargeArray bitReversal = new LongLargeArray(bitReversalLength, true);
            fft.bitReversalLarge = bitReversal;
            FloatLargeArray twiddles = new FloatLargeArray(size, true);
            fft.twiddlesLarge = twiddles;
            long twiddleCount = doubleSize >> 2;
            fft.twiddleCountLong = twiddleCount;
            CommonUtils.makewt(twiddleCount, bitReversal, twiddles);
            CommonUtils.makect(fft.cosineCountLong = size >> 2, twiddles, twiddleCount, bitReversal);
        }
        // The tables above are JTransforms' own FloatFFT_1D set-up; the transforms run on the real
        // FloatFFT_1D, which builds the same plan for this size.
        this.fft = new FloatFFT_1D(fft.sizeLong);

        // Work buffers are windowSize + chunkSize = 268800 floats, exactly from the start of
        // the first frame to the end of the last.
        frameBuffer = new float[StftProcessor.this.windowSize];
        inputBuffer = new float[StftProcessor.this.windowSize + StftProcessor.this.chunkSize];
        outputAccumulator = new float[StftProcessor.this.windowSize + StftProcessor.this.chunkSize];
        // norm[p] sums window[i]^2 over every frame f with f * 1024 + i = p. That is the combined
        // analysis-times-synthesis weight that inverse's overlap-add puts on position p.
        float[] norm = new float[StftProcessor.this.windowSize + StftProcessor.this.chunkSize];
        for (int f = 0; f < StftProcessor.this.frameCount; f++) {
            for (int i = 0; i < StftProcessor.this.windowSize; i++) {
                float w = StftProcessor.this.window[i];
                norm[f * StftProcessor.this.hopSize + i] += w * w;
            }
        }
        for (int i = 0; i < StftProcessor.this.windowSize + StftProcessor.this.chunkSize; i++) {
            // Positions with almost no window coverage get 1, so inverse never divides by zero.
            // Index 0, covered only by window[0] = 0, is one of them.
            if (norm[i] < 1.0E-11f) norm[i] = 1f;
        }
        normalization = norm;
        scale = 1f;
    }

    /**
     * Flat layout: plane selects a plane of bandCount * frameCount floats, then band selects the
     * band and frame the frame. For example, index(1, 0, 0) = 3072 * 256 = 786432.
     */
    public final int index(int plane, int band, int frame) {
        // Ranges are not checked. For example, band 3072 of plane p gives the same index as band 0
        // of plane p + 1.
        return (plane * StftProcessor.this.bandCount + band) * StftProcessor.this.frameCount + frame;
    }

    /**
     * Inverse path. It reads the spectra in plane (real part) and plane + 1 (imaginary part) of
     * spectra and writes chunkSize samples into samples.
     */
    public final void inverse(float[] spectra, int plane, float[] samples) {
        float[] acc = StftProcessor.this.outputAccumulator;
        // Frames are added into acc with +=, so clearing it first keeps values from an earlier
        // call out of this output.
        Arrays.fill(acc, 0f);
        for (int f = 0; f < StftProcessor.this.frameCount; f++) {
            // Pack one frame's spectrum
            float[] buffer = StftProcessor.this.frameBuffer;
            // Zeroing leaves slots 6144 and up empty, so bins 3072 to 3839 enter realInverse as
            // zero.
            Arrays.fill(buffer, 0f);
            // JTransforms' real packing puts bin 0's real part in slot 0 and the Nyquist bin's
            // real part in slot 1. Bin b above 0 takes slots 2b and 2b + 1.
            buffer[0] = spectra[index(plane, 0, f)];
            // Slot 1 is always zero, and band 0 of the imaginary plane is never read.
            buffer[1] = 0f;
            for (int b = 1; b < StftProcessor.this.bandCount; b++) {
                int k = 2 * b;
                buffer[k] = spectra[index(plane, b, f)];
                buffer[k + 1] = StftProcessor.this.scale * spectra[index(plane + 1, b, f)];
            }
            // Scaled by 1 / windowSize, so a forward and inverse pair gives back the frame.
            fft.realInverse(buffer, 0, true);
            // Frame f is weighted by the window and added into acc from f * 1024 to f * 1024 +
            // 7679, the same span forward read it from.
            for (int i = 0; i < StftProcessor.this.windowSize; i++) {
                acc[f * StftProcessor.this.hopSize + i] += buffer[i] * StftProcessor.this.window[i];
            }
        }
        // Skipping halfWindow removes the centring pad, so samples[i] lines up with input sample i.
        for (int i = 0; i < StftProcessor.this.chunkSize; i++) {
            // For example, samples[0] = acc[3840] / normalization[3840]. Dividing by the summed
            // squared window removes the combined analysis and synthesis weighting.
            samples[i] = acc[i + StftProcessor.this.halfWindow] / StftProcessor.this.normalization[i + StftProcessor.this.halfWindow];
        }
    }

    /**
     * Forward path. samples must hold chunkSize samples from sampleOffset on. spectra must hold
     * (plane + 2) * 786432 floats, because band b of frame f goes to plane and plane + 1.
     */
    public final void forward(int sampleOffset, int plane, float[] samples, float[] spectra) {
        float[] input = StftProcessor.this.inputBuffer;
        // Builds the 268800-float padded input by reflecting halfWindow samples beyond each end of
        // the chunk.
        for (int i = 0; i < StftProcessor.this.chunkSize + StftProcessor.this.windowSize; i++) {
            // Reflects without repeating the edge sample. i = 0 reads sample 3840, and j =
            // chunkSize reads sample chunkSize - 2.
            int j = i - StftProcessor.this.halfWindow;
            if (j < 0) j = -j;
            // One reflection is enough because halfWindow (3840) is smaller than chunkSize. Every
            // read stays within samples[sampleOffset] to samples[sampleOffset + chunkSize - 1].
            if (j >= StftProcessor.this.chunkSize) j = 2 * StftProcessor.this.chunkSize - 2 - j;
            input[i] = samples[sampleOffset + j];
        }
        for (int f = 0; f < StftProcessor.this.frameCount; f++) {
            float[] buffer = StftProcessor.this.frameBuffer;
            // Frame f is the windowed slice input[f * 1024] to input[f * 1024 + 7679].
            for (int i = 0; i < StftProcessor.this.windowSize; i++) {
                buffer[i] = input[f * StftProcessor.this.hopSize + i] * StftProcessor.this.window[i];
            }
            // realForward applies no scaling and leaves the packed layout in buffer. Slot 1, the
            // Nyquist real part, is never copied out.
            fft.realForward(buffer, 0);
            spectra[index(plane, 0, f)] = buffer[0];
            // Bin 0 of a real signal has no imaginary part, so the imaginary plane stores 0 there.
            spectra[index(plane + 1, 0, f)] = 0f;
            // Only bins 1 to 3071 are copied. Bins 3072 to 3839, the top fifth of the 3840
            // non-Nyquist bins, are dropped.
            for (int b = 1; b < StftProcessor.this.bandCount; b++) {
                int k = 2 * b;
                spectra[index(plane, b, f)] = buffer[k];
                spectra[index(plane + 1, b, f)] = StftProcessor.this.scale * buffer[k + 1];
            }
        }
    }
}
