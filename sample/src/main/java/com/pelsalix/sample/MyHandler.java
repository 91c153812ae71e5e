package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.AbstractMFHandler;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.SubscriptionEvent;

import java.util.logging.Logger;

/**
 * BatchSample's handler: on start it subscribes to all market data and registers the markets of
 * each feed as one combination, then logs every completed batch.
 */
class MyHandler extends AbstractMFHandler {
    private final Logger log;

    MyHandler(Logger log) {
        this.log = log;
    }

    public void onStart(MFClient client) {
        log.info("===== onStart, subscribeAllMD: " + client.subscribeAllMD());
        for (APIFeed feed : client.getFeeds()) {
            int[] marketIDs = new int[feed.marketList.length];
            for (int i = 0; i < marketIDs.length; i++)
                marketIDs[i] = feed.marketList[i].marketID;
            log.info("===== registerMarketComb(" + feed.name + "): " + client.registerMarketComb(feed.feedID, marketIDs));
        }
    }

    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {
        log.info("===== onSubscriptionEvent: " + subscriptionEvent);
    }

    public void onBatchComplete(int batchDefID, MFClient client) {
        log.info("===== onBatchComplete: " + batchDefID);
    }
}
