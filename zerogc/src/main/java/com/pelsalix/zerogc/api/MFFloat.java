package com.pelsalix.zerogc.api;

import java.math.BigDecimal;

/**
 * Fixed-point decimal held in one long, the value times 10^9; that raw long is what goes on the
 * wire. Decoding refills a holder in place. NA is the reserved raw value Long.MIN_VALUE.
 */
public final class MFFloat {
    public static final MFFloat NA = new MFFloat(Long.MIN_VALUE);

    long value;

    public MFFloat() {
    }

    public MFFloat(long raw) {
        value = raw;
    }

    public long toLong() {
        return value;
    }

    public void deepCopy(MFFloat src) {
        value = src.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MFFloat && ((MFFloat) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    /** Plain decimal without trailing zeros, e.g. 1.25 or 1000000; NA prints "NA". */
    @Override
    public String toString() {
        return value == Long.MIN_VALUE ? "NA" : BigDecimal.valueOf(value, 9).stripTrailingZeros().toPlainString();
    }
}
