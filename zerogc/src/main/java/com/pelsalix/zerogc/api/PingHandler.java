package com.pelsalix.zerogc.api;

import java.util.List;

/** Sends RuThere pings and records the ImHere answers. */
interface PingHandler {
    void updateWith(ImHereMessage incomingPing, long receivedTimestampRelativeNs, long receivedTimestampEpochNs);

    void disable();

    void enable();

    /** The ping to send now, or null when none is due. */
    RuThereMessage createPingMessageIfNeeded();

    void resynchronize();

    List<PingTime> getLastPingTimes();
}
