package com.pelsalix.api;

public enum APITest {
    INVOKE_EVENT_REPORT(0), FORCE_LOCAL_DISCONNECT(1);

    public final byte val;

    APITest(final int val) {
        this.val = (byte) val;
    }

    private static final APITest[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static APITest get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
