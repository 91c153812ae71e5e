package com.pelsalix.api;

public enum UserType {
    INTERNAL(0), ADMIN(1), REGULAR(2), MONITORED(3), MARKET_MAKER(4);

    public final byte val;

    UserType(final int val) {
        this.val = (byte) val;
    }

    private static final UserType[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static UserType get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
