/*
 * Holds one ping round-trip sample as four long timestamps, labelled by toString as client send
 * time (relative clock), server receipt (epoch), client receipt (relative) and client receipt
 * (epoch). Every field starts at NO_VALUE and is overwritten in place by set or copyValuesFrom, so
 * instances can be created once and refilled. The package-private constructor means only code in
 * this package creates them.
 */
package com.pelsalix.zerogc.api;

public final class PingTime {

    /**
     * A field still holding this marker was never filled by set or copyValuesFrom.
     */
    public static long NO_VALUE = -1; 

    private long sent = NO_VALUE;
    private long atServer = NO_VALUE; 
    private long received = NO_VALUE;
    private long receivedAtClientEpochNs = NO_VALUE;
    
    /* packageprivate */PingTime() {
    }
    
    public void set(long sent, long atServer, long received, long receivedAtClientEpochNs) {
        this.sent = sent;
        this.atServer = atServer;
        this.received = received;
        this.receivedAtClientEpochNs = receivedAtClientEpochNs;
    }
    
    public void copyValuesFrom(PingTime other) {
        this.sent = other.sent;
        this.atServer = other.atServer;
        this.received = other.received;
        this.receivedAtClientEpochNs = other.receivedAtClientEpochNs;
    }
    
    public long getSent() {
        return sent;
    }

    public long getAtServer() {
        return atServer;
    }
    
    public long getReceived() {
        return received;
    }
    
    public long getReceviedEpochNs() {
        return receivedAtClientEpochNs;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "PingTime [sentFromClientRelativeNs=" + sent
               + ", receivedAtServerEpochNs=" + atServer
               + ", receivedAtClientRelativeNs=" + received
               + ", receivedAtClientEpochNs=" + receivedAtClientEpochNs
               + ']';
    }
}
