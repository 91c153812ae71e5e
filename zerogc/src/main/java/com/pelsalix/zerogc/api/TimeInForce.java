package com.pelsalix.zerogc.api;

public enum TimeInForce {
    GTC(0), IOC(1), DAY(2), FOK(3);

    public final byte val;

    TimeInForce(final int val) {
        this.val = (byte) val;
    }

    private static final TimeInForce[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static TimeInForce get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
