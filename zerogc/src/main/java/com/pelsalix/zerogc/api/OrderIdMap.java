package com.pelsalix.zerogc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Client order id to order id. A modification's new client id is linked to the id it replaces
 * until the modification is confirmed (removePreviousEntry) or rejected
 * (removeOnlyIfIsModificationEntry). Keys are copied, so callers may reuse their MFStrings.
 */
class OrderIdMap {
    private final Map<MFString, Long> orderIDs = new HashMap<MFString, Long>();
    private final Map<MFString, MFString> previous = new HashMap<MFString, MFString>();

    boolean containsKey(MFString clOrdID) {
        return orderIDs.containsKey(clOrdID);
    }

    void put(MFString clOrdID, long orderID) {
        orderIDs.put(new MFString(clOrdID), orderID);
    }

    /** -1 for an unknown client order id. */
    long get(MFString clOrdID) {
        final Long orderID = orderIDs.get(clOrdID);
        return orderID == null ? -1 : orderID;
    }

    void putWithReferenceToPrevious(MFString clNewID, MFString clOrdID, long orderID) {
        final MFString key = new MFString(clNewID);
        orderIDs.put(key, orderID);
        previous.put(key, new MFString(clOrdID));
    }

    /** Drops the entry clOrdID replaced, once its modification is confirmed. */
    void removePreviousEntry(MFString clOrdID) {
        final MFString old = previous.remove(clOrdID);
        if (old != null) {
            orderIDs.remove(old);
        }
    }

    void remove(MFString clOrdID) {
        orderIDs.remove(clOrdID);
        previous.remove(clOrdID);
    }

    /** Drops clOrdID only if it is the new id of a modification, which was then rejected. */
    void removeOnlyIfIsModificationEntry(MFString clOrdID) {
        if (previous.remove(clOrdID) != null) {
            orderIDs.remove(clOrdID);
        }
    }
}
