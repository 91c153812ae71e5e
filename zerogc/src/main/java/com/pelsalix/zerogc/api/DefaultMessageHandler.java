/*
 * Gives every handle overload of IMessageHandler a body that passes the message unchanged to
 * defaultAction, so a concrete handler only overrides the overloads for the message types it acts
 * on. Each overload widens its argument to IMessage, so defaultAction receives one common type and
 * must inspect the object itself, for instance with instanceof, to tell the kinds apart. The class
 * is abstract and package-private, so handlers come only from subclasses in this package that
 * implement defaultAction.
 */
package com.pelsalix.zerogc.api;

/**
 * Provides a default (unimplemented) handling of all Messages.
 */
abstract class DefaultMessageHandler implements IMessageHandler
{
  /**
   * Java picks an overload from the argument's compile-time type, so a message held in a variable
   * typed as IMessage reaches none of these methods directly; the caller must already have the
   * concrete type, for instance after reading a type ID and deserializing into the matching class.
   */
  public void handle(VersionMessage msg) { defaultAction(msg); }
  public void handle(RuThereMessage msg) { defaultAction(msg); }
  public void handle(ImHereMessage msg) { defaultAction(msg); }
  public void handle(HeartbeatMessage msg) { defaultAction(msg); }
  public void handle(ReplayMessage msg) { defaultAction(msg); }
  public void handle(ReplayDoneMessage msg) { defaultAction(msg); }
  public void handle(LastSequenceIDMessage msg) { defaultAction(msg); }
  public void handle(BatchRegisterMessage msg) { defaultAction(msg); }
  public void handle(BatchUnregisterMessage msg) { defaultAction(msg); }
  public void handle(BatchesCompletedMessage msg) { defaultAction(msg); }
  public void handle(MktDataMessage msg) { defaultAction(msg); }
  public void handle(SubmitOrderMessage msg) { defaultAction(msg); }
  public void handle(CancelOrderMessage msg) { defaultAction(msg); }
  public void handle(CancelAllOrderMessage msg) { defaultAction(msg); }
  public void handle(ModifyOrderMessage msg) { defaultAction(msg); }
  public void handle(OrderReceivedMessage msg) { defaultAction(msg); }
  public void handle(OrderSubmittedMessage msg) { defaultAction(msg); }
  public void handle(OrderRejectedMessage msg) { defaultAction(msg); }
  public void handle(OrderCanceledMessage msg) { defaultAction(msg); }
  public void handle(OrderDoneMessage msg) { defaultAction(msg); }
  public void handle(OrderCancelRejectedMessage msg) { defaultAction(msg); }
  public void handle(TradeCaptureMessage msg) { defaultAction(msg); }
  public void handle(DropCopyMessage msg) { defaultAction(msg); }
  public void handle(EventReportMessage msg) { defaultAction(msg); }
  /**
   * A subclass that overrides only this overload acts on DateRolloverMessage and still sends every
   * other type listed here to defaultAction.
   */
  public void handle(DateRolloverMessage msg) { defaultAction(msg); }
  public void handle(ClientConnectMessage msg) { defaultAction(msg); }
  public void handle(ClientDisconnectMessage msg) { defaultAction(msg); }
  public void handle(ConnectResponseMessage msg) { defaultAction(msg); }
  public void handle(TradeLimitDataMessage msg) { defaultAction(msg); }
  public void handle(RiskResponseMessage msg) { defaultAction(msg); }
  public void handle(LockResponseMessage msg) { defaultAction(msg); }
  public void handle(LockUserMessage msg) { defaultAction(msg); }
  public void handle(ConfigMessage msg) { defaultAction(msg); }
  public void handle(SubscribeMessage msg) { defaultAction(msg); }
  public void handle(UnsubscribeMessage msg) { defaultAction(msg); }
  public void handle(UnsubscribeAllMessage msg) { defaultAction(msg); }
  public void handle(SubscriptionEventMessage msg) { defaultAction(msg); }
  public void handle(InsertLogMessage msg) { defaultAction(msg); }
  public void handle(TestMessage msg) { defaultAction(msg); }
  public void handle(RequestSnapshotMessage msg) { defaultAction(msg); }
  public void handle(QuoteRequestMessage msg) { defaultAction(msg); }
  public void handle(RejectQuoteRequestMessage msg) { defaultAction(msg); }
  public void handle(CancelQuoteMessage msg) { defaultAction(msg); }
  public void handle(MassQuoteMessage msg) { defaultAction(msg); }
  public void handle(MassQuoteAckMessage msg) { defaultAction(msg); }
  public void handle(NewOrderMessage msg) { defaultAction(msg); }
  public void handle(RejectOrderMessage msg) { defaultAction(msg); }
  public void handle(AcceptOrderMessage msg) { defaultAction(msg); }
  public void handle(TradeCaptureAckMessage msg) { defaultAction(msg); }
  public void handle(OrderTimeoutMessage msg) { defaultAction(msg); }
  /**
   * JsonFromServer and JsonFromClient lack the Message suffix, but each is passed to
   * defaultAction(IMessage), so both must implement IMessage for this class to compile.
   */
  public void handle(JsonFromServer msg) { defaultAction(msg); }
  public void handle(JsonFromClient msg) { defaultAction(msg); }

  /** Invoked for every message type not handled by a subclass. */
  abstract void defaultAction(IMessage msg);

  }
