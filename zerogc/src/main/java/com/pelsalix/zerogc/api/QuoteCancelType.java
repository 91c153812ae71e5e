package com.pelsalix.zerogc.api;

public enum QuoteCancelType {
    CANCEL_ALL_QUOTES(0), CANCEL_QUOTE_SPECIFIED_IN_QUOTE_ID(1), CANCEL_FOR_SYMBOL(2);

    public final byte val;

    QuoteCancelType(final int val) {
        this.val = (byte) val;
    }

    private static final QuoteCancelType[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static QuoteCancelType get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
