package com.pelsalix.api;

public enum StandardTenor {
    NA(0);

    public final byte val;

    StandardTenor(final int val) {
        this.val = (byte) val;
    }

    private static final StandardTenor[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static StandardTenor get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
