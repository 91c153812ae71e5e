package com.pelsalix.zerogc.api;

import java.util.AbstractList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Everything that deals with the ping requirements is in here.
 */
public final class PingHandlerImpl implements PingHandler {
    private static final Logger LOGGER = MFUtil.getLogger("com.pelsalix.api");
    
    /**
     * Default ping period is 400,000,000 ns, i.e. 0.4 s between pings.
     */
    static final long PING_PERIOD_DEFAULT_NS = 400000000L;
    
    private final RuThereMessage reusableRuThereMsg = new RuThereMessage();
    private int lastReceivedServerSequenceNumber = 0;
    private long lastSentPingTimeNs = 0;
    private int lastSentSequenceNumber = 0;
    /**
     * Starts true so the first ImHere after construction or resynchronize() sets the baseline
     * without a warning.
     */
    private boolean resynchronizing = true;

    private final long pingPeriodNs;

    /**
     * volatile so enable() and disable() from another thread are seen without taking pingLock.
     */
    private volatile boolean enabled = true;
    private final Object pingLock = new Object();

    // these two data structures are used to capture the times 
    // this array is swapped with the current one in getLastPingTimes
    // i.e. is handed out for users to read
    private PingTimeCyclicArray client = new PingTimeCyclicArray(64);

    // this is updated with incoming "ImHere" messages
    private PingTimeCyclicArray current = new PingTimeCyclicArray(64); 
    
    PingHandlerImpl(final long pingPeriodNs) {
        this.pingPeriodNs = pingPeriodNs;
    }

    public PingHandlerImpl() {
        this(PING_PERIOD_DEFAULT_NS);
    }
    
