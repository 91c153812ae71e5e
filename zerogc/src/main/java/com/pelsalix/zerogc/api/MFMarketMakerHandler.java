package com.pelsalix.zerogc.api;

/**
 * Callbacks of an MFMarketMaker, called on its dispatch thread. The objects passed in are reused
 * by the next message of their type; copy what must be kept.
 */
public interface MFMarketMakerHandler {
    void onStart(MFMarketMaker marketMaker);
    void onStop(MFMarketMaker marketMaker);
    void onDisconnect(MFMarketMaker marketMaker);
    void onConnect(MFMarketMaker marketMaker);
    void onHeartbeat(Heartbeat heartbeat, MFMarketMaker marketMaker);
    void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFMarketMaker marketMaker);
    void onEventReport(EventReport eventReport, MFMarketMaker marketMaker);
    void onQuoteRequest(QuoteRequest quoteRequest, MFMarketMaker marketMaker);
    void onMassQuoteAck(MassQuoteAck massQuoteAck, MFMarketMaker marketMaker);
    void onNewOrder(NewOrder newOrder, MFMarketMaker marketMaker);
    void onOrderTimeout(OrderTimeout orderTimeout, MFMarketMaker marketMaker);
    void onTradeCaptureAck(TradeCaptureAck tradeCaptureAck, MFMarketMaker marketMaker);
    void onDropCopy(DropCopy dropCopy, MFMarketMaker marketMaker);
    void onReplayDone(ReplayDone replayDone, MFMarketMaker marketMaker);
}
