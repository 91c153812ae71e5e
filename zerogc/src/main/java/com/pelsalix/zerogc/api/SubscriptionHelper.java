package com.pelsalix.zerogc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The sticky subscriptions of MFMarketMaker, one per feed and market, resent on every run and
 * reconnect. Guarded by the caller's send lock.
 */
class SubscriptionHelper {
    private boolean sticky = false;
    private boolean clearSubscriptionsOnStop = true;
    private final Map<FeedMarketID, SubscribeMessage> stickySubscriptions = new HashMap<FeedMarketID, SubscribeMessage>();

    void setStickyEnabled(boolean sticky) {
        this.sticky = sticky;
    }

    void setClearSubscriptionsOnStop(boolean clearSubscriptionsOnStop) {
        this.clearSubscriptionsOnStop = clearSubscriptionsOnStop;
    }

    boolean isStickySubscriptionsEnabled() {
        return sticky;
    }

    /** After a sent subscribe: a sticky one is kept, a non-sticky one drops the stored one. */
    void updateWith(SubscribeMessage m) {
        if (m.sticky) {
            stickySubscriptions.put(key(m.sub.feedID, m.sub.marketID), m);
        } else {
            remove(m.sub.feedID, m.sub.marketID);
        }
    }

    void remove(int feedID, int marketID) {
        stickySubscriptions.remove(key(feedID, marketID));
    }

    void removeAll() {
        stickySubscriptions.clear();
    }

    /** At the end of a looping run. */
    void handleStop() {
        if (clearSubscriptionsOnStop) {
            stickySubscriptions.clear();
        }
    }

    Map<FeedMarketID, SubscribeMessage> getCopyOfStickySubscriptions() {
        return new HashMap<FeedMarketID, SubscribeMessage>(stickySubscriptions);
    }

    private static FeedMarketID key(int feedID, int marketID) {
        final FeedMarketID fmID = new FeedMarketID();
        fmID.feedID = feedID;
        fmID.marketID = marketID;
        return fmID;
    }
}
