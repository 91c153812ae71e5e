/*
 * Declares what an MFAdmin reports to user code. The four lifecycle callbacks receive only the
 * client. Every other callback receives the received item first and the MFAdmin last, so the
 * handler can tell which client it came from.
 */
package com.pelsalix.api;

/** Callbacks of an MFAdmin, called on its dispatch thread. */
public interface MFAdminHandler {
    void onStart(MFAdmin client);
    void onStop(MFAdmin client);
    void onDisconnect(MFAdmin client);
    void onConnect(MFAdmin client);
    void onHeartbeat(Heartbeat heartbeat, MFAdmin client);
    void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFAdmin client);
    void onMarketData(MarketView marketView, MFAdmin client);
    /**
     * Gets only the batch definition id as an int, not a message object.
     */
    void onBatchComplete(int batchDefID, MFAdmin client);
    void onEventReport(EventReport eventReport, MFAdmin client);
    void onOrderReceived(OrderReceived orderReceived, MFAdmin client);
    void onOrderRejected(OrderRejected orderRejected, MFAdmin client);
    void onOrderSubmitted(OrderSubmitted orderSubmitted, MFAdmin client);
    void onOrderCanceled(OrderCanceled orderCanceled, MFAdmin client);
    void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFAdmin client);
    void onTradeCapture(TradeCapture tradeCapture, MFAdmin client);
    void onOrderDone(OrderDone orderDone, MFAdmin client);
    void onDropCopy(DropCopy dropCopy, MFAdmin client);
    /**
     * Gets the LockResponse payload itself, not its LockResponseMessage frame.
     */
    void onLockResponse(LockResponse lockResponse, MFAdmin client);
    void onReplayDone(ReplayDone replayDone, MFAdmin client);
    void onDateRollover(DateRollover dateRollover, MFAdmin client);
    void onRiskResponse(RiskResponse riskResponse, MFAdmin client);
}
