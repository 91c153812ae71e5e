/*
 * Declares one overloadable handle method per message class, so a subclass overrides only the
 * overloads it needs and the rest ignore their message. The overload is chosen at compile time
 * from the argument's static type, so a caller must pass each message as its concrete class; there
 * is no handle(IMessage) overload to receive one typed as the interface. The body structs in this
 * document, such as DropCopy or Heartbeat, have no overload of their own and reach a handler
 * inside their wrapper messages.
 */
package com.pelsalix.api;

/** Receives each decoded message through Protocol.dispatch; every handler does nothing unless overridden. */
public abstract class IMessageHandler {
    /**
     * The overloads are protected, so only subclasses and classes in com.pelsalix.api can call
     * them.
     */
    protected void handle(VersionMessage msg) {
    }

    protected void handle(MassQuoteAckMessage msg) {
    }

    protected void handle(RuThereMessage msg) {
    }

    protected void handle(ImHereMessage msg) {
    }

    /**
     * A decoded HeartbeatMessage carries the Heartbeat body plus feedSeqID, and its activeFeeds
     * array is empty rather than null when no feeds were listed.
     */
    protected void handle(HeartbeatMessage msg) {
    }

    protected void handle(MktDataMessage msg) {
    }

    protected void handle(ReplayMessage msg) {
    }

    protected void handle(LastSequenceIDMessage msg) {
    }

    protected void handle(ReplayDoneMessage msg) {
    }

    protected void handle(BatchRegisterMessage msg) {
    }

    protected void handle(BatchUnregisterMessage msg) {
    }

    protected void handle(BatchesCompletedMessage msg) {
    }

    protected void handle(EventReportMessage msg) {
    }

    protected void handle(DateRolloverMessage msg) {
    }

    protected void handle(DropCopyMessage msg) {
    }

    protected void handle(TradeCaptureMessage msg) {
    }

    protected void handle(OrderCancelRejectedMessage msg) {
    }

    protected void handle(OrderDoneMessage msg) {
    }

    protected void handle(OrderCanceledMessage msg) {
    }

    protected void handle(OrderRejectedMessage msg) {
    }

    protected void handle(OrderSubmittedMessage msg) {
    }

    protected void handle(SubmitOrderMessage msg) {
    }

    protected void handle(CancelOrderMessage msg) {
    }

    protected void handle(CancelAllOrderMessage msg) {
    }

    protected void handle(ModifyOrderMessage msg) {
    }

    protected void handle(OrderReceivedMessage msg) {
    }

    protected void handle(RequestSnapshotMessage msg) {
    }

    protected void handle(QuoteRequestMessage msg) {
    }

    protected void handle(RejectQuoteRequestMessage msg) {
    }

    protected void handle(CancelQuoteMessage msg) {
    }

    protected void handle(MassQuoteMessage msg) {
    }

    protected void handle(NewOrderMessage msg) {
    }

    protected void handle(RejectOrderMessage msg) {
    }

    protected void handle(AcceptOrderMessage msg) {
    }

    protected void handle(TradeCaptureAckMessage msg) {
    }

    protected void handle(OrderTimeoutMessage msg) {
    }

    protected void handle(JsonFromServer msg) {
    }

    protected void handle(JsonFromClient msg) {
    }

    protected void handle(ClientConnectMessage msg) {
    }

    protected void handle(ClientDisconnectMessage msg) {
    }

    protected void handle(SubscribeMessage msg) {
    }

    protected void handle(UnsubscribeMessage msg) {
    }

    protected void handle(UnsubscribeAllMessage msg) {
    }

    /**
     * After deserialize, the feedsList of a ConfigMessage is never null; a length of 0 gives an
     * empty array.
     */
    protected void handle(ConfigMessage msg) {
    }

    protected void handle(SubscriptionEventMessage msg) {
    }

    protected void handle(InsertLogMessage msg) {
    }

    /**
     * The connectionResponse of a decoded answer may be null if the result byte was outside the
     * known codes.
     */
    protected void handle(ConnectResponseMessage msg) {
    }

    protected void handle(TestMessage msg) {
    }

    protected void handle(TradeLimitDataMessage msg) {
    }

    protected void handle(LockResponseMessage msg) {
    }

    protected void handle(LockUserMessage msg) {
    }

    protected void handle(RiskResponseMessage msg) {
    }

}
