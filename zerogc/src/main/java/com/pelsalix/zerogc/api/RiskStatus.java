package com.pelsalix.zerogc.api;

public enum RiskStatus {
    SUCCESS(0);

    public final byte val;

    RiskStatus(final int val) {
        this.val = (byte) val;
    }

    private static final RiskStatus[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static RiskStatus get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
