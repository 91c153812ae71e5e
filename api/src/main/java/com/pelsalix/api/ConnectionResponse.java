package com.pelsalix.api;

public enum ConnectionResponse {
    SUCCESS(0), FAILED_INVALID_USER(1), FAILED_INVALID_PASSWORD(2), FAILED_USER_ALREADY_CONNECTED(3), FAILED_OTHER(4), FAILED_INCOMPATIBLE_PROTOCOL(5), FAILED_USER_LOCKED(6), FAILED_SYSTEM_LOCKED(7);

    public final byte val;

    ConnectionResponse(final int val) {
        this.val = (byte) val;
    }

    private static final ConnectionResponse[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static ConnectionResponse get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
