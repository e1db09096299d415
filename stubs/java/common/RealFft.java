// Stand-in: the private plan state of JTransforms' org.jtransforms.fft.FloatFFT_1D (n, nl, plan,
// nBluestein, bk1, bk2, ip, w, nw, nc, wtable, wtable_r and their large-array twins, and the
// factor list {4, 2, 3, 5}), which StftProcessor's inlined copy of the FloatFFT_1D constructor
// fills in. The transforms themselves run on the real FloatFFT_1D.
package common;

import pl.edu.icm.jlargearrays.FloatLargeArray;
import pl.edu.icm.jlargearrays.LongLargeArray;

public final class RealFft {
    public static final int[] factors = {4, 2, 3, 5};

    public boolean useLargeArrays;
    public int size;
    public long sizeLong;
    // 1 split-radix, 2 mixed-radix, 3 Bluestein.
    public int plan;

    public int bluesteinSize;
    public float[] bluesteinKernel;
    public float[] bluesteinKernelScaled;
    public int[] bitReversal;
    public float[] twiddles;
    public int twiddleCount;
    public int cosineCount;
    public float[] mixedTable;
    public float[] realMixedTable;

    public long bluesteinSizeLong;
    public FloatLargeArray bluesteinKernelLarge;
    public FloatLargeArray bluesteinKernelScaledLarge;
    public LongLargeArray bitReversalLarge;
    public FloatLargeArray twiddlesLarge;
    public long twiddleCountLong;
    public long cosineCountLong;
    public FloatLargeArray mixedTableLarge;
    public FloatLargeArray realMixedTableLarge;
}
