package com.pelsalix.api;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Fixed-point decimal: the value times 10^9 held in one long, which is also what goes on the
 * wire. NA is the reserved raw value Long.MIN_VALUE.
 */
public final class MFFloat {
    private static final int SCALE = 9;
    public static final MFFloat NA = new MFFloat(Long.MIN_VALUE);
    public static final MFFloat ZERO = new MFFloat(0);

    private final long raw;

    public MFFloat(long raw) {
        this.raw = raw;
    }

    /** Parses a plain decimal such as "10", "10." or "-0.25"; digits past the 9th are rounded. */
    public MFFloat(String s) {
        this(new BigDecimal(s));
    }

    private MFFloat(BigDecimal v) {
        this(v.setScale(SCALE, RoundingMode.HALF_UP).unscaledValue().longValueExact());
    }

    public static MFFloat valueOf(String s) {
        return new MFFloat(s);
    }

    /** The value rounded to the given number of decimal digits (at most 9). */
    public static MFFloat valueOf(double d, int digits) {
        return new MFFloat(BigDecimal.valueOf(d).setScale(Math.min(digits, SCALE), RoundingMode.HALF_UP));
    }

    public static boolean isValid(MFFloat f) {
        return f != null && f.raw != Long.MIN_VALUE;
    }

    public long toLong() {
        return raw;
    }

    // NA in either operand gives NA.
    public MFFloat add(MFFloat o) {
        return isValid(this) && isValid(o) ? new MFFloat(raw + o.raw) : NA;
    }

    public MFFloat sub(MFFloat o) {
        return isValid(this) && isValid(o) ? new MFFloat(raw - o.raw) : NA;
    }

    public boolean lte(MFFloat o) {
        return raw <= o.raw;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MFFloat && ((MFFloat)o).raw == raw;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(raw);
    }

    @Override
    public String toString() {
        return isValid(this) ? BigDecimal.valueOf(raw, SCALE).stripTrailingZeros().toPlainString() : "NA";
    }
}
