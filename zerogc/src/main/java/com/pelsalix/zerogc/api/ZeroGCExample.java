/*
 * main drives the session by calling processEvents in a loop with this handler. The loop ends on
 * the first non-OK result, when the handler sets failed, or once RUN_MILLIS have passed, and then
 * the last result and the result of close are printed. The subscribed and failed flags are the
 * only state shared between the handler and main's loop.
 */
package com.pelsalix.zerogc.api;

import java.io.IOException;

/**
 * Example: logs in, subscribes to the market data of one market and prints what arrives for a
 * few seconds, then closes. The configuration comes after the login answer, so the subscription
 * is sent on the first heartbeat.
 */
public class ZeroGCExample implements MFHandler {
    private static final long RUN_MILLIS = 5000;
    private static final String USAGE_PARAMETERS = "username password hostname port feed market";

    private final String feedName, marketName;
    /**
     * failed is read by main's loop, so the run stops early when the named market cannot be found.
     */
    private boolean subscribed = false, failed = false;

    ZeroGCExample(String feedName, String marketName) {
        this.feedName = feedName;
        this.marketName = marketName;
    }

    public static void main(String[] args) throws IOException {
        // Arguments are positional, as in USAGE_PARAMETERS; the port goes through
        // Integer.parseInt, so a non-numeric port throws NumberFormatException before open is
        // called.
        if (args.length < 6) {
            throw new RuntimeException("Not enough parameters provided. Parameters: " + USAGE_PARAMETERS);
        }
        MFClient client = MFClient.open(new MFString(args[0]), new MFString(args[1]),
                new MFString(args[2]), Integer.parseInt(args[3]));
        ZeroGCExample handler = new ZeroGCExample(args[4], args[5]);

        APIResult r = APIResult.OK;
        // The deadline is checked only between processEvents calls, so the loop can run past 5000
        // ms by as long as the call in progress takes.
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (r == APIResult.OK && !handler.failed && System.currentTimeMillis() < end) {
            r = client.processEvents(handler);
        }
        System.out.println("processEvents: " + r + ", close: " + client.close());
    }

    public void onHeartbeat(Heartbeat heartbeat, MFClient client) {
        if (!subscribed) {
            // subscribed is set before the lookups, so a missing market is reported once and not
            // retried on every later heartbeat.
            subscribed = true;
            APIFeed feed = client.getFeedByName(feedName);
            APIMarket market = client.getMarketByName(feed, marketName);
            // A missing market sets failed, which ends main's loop on its next check.
            if (market == null) {
                System.out.println("No market " + marketName + " in feed " + feedName);
                failed = true;
                return;
            }
            // The result of subscribeMD is printed, not checked; data then arrives through
            // onSubscriptionEvent and onMarketData.
            System.out.println("subscribeMD " + feedName + " " + marketName + ": "
                    + client.subscribeMD(feed.feedID, market.marketID));
        }
    }

    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {
        System.out.println(subscriptionEvent);
    }

    public void onMarketData(MarketView marketView, MFClient client) {
        System.out.println(marketView);
    }

    public void onStart(MFClient client) {}
    public void onStop(MFClient client) {}
    public void onDisconnect(MFClient client) {}
    public void onConnect(MFClient client) {}
    public void onBatchComplete(int batchDefID, MFClient client) {}
    public void onEventReport(EventReport eventReport, MFClient client) {}
    public void onOrderReceived(OrderReceived orderReceived, MFClient client) {}
    public void onOrderRejected(OrderRejected orderRejected, MFClient client) {}
    public void onOrderSubmitted(OrderSubmitted orderSubmitted, MFClient client) {}
    public void onOrderCanceled(OrderCanceled orderCanceled, MFClient client) {}
    public void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFClient client) {}
    public void onTradeCapture(TradeCapture tradeCapture, MFClient client) {}
    public void onOrderDone(OrderDone orderDone, MFClient client) {}
    public void onDropCopy(DropCopy dropCopy, MFClient client) {}
    public void onReplayDone(ReplayDone replayDone, MFClient client) {}
    public void onDateRollover(DateRollover dateRollover, MFClient client) {}
}
