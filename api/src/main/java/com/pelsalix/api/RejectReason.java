package com.pelsalix.api;

public enum RejectReason {
    _INVALID(0), INVALID_CLORDID(1), DUPLICATE_ORDER(2), UNKNOWN_FEED(3), UNKNOWN_MARKET(4), INVALID_AMOUNT(5), INVALID_PRICE(6), REJECTED_BY_MAKER(7), TIMEOUT(8);

    public final byte val;

    RejectReason(final int val) {
        this.val = (byte) val;
    }

    private static final RejectReason[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static RejectReason get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
