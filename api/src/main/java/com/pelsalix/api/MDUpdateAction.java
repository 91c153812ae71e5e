package com.pelsalix.api;

public enum MDUpdateAction {
    NEW(0), CHANGE(1);

    public final byte val;

    MDUpdateAction(final int val) {
        this.val = (byte) val;
    }

    private static final MDUpdateAction[] VALUES = values();

    /** Maps a wire code back to its constant; an unknown code gives null. */
    public static MDUpdateAction get(final byte val) {
        return val >= 0 && val < VALUES.length ? VALUES[val] : null;
    }
}
