package com.pelsalix.zerogc.api;

public enum SubscriptionStatus {
    ENABLED(0), DISABLED(1), ERROR(2);

    public final byte val;

    SubscriptionStatus(final int val) {
        this.val = (byte) val;
    }

    private static final SubscriptionStatus[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static SubscriptionStatus get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