    /**
     * Used for sequence checking.  Describes what we expect the next sequence to be.  
     * 
     * Increments the sequence number so that it has the range 0-Integer.MAX_VALUE - 1.  At MAX_VALUE-1 
     * it starts counting back up again from 0. 
     */
    private int incrementSequenceNumber(final int sequenceNumber) {
        // Worked values: 5 gives 6, and Integer.MAX_VALUE - 1 gives MAX_VALUE % MAX_VALUE = 0. An
        // input of MAX_VALUE overflows to MIN_VALUE, whose remainder is -1, and Math.max turns
        // that into 0.
        return Math.max((sequenceNumber + 1) % Integer.MAX_VALUE, 0);
    }

    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#updateWith(com.pelsalix.zerogc.api.ImHereMessage, long, long)
     */
    @Override
    public void updateWith(final ImHereMessage incomingPing,
                           final long receivedTimestampRelativeNs, 
                           final long receivedTimestampEpochNs) {
        if (!enabled) {
            return;
        }
        
        // The check runs before recording, so a ping with an unexpected sequence number is still
        // stored. It only logs.
        checkForServerPingInconsistency(incomingPing);
        
        synchronized (pingLock) {
            current.add(incomingPing, receivedTimestampRelativeNs, receivedTimestampEpochNs);
        }        
    }
    
    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#disable()
     */
    @Override
    public void disable() {
        enabled = false;
    }
    
    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#enable()
     */
    @Override
    public void enable() {
        enabled = true;
    }

    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#createPingMessageIfNeeded()
     */
    @Override
    public RuThereMessage createPingMessageIfNeeded() {
        if (!enabled) {
            return null;
        }
        
        final long now = MFUtil.TIME_SOURCE.getTimeNs(); 
        if (needsToSendPing(now)) {
            lastSentSequenceNumber = incrementSequenceNumber(lastSentSequenceNumber);
            reusableRuThereMsg.dpdSeqNo = lastSentSequenceNumber;
            // The period check uses getTimeNs, but the timestamp sent to the server is
            // getTimeRelativeNs.
            reusableRuThereMsg.timeApiClient = MFUtil.TIME_SOURCE.getTimeRelativeNs();
            
            lastSentPingTimeNs = now;
            // The same RuThereMessage instance is returned on every send. It must be used before
            // the next call overwrites its fields.
            return reusableRuThereMsg;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#resynchronize()
     */
    @Override
    public void resynchronize() {
        resynchronizing = true;
    }
    
    /* (non-Javadoc)
     * @see com.pelsalix.zerogc.api.PingHandler#getLastPingTimes()
     */
    @Override
    public List<PingTime> getLastPingTimes() {
        final PingTimeCyclicArray lastClient;
        // Swaps the two rings under the lock. The filled one goes to the caller, and the other is
        // emptied to collect new pings. The returned list stays stable only until the next call,
        // which resets it and makes it current again.
        synchronized (pingLock) {
            final PingTimeCyclicArray oldCurrent = current;
            current = client;
            client = oldCurrent;
            current.reset();
            lastClient = client;
        }
        return lastClient;
    }

    private boolean needsToSendPing(final long now) {
        // Strictly greater than. With the default, a ping goes out once more than 400,000,000 ns
        // have passed. lastSentPingTimeNs starts at 0, so the first call sends as soon as now
        // exceeds the period.
        return (now - lastSentPingTimeNs) > pingPeriodNs;
    }

    private void checkForServerPingInconsistency(final ImHereMessage msg) {
        final int expectedServerSequenceNumber = incrementSequenceNumber(lastReceivedServerSequenceNumber); 
        if (msg.dpdSeqNo != expectedServerSequenceNumber) {
            // A mismatch on the first reply after resynchronizing is accepted silently. Later
            // mismatches are logged. Either way the received number becomes the new baseline.
            if (resynchronizing) {
                resynchronizing = false;
            } else {
                LOGGER.warning("Sequence number mismatch.  Expected("
                               + expectedServerSequenceNumber + ") - Received(" + msg.dpdSeqNo + ")");
            }
        }
        // The first reply after resynchronizing clears the flag, matching or not.
        resynchronizing = false;
        lastReceivedServerSequenceNumber = msg.dpdSeqNo;
    }

    /**
     * Fixed ring of 64 preallocated PingTime slots. Once full, new pings overwrite the oldest, and
     * get(0) is the oldest kept entry.
     */
    private static class PingTimeCyclicArray extends AbstractList<PingTime> {
        
        private final PingTime[] list = new PingTime[64];

        // next is where the next object will be put 
        private int next;
        private boolean full;

        PingTimeCyclicArray(final int maxSize) {
            for (int i = 0; i < maxSize; i++) {
                list[i] = new PingTime();
            }
        }
        
        void add(final ImHereMessage message, long receivedTimestampRelativeNs, long receivedTimestampEpochNs) {
            PingTime pingTime = getNext();
            pingTime.set(message.timeApiClient, message.timeApiServer, receivedTimestampRelativeNs, 
                     receivedTimestampEpochNs);
        }
        
        private PingTime getNext() {
            final PingTime pingTime = list[next];
            next = ++next % list.length;
            // full is set when the index wraps to 0 after the 64th add. It stays set until
            // reset().
            if(!full && next == 0) {
                full = true;
            }
            return pingTime;
        }
        
        /* (non-Javadoc)
         * @see java.util.AbstractList#get(int)
         */
        @Override
        public PingTime get(int index) {
            final int realIndex;
            if (full) {
                // Once wrapped, next points at the oldest slot. After 70 adds next is 6, so get(0)
                // reads list[6] and get(63) reads list[5].
                realIndex = (index + next) % list.length;
            } else {
                realIndex = index;
            }
            return list[realIndex];
        }
        
        /* (non-Javadoc)
         * @see java.util.AbstractCollection#size()
         */
        @Override
        public int size() {
            if (full) {
                return list.length;
            } else {
                // Before wrapping, next equals the number of adds.
                return next;
            }
        }
        
        /**
         * Only the counters are cleared. Slots keep their old values until later adds overwrite
         * them.
         */
        public void reset() {
            full = false;
            next = 0;
        }
        
    }
}
