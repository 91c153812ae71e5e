package com.pelsalix.api;

public enum QuoteRequestRejectReason {
    PASS(0), NOT_AVAILABLE(1), UNKNOWN_SYMBOL(2), EXCEEDS_LIMIT(3), OTHER(4);

    public final byte val;

    QuoteRequestRejectReason(final int val) {
        this.val = (byte) val;
    }

    private static final QuoteRequestRejectReason[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static QuoteRequestRejectReason get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
