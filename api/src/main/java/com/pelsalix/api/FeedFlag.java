package com.pelsalix.api;

public enum FeedFlag {
    MARKET_DATA(0), TRADING(1);

    public final byte val;

    FeedFlag(final int val) {
        this.val = (byte) val;
    }

    private static final FeedFlag[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static FeedFlag get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
