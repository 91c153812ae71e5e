/*
 * MFMarketMaker.run rejects a null handler; each of its callbacks then forwards to the matching
 * method here, passing the MFMarketMaker itself instead of the base client.
 */
package com.pelsalix.api;

/** Callbacks of an MFMarketMaker, called on its dispatch thread. */
public interface MFMarketMakerHandler {
    void onStart(MFMarketMaker client);
    void onStop(MFMarketMaker client);
    void onDisconnect(MFMarketMaker client);
    void onConnect(MFMarketMaker client);
    void onHeartbeat(Heartbeat heartbeat, MFMarketMaker client);
    void onEventReport(EventReport eventReport, MFMarketMaker client);
    void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFMarketMaker client);
    /**
     * submitQuotes, rejectQuoteRequest and the cancel methods take this QuoteRequest and copy its
     * IDs.
     */
    void onQuoteRequest(QuoteRequest quoteRequest, MFMarketMaker client);
    void onMassQuoteAck(MassQuoteAck massQuoteAck, MFMarketMaker client);
    /**
     * acceptOrder and rejectOrder echo this NewOrder's fields back.
     */
    void onNewOrder(NewOrder newOrder, MFMarketMaker client);
    void onOrderTimeout(OrderTimeout orderTimeout, MFMarketMaker client);
    void onTradeCaptureAck(TradeCaptureAck tradeCaptureAck, MFMarketMaker client);
    void onDropCopy(DropCopy dropCopy, MFMarketMaker client);
    void onReplayDone(ReplayDone replayDone, MFMarketMaker client);
}
