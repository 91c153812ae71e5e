package com.pelsalix.api;

public enum QuoteStatus {
    ACCEPTED(0), CANCELED(1), EXPIRED(2), REJECTED(3);

    public final byte val;

    QuoteStatus(final int val) {
        this.val = (byte) val;
    }

    private static final QuoteStatus[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static QuoteStatus get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
