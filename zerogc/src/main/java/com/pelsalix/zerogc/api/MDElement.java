package com.pelsalix.zerogc.api;

public enum MDElement {
    LEVEL(0), AMOUNT_CONS(1), SPREAD_CONS(2), LOCAL_BEST(3), EXCHANGE_BEST(4), LAST_TRADE(5), LAST_TRADE_NO_SIDE(6), WORST_TRADE(7);

    public final byte val;

    MDElement(final int val) {
        this.val = (byte) val;
    }

    private static final MDElement[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static MDElement get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
