package com.pelsalix.zerogc.api;

public enum APIType {
    MARKETDATA(0), TRADING(1), MARKET_MAKER_PRICING(2), MARKET_MAKER_TRADING(3);

    public final byte val;

    APIType(final int val) {
        this.val = (byte) val;
    }

    private static final APIType[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static APIType get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
