package com.pelsalix.api;

public enum Side {
    BID(0), OFR(1), BOTH(2);

    public final byte val;

    Side(final int val) {
        this.val = (byte) val;
    }

    private static final Side[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static Side get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
