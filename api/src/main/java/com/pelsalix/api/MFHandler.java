/*
 * Declares the callbacks that an MFClient's handler implements, one for each lifecycle event or
 * incoming message type; each receives the client as its last argument, so replies can be sent
 * through that client.
 */
package com.pelsalix.api;

/** Callbacks of an MFClient, called on its dispatch thread. */
public interface MFHandler {
    /**
     * The four lifecycle callbacks carry only the client and no message.
     */
    void onStart(MFClient client);
    void onStop(MFClient client);
    void onDisconnect(MFClient client);
    void onConnect(MFClient client);
    /**
     * Every callback from here on takes the incoming message first and the client second.
     */
    void onHeartbeat(Heartbeat heartbeat, MFClient client);
    void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client);
    void onMarketData(MarketView marketView, MFClient client);
    /**
     * Batch completion is reported by its int ID rather than by a message object.
     */
    void onBatchComplete(int batchDefID, MFClient client);
    void onEventReport(EventReport eventReport, MFClient client);
    void onOrderReceived(OrderReceived orderReceived, MFClient client);
    void onOrderRejected(OrderRejected orderRejected, MFClient client);
    void onOrderSubmitted(OrderSubmitted orderSubmitted, MFClient client);
    void onOrderCanceled(OrderCanceled orderCanceled, MFClient client);
    void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFClient client);
    void onTradeCapture(TradeCapture tradeCapture, MFClient client);
    void onOrderDone(OrderDone orderDone, MFClient client);
    void onDropCopy(DropCopy dropCopy, MFClient client);
    void onLockResponse(LockResponse lockResponse, MFClient client);
    void onReplayDone(ReplayDone replayDone, MFClient client);
    void onDateRollover(DateRollover dateRollover, MFClient client);
    void onRiskResponse(RiskResponse riskResponse, MFClient client);
}
