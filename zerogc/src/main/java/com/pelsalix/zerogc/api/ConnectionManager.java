package com.pelsalix.zerogc.api;

import java.util.List;

/** One client connection with failover, login and the read/dispatch loop. */
interface ConnectionManager {
    APIResult connectWithPinging();

    APIResult connectWithoutPinging();

    boolean isConnected();

    void disconnect();

    void stopDispatching();

    boolean isStopRequested();

    List<PingTime> getLastPingTimes();

    MFString getCurrentlyConnectedHost();

    int getCurrentlyConnectedPort();

    /** Runs until stopDispatching; a connection failure ends it with its exit code. */
    void dispatch() throws MFException;

    APIResult send(IMessage message);
}
