/*
 * Lifts a long to at least one above the fixed lastValue, passing any larger value through
 * unchanged.
 */
package app.media;

import java.util.function.LongUnaryOperator;

public final class AtLeastNextOperator implements LongUnaryOperator {
    public final long lastValue;

    public AtLeastNextOperator(long lastValue) {
        this.lastValue = lastValue;
    }

    @Override
    public final long applyAsLong(long value) {
        // With lastValue 7, an input of 3 yields 8, and 12 stays 12.
        return Math.max(value, this.lastValue + 1);
    }
}
