/*
 * Places one market buy per run. On start it looks up the HOTSPOT feed, subscribes to its order
 * flow, and submits an immediate-or-cancel bid for 1000000 on the feed's first market.
 * Intermediate order events are only logged. The final events stop the client, so run returns. A
 * submit whose result is not OK stops the client at once.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.AbstractMFHandler;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.OrderCanceled;
import com.pelsalix.api.OrderDone;
import com.pelsalix.api.OrderReceived;
import com.pelsalix.api.OrderRejected;
import com.pelsalix.api.OrderSubmitted;
import com.pelsalix.api.OrderType;
import com.pelsalix.api.Pair;
import com.pelsalix.api.Side;
import com.pelsalix.api.SubscriptionEvent;
import com.pelsalix.api.TimeInForce;
import com.pelsalix.api.TradeCapture;

import java.util.logging.Logger;

/**
 * TradingSample's handler: each run subscribes to the order flow of HOTSPOT, buys its first
 * market at market price and logs the order's events. The run stops once the order is done,
 * rejected or canceled.
 */
class TradingHandlerImpl extends AbstractMFHandler {
    /**
     * Logs to the "example" logger, which StandInCase also captures for the tests.
     */
    private static final Logger LOG = Logger.getLogger("example");
    /**
     * Counts orders across runs, so each client order id differs; the pre-increment makes the
     * first one TradingSample1.
     */
    private int orderCount = 0;

    public void onStart(MFClient client) {
        // Requires a HOTSPOT feed with at least one market, since marketList[0] is used.
        APIFeed feed = client.getFeedByName("HOTSPOT");
        LOG.info("===== onStart, subscribeOF: " + client.subscribeOF(feed.feedID));
        // A market order passes MFFloat.NA as its price.
        Pair<APIResult, Long> res = client.submitOrder("TradingSample" + ++orderCount, feed.feedID,
            feed.marketList[0].marketID, Side.BID, MFFloat.valueOf("1000000"), MFFloat.NA, OrderType.MARKET, TimeInForce.IOC);
        LOG.info("===== submitOrder: " + res);
        // No order event follows a request that was not sent.
        if (res.first != APIResult.OK)
            client.stop();
    }

    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {
        LOG.info("===== onSubscriptionEvent: " + subscriptionEvent);
    }

    /**
     * Received, submitted and trade-capture events are intermediate, so they are only logged and
     * the run goes on.
     */
    public void onOrderReceived(OrderReceived orderReceived, MFClient client) {
        LOG.info("===== onOrderReceived: " + orderReceived);
    }

    public void onOrderSubmitted(OrderSubmitted orderSub, MFClient client) {
        LOG.info("===== onOrderSubmitted: " + orderSub);
    }

    public void onTradeCapture(TradeCapture capture, MFClient client) {
        LOG.info("===== onTradeCapture: " + capture);
    }

    public void onOrderRejected(OrderRejected orderRejected, MFClient client) {
        LOG.info("===== onOrderRejected: " + orderRejected);
        client.stop();
    }

    public void onOrderCanceled(OrderCanceled orderCanceled, MFClient client) {
        LOG.info("===== onOrderCanceled: " + orderCanceled);
        client.stop();
    }

    public void onOrderDone(OrderDone done, MFClient client) {
        LOG.info("===== onOrderDone: " + done);
        client.stop();
    }
}
