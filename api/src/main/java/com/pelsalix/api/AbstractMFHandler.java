/*
 * Every MFHandler callback gets an empty body here. Lifecycle callbacks receive only the client,
 * and message callbacks receive the decoded object first and the client second. Because no body
 * does anything, an override does not need to call super, and changing one callback leaves the
 * others untouched.
 */
package com.pelsalix.api;

/** An MFHandler whose callbacks do nothing; subclasses override the ones they need. */
public abstract class AbstractMFHandler implements MFHandler {
    public void onStart(MFClient client) {}
    public void onStop(MFClient client) {}
    public void onDisconnect(MFClient client) {}
    public void onConnect(MFClient client) {}
    public void onHeartbeat(Heartbeat heartbeat, MFClient client) {}
    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {}
    public void onMarketData(MarketView marketView, MFClient client) {}
    /**
     * Unlike the other message callbacks, this one gets only an int batch definition ID, not a
     * message object.
     */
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
    public void onLockResponse(LockResponse lockResponse, MFClient client) {}
    public void onReplayDone(ReplayDone replayDone, MFClient client) {}
    public void onDateRollover(DateRollover dateRollover, MFClient client) {}
    public void onRiskResponse(RiskResponse riskResponse, MFClient client) {}
}
