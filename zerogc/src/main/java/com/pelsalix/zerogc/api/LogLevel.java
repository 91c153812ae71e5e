package com.pelsalix.zerogc.api;

public enum LogLevel {
    LOGINFO(0);

    public final byte val;

    LogLevel(final int val) {
        this.val = (byte) val;
    }

    private static final LogLevel[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static LogLevel get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
