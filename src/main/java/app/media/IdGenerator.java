/*
 * Holds a process-wide id counter starting at 1 and formats millisecond durations as minutes,
 * seconds and hundredths.
 */
package app.media;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.ranges.RangesKt;

public abstract class IdGenerator {

    public static final String formatDuration(long ms) {
        long safeMs = RangesKt.coerceAtLeast(ms, 0L);
        // Example: 125678 ms gives 12567 centis, so 2:05.67; negative input prints 0:00.00.
        long totalCentis = safeMs / 10;
        long centis = totalCentis % 100;
        long seconds = (totalCentis / 100) % 60;
        long minutes = totalCentis / 6000;
        return String.format(Locale.US, "%d:%02d.%02d", minutes, seconds, centis);
    }
    public static final AtomicLong nextId = new AtomicLong(1);

}
