package com.pelsalix.zerogc.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Order ids of one session: the session id in the high bits, a counter in the low `bits` bits.
 * The counter starts at 1, wraps past its top value to 1 again (0 stands for an unknown order)
 * and skips ids still in use; remove frees an id.
 */
class IdAllocator {
    private final long base;
    private final long mask;
    private long next = 0;
    private final Set<Long> inUse = new HashSet<Long>();

    IdAllocator(int sessionID, int bits) {
        base = (long) sessionID << bits;
        mask = (1L << bits) - 1;
    }

    long allocate() {
        do {
            next = (next + 1) & mask;
        } while (next == 0 || !inUse.add(base | next));
        return base | next;
    }

    void remove(long id) {
        inUse.remove(id);
    }
}
