package com.pelsalix.zerogc.api;

interface ITimeSource {
    /** Wall-clock nanoseconds since the epoch, on the scale of MFUtil.now(). */
    long getTimeNs();

    /** Monotonic nanoseconds, only meaningful for intervals. */
    long getTimeRelativeNs();
}
