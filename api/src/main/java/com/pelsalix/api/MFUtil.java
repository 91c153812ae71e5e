/*
 * Static helpers: three predicates group MDElement values by identity, so null yields false, and
 * two clocks give wall time in nanoseconds and System.nanoTime.
 */
package com.pelsalix.api;

public class MFUtil {

    public static boolean isPure (MDElement e) {
        return e == MDElement.LEVEL;
    }

    public static boolean isStruct (MDElement e) {
        return e == MDElement.AMOUNT_CONS ||
            e == MDElement.SPREAD_CONS ||
            e == MDElement.LOCAL_BEST ||
            e == MDElement.EXCHANGE_BEST;
    }

    public static boolean isTrade (MDElement e) {
        return e == MDElement.LAST_TRADE ||
            e == MDElement.LAST_TRADE_NO_SIDE ||
            e == MDElement.WORST_TRADE;
    }

    // Wall-clock time in nanoseconds, with millisecond resolution
    public static long now () {
        // Scales milliseconds by one million; for example, 1500 ms gives 1500000000.
        return 1000000l * System.currentTimeMillis();
    }

    public static long nowRelativeNs () {
        return System.nanoTime();
    }
}
