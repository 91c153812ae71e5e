package com.pelsalix.api;

import java.math.BigDecimal;

/**
 * Decimal amount of risk limits and usages. NA (not available) and NDA are distinct shared
 * instances that hold no value; callers compare them by reference.
 */
public final class MFDecimal {
    public static final MFDecimal NA = new MFDecimal(null, "NA");
    public static final MFDecimal NDA = new MFDecimal(null, "NDA");
    public static final MFDecimal ZERO = new MFDecimal(BigDecimal.ZERO, null);

    private final BigDecimal value;
    private final String name;

    private MFDecimal(BigDecimal value, String name) {
        this.value = value;
        this.name = name;
    }

    /** Takes a plain decimal, "NA" (or "") and "NDA". */
    public static MFDecimal valueOf(String s) {
        if (s.isEmpty() || s.equals(NA.name)) return NA;
        if (s.equals(NDA.name)) return NDA;
        return new MFDecimal(new BigDecimal(s), null);
    }

    /** NaN and infinities give NA. */
    public static MFDecimal valueOf(double d) {
        return Double.isNaN(d) || Double.isInfinite(d) ? NA : new MFDecimal(BigDecimal.valueOf(d), null);
    }

    public static boolean isValid(MFDecimal d) {
        return d != null && d.value != null;
    }

    /** False when either side holds no value. */
    public boolean gte(MFDecimal o) {
        return isValid(this) && isValid(o) && value.compareTo(o.value) >= 0;
    }

    public MFDecimal abs() {
        return isValid(this) ? new MFDecimal(value.abs(), null) : this;
    }

    /** NaN for NA and NDA. */
    public double toDouble() {
        return isValid(this) ? value.doubleValue() : Double.NaN;
    }

    @Override
    public String toString() {
        return isValid(this) ? value.stripTrailingZeros().toPlainString() : name;
    }
}
