package com.pelsalix.api;

public enum InstrumentType {
    SPOT(0);

    public final byte val;

    InstrumentType(final int val) {
        this.val = (byte) val;
    }

    private static final InstrumentType[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static InstrumentType get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
