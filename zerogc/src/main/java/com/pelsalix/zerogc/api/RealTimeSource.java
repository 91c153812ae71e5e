/*
 * Supplies absolute and relative nanosecond times from MFUtil's clocks.
 */
package com.pelsalix.zerogc.api;

class RealTimeSource implements ITimeSource {
    public long getTimeNs() {
        return MFUtil.now();
    }

    public long getTimeRelativeNs() {
        return MFUtil.nowRelativeNs();
    }
}
