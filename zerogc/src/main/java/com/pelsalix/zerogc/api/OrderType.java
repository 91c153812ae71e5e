package com.pelsalix.zerogc.api;

public enum OrderType {
    MARKET(0), LIMIT(1), STOP(2), STOPLIMIT(3), MARKETLIMIT(4);

    public final byte val;

    OrderType(final int val) {
        this.val = (byte) val;
    }

    private static final OrderType[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static OrderType get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
