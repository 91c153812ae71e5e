/*
 * Decodes incoming messages into a fixed set of message objects, one per message type, and routes
 * them to a handler by type. recycleZeroGCInstance maps a numeric type code to its matching field,
 * has that object read itself from the buffer, and returns the same object. dispatch reads the
 * type code back from the message and calls the handler overload for the concrete class. Because
 * every type has a single shared instance, decoding a second message of a type overwrites the
 * first, so a decoded object must be fully handled before the next message of that type is
 * decoded. serialize simply defers to the message.
 */
package com.pelsalix.zerogc.api;

/**
 * One object acts as both codec and dispatcher, so the message instances it decodes into are the
 * same ones dispatch later receives. The fields and the two switch statements below must stay in
 * step: each field has one case in recycleZeroGCInstance and one in dispatch, using the same code.
 */
public class Protocol implements ProtocolCodec, ProtocolMessageDispatcher {

  /**
   * Every field is built once, when Protocol is constructed, and then reused for each decode of
   * its type. Reuse is what keeps decoding from allocating per message. The flip side is that
   * these objects are shared, mutable state, and nothing in this class locks around them.
   */
  VersionMessage _VersionMessage = new VersionMessage();
  RuThereMessage _RuThereMessage = new RuThereMessage();
  ImHereMessage _ImHereMessage = new ImHereMessage();
  HeartbeatMessage _HeartbeatMessage = new HeartbeatMessage();
  ReplayMessage _ReplayMessage = new ReplayMessage();
  ReplayDoneMessage _ReplayDoneMessage = new ReplayDoneMessage();
  LastSequenceIDMessage _LastSequenceIDMessage = new LastSequenceIDMessage();
  BatchRegisterMessage _BatchRegisterMessage = new BatchRegisterMessage();
  BatchUnregisterMessage _BatchUnregisterMessage = new BatchUnregisterMessage();
  BatchesCompletedMessage _BatchesCompletedMessage = new BatchesCompletedMessage();
  MktDataMessage _MktDataMessage = new MktDataMessage();
  SubmitOrderMessage _SubmitOrderMessage = new SubmitOrderMessage();
  CancelOrderMessage _CancelOrderMessage = new CancelOrderMessage();
  CancelAllOrderMessage _CancelAllOrderMessage = new CancelAllOrderMessage();
  ModifyOrderMessage _ModifyOrderMessage = new ModifyOrderMessage();
  OrderReceivedMessage _OrderReceivedMessage = new OrderReceivedMessage();
  OrderSubmittedMessage _OrderSubmittedMessage = new OrderSubmittedMessage();
  OrderRejectedMessage _OrderRejectedMessage = new OrderRejectedMessage();
  OrderCanceledMessage _OrderCanceledMessage = new OrderCanceledMessage();
  OrderDoneMessage _OrderDoneMessage = new OrderDoneMessage();
  OrderCancelRejectedMessage _OrderCancelRejectedMessage = new OrderCancelRejectedMessage();
  TradeCaptureMessage _TradeCaptureMessage = new TradeCaptureMessage();
  DropCopyMessage _DropCopyMessage = new DropCopyMessage();
  EventReportMessage _EventReportMessage = new EventReportMessage();
  DateRolloverMessage _DateRolloverMessage = new DateRolloverMessage();
  ClientConnectMessage _ClientConnectMessage = new ClientConnectMessage();
  ClientDisconnectMessage _ClientDisconnectMessage = new ClientDisconnectMessage();
  ConnectResponseMessage _ConnectResponseMessage = new ConnectResponseMessage();
  TradeLimitDataMessage _TradeLimitDataMessage = new TradeLimitDataMessage();
  RiskResponseMessage _RiskResponseMessage = new RiskResponseMessage();
  LockResponseMessage _LockResponseMessage = new LockResponseMessage();
  LockUserMessage _LockUserMessage = new LockUserMessage();
  ConfigMessage _ConfigMessage = new ConfigMessage();
  SubscribeMessage _SubscribeMessage = new SubscribeMessage();
  UnsubscribeMessage _UnsubscribeMessage = new UnsubscribeMessage();
  UnsubscribeAllMessage _UnsubscribeAllMessage = new UnsubscribeAllMessage();
  SubscriptionEventMessage _SubscriptionEventMessage = new SubscriptionEventMessage();
  InsertLogMessage _InsertLogMessage = new InsertLogMessage();
  TestMessage _TestMessage = new TestMessage();
  RequestSnapshotMessage _RequestSnapshotMessage = new RequestSnapshotMessage();
  QuoteRequestMessage _QuoteRequestMessage = new QuoteRequestMessage();
  RejectQuoteRequestMessage _RejectQuoteRequestMessage = new RejectQuoteRequestMessage();
  CancelQuoteMessage _CancelQuoteMessage = new CancelQuoteMessage();
  MassQuoteMessage _MassQuoteMessage = new MassQuoteMessage();
  MassQuoteAckMessage _MassQuoteAckMessage = new MassQuoteAckMessage();
  NewOrderMessage _NewOrderMessage = new NewOrderMessage();
  RejectOrderMessage _RejectOrderMessage = new RejectOrderMessage();
  AcceptOrderMessage _AcceptOrderMessage = new AcceptOrderMessage();
  TradeCaptureAckMessage _TradeCaptureAckMessage = new TradeCaptureAckMessage();
  OrderTimeoutMessage _OrderTimeoutMessage = new OrderTimeoutMessage();
  /**
   * JsonFromServer and JsonFromClient follow the same reuse pattern as the Message classes even
   * though their names differ; they are reached through codes 61973 and 61974.
   */
  JsonFromServer _JsonFromServer = new JsonFromServer();
  JsonFromClient _JsonFromClient = new JsonFromClient();

  /**
   * Static, so it needs no Protocol instance. It builds a new MFString on every call, so calling
   * it on a per-message path adds allocation to otherwise allocation-free decoding.
   */
  public static MFString getName() {
    return new MFString("PelsaLix");
  }

  /**
   * Returns a fixed constant string, newly wrapped in an MFString on each call, just like getName.
   */
  public static MFString getSignature() {
    return new MFString("c622d22c9a1d9f1698e94a287f643c13");
  }

  /**
   * Writing is delegated entirely to the message. Nothing here writes a type code or length, so
   * any framing a reader needs to pick msgType must come from the message's own serialize or from
   * the caller.
   */
  public void serialize(IMessage msg, ZeroGCProtoByteBuffer pbuffer) {
    msg.serialize(pbuffer);
  }

  /**
   * Picks the reusable instance for msgType, fills it from pbuffer and returns it. An unknown code
   * matches no case and returns null without reading the buffer. Any exception thrown while
   * reading is rethrown as a RuntimeException with the original as its cause. When that happens,
   * the shared instance may be left holding a mix of old and new field values.
   */
  public IMessage recycleZeroGCInstance(int msgType, ZeroGCProtoByteBuffer pbuffer) {
    // Staying null is how an unmatched msgType shows up to the caller. Code that passes the result
    // straight to dispatch will get a NullPointerException from getMsgType for such codes.
    IMessage imsg = null;
    try {
      // Case order has no effect on which branch runs; Java requires the int labels to be
      // distinct. Adding a message type needs a new field, a case here and a matching case in
      // dispatch.
      switch (msgType) {
        // Worked example: msgType 45209 assigns _MktDataMessage, reads its fields from pbuffer and
        // returns it. A later call with 45209 returns the very same object, now holding the newer
        // contents.
        case 45209: {
          imsg = _MktDataMessage;
          // The cast is to the field's own declared type, so it cannot fail. It only gives access
          // to that class's deserializeZeroGC.
          MktDataMessage o = (MktDataMessage) imsg;
          // Reads from pbuffer at its current position. How far the buffer advances depends
          // entirely on MktDataMessage.
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61968: {
          imsg = _NewOrderMessage;
          NewOrderMessage o = (NewOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53329: {
          imsg = _BatchUnregisterMessage;
          BatchUnregisterMessage o = (BatchUnregisterMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53328: {
          imsg = _BatchRegisterMessage;
          BatchRegisterMessage o = (BatchRegisterMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64016: {
          imsg = _ConnectResponseMessage;
          ConnectResponseMessage o = (ConnectResponseMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61955: {
          imsg = _RequestSnapshotMessage;
          RequestSnapshotMessage o = (RequestSnapshotMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 40981: {
          imsg = _HeartbeatMessage;
          HeartbeatMessage o = (HeartbeatMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 40980: {
          imsg = _ImHereMessage;
          ImHereMessage o = (ImHereMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 40979: {
          imsg = _RuThereMessage;
          RuThereMessage o = (RuThereMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        // Zero is a real type code here, mapped to VersionMessage, so a caller cannot use 0 to
        // mean "no type".
        case 0: {
          imsg = _VersionMessage;
          VersionMessage o = (VersionMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64001: {
          imsg = _ClientConnectMessage;
          ClientConnectMessage o = (ClientConnectMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61669: {
          imsg = _OrderDoneMessage;
          OrderDoneMessage o = (OrderDoneMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64020: {
          imsg = _LockResponseMessage;
          LockResponseMessage o = (LockResponseMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64007: {
          imsg = _SubscriptionEventMessage;
          SubscriptionEventMessage o = (SubscriptionEventMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64002: {
          imsg = _ClientDisconnectMessage;
          ClientDisconnectMessage o = (ClientDisconnectMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61639: {
          imsg = _DateRolloverMessage;
          DateRolloverMessage o = (DateRolloverMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61676: {
          imsg = _ModifyOrderMessage;
          ModifyOrderMessage o = (ModifyOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61674: {
          imsg = _CancelOrderMessage;
          CancelOrderMessage o = (CancelOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61673: {
          imsg = _SubmitOrderMessage;
          SubmitOrderMessage o = (SubmitOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61672: {
          imsg = _OrderSubmittedMessage;
          OrderSubmittedMessage o = (OrderSubmittedMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53313: {
          imsg = _LastSequenceIDMessage;
          LastSequenceIDMessage o = (LastSequenceIDMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61970: {
          imsg = _AcceptOrderMessage;
          AcceptOrderMessage o = (AcceptOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64009: {
          imsg = _InsertLogMessage;
          InsertLogMessage o = (InsertLogMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61957: {
          imsg = _QuoteRequestMessage;
          QuoteRequestMessage o = (QuoteRequestMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64004: {
          imsg = _UnsubscribeMessage;
          UnsubscribeMessage o = (UnsubscribeMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61675: {
          imsg = _CancelAllOrderMessage;
          CancelAllOrderMessage o = (CancelAllOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64005: {
          imsg = _UnsubscribeAllMessage;
          UnsubscribeAllMessage o = (UnsubscribeAllMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61973: {
          imsg = _JsonFromServer;
          JsonFromServer o = (JsonFromServer) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53312: {
          imsg = _ReplayMessage;
          ReplayMessage o = (ReplayMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61974: {
          imsg = _JsonFromClient;
          JsonFromClient o = (JsonFromClient) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64017: {
          imsg = _TestMessage;
          TestMessage o = (TestMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        // 521 and 0 are the only codes below 40979; every other code in this switch lies between
        // 40979 and 64022.
        case 521: {
          imsg = _MassQuoteAckMessage;
          MassQuoteAckMessage o = (MassQuoteAckMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53330: {
          imsg = _BatchesCompletedMessage;
          BatchesCompletedMessage o = (BatchesCompletedMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64019: {
          imsg = _TradeLimitDataMessage;
          TradeLimitDataMessage o = (TradeLimitDataMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61667: {
          imsg = _TradeCaptureMessage;
          TradeCaptureMessage o = (TradeCaptureMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 53314: {
          imsg = _ReplayDoneMessage;
          ReplayDoneMessage o = (ReplayDoneMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61638: {
          imsg = _EventReportMessage;
          EventReportMessage o = (EventReportMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64003: {
          imsg = _SubscribeMessage;
          SubscribeMessage o = (SubscribeMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64006: {
          imsg = _ConfigMessage;
          ConfigMessage o = (ConfigMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61671: {
          imsg = _OrderRejectedMessage;
          OrderRejectedMessage o = (OrderRejectedMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61677: {
          imsg = _OrderReceivedMessage;
          OrderReceivedMessage o = (OrderReceivedMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61670: {
          imsg = _OrderCanceledMessage;
          OrderCanceledMessage o = (OrderCanceledMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61960: {
          imsg = _MassQuoteMessage;
          MassQuoteMessage o = (MassQuoteMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64022: {
          imsg = _RiskResponseMessage;
          RiskResponseMessage o = (RiskResponseMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61971: {
          imsg = _TradeCaptureAckMessage;
          TradeCaptureAckMessage o = (TradeCaptureAckMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61666: {
          imsg = _DropCopyMessage;
          DropCopyMessage o = (DropCopyMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61668: {
          imsg = _OrderCancelRejectedMessage;
          OrderCancelRejectedMessage o = (OrderCancelRejectedMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 64021: {
          imsg = _LockUserMessage;
          LockUserMessage o = (LockUserMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61972: {
          imsg = _OrderTimeoutMessage;
          OrderTimeoutMessage o = (OrderTimeoutMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61958: {
          imsg = _RejectQuoteRequestMessage;
          RejectQuoteRequestMessage o = (RejectQuoteRequestMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61969: {
          imsg = _RejectOrderMessage;
          RejectOrderMessage o = (RejectOrderMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
        case 61959: {
          imsg = _CancelQuoteMessage;
          CancelQuoteMessage o = (CancelQuoteMessage) imsg;
          o.deserializeZeroGC(pbuffer);
        } break;
      }
      // The return sits inside the try, so only failures during deserializeZeroGC reach the catch;
      // an unknown code returns normally with null.
      return imsg;
    } catch (Exception e) {
      // The message text does not include msgType. The type involved has to be recovered from the
      // caller's context or from the cause's stack trace.
      throw new RuntimeException("Error deserializing message", e);
    }
  }

  /**
   * Relies on getMsgType returning the same code that recycleZeroGCInstance used to pick the
   * object. It switches on that code, casts to the concrete class and calls the matching handle
   * overload. A code with no case is silently ignored, and a null imsg throws
   * NullPointerException. The handler receives the shared instance, so it sees valid contents only
   * until the next decode of the same type.
   */
  public void dispatch(IMessage imsg, IMessageHandler handler) {
    // If an object's getMsgType returned a code mapped to a different class, the cast in that case
    // would throw ClassCastException; the mapping here mirrors the one in recycleZeroGCInstance.
    switch(imsg.getMsgType()){
      case 45209: {
        // The cast is what selects the overload: Java chooses among handle methods by static type
        // at compile time. Without the cast, the call would resolve to whatever overload accepts
        // IMessage.
        MktDataMessage msg = (MktDataMessage) imsg;
        // Runs synchronously, so once handle returns, the caller is free to decode the next
        // message of this type into the same object.
        handler.handle(msg);
        break;
      }
      case 61968: {
        NewOrderMessage msg = (NewOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 53329: {
        BatchUnregisterMessage msg = (BatchUnregisterMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 53328: {
        BatchRegisterMessage msg = (BatchRegisterMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64016: {
        ConnectResponseMessage msg = (ConnectResponseMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61955: {
        RequestSnapshotMessage msg = (RequestSnapshotMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 40981: {
        HeartbeatMessage msg = (HeartbeatMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 40980: {
        ImHereMessage msg = (ImHereMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 40979: {
        RuThereMessage msg = (RuThereMessage) imsg;
        handler.handle(msg);
        break;
      }
      // Zero routes to the VersionMessage overload, mirroring case 0 in recycleZeroGCInstance.
      case 0: {
        VersionMessage msg = (VersionMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64001: {
        ClientConnectMessage msg = (ClientConnectMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61669: {
        OrderDoneMessage msg = (OrderDoneMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64020: {
        LockResponseMessage msg = (LockResponseMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64007: {
        SubscriptionEventMessage msg = (SubscriptionEventMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64002: {
        ClientDisconnectMessage msg = (ClientDisconnectMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61639: {
        DateRolloverMessage msg = (DateRolloverMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61676: {
        ModifyOrderMessage msg = (ModifyOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61674: {
        CancelOrderMessage msg = (CancelOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61673: {
        SubmitOrderMessage msg = (SubmitOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61672: {
        OrderSubmittedMessage msg = (OrderSubmittedMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 53313: {
        LastSequenceIDMessage msg = (LastSequenceIDMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61970: {
        AcceptOrderMessage msg = (AcceptOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64009: {
        InsertLogMessage msg = (InsertLogMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61957: {
        QuoteRequestMessage msg = (QuoteRequestMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64004: {
        UnsubscribeMessage msg = (UnsubscribeMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61675: {
        CancelAllOrderMessage msg = (CancelAllOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64005: {
        UnsubscribeAllMessage msg = (UnsubscribeAllMessage) imsg;
        handler.handle(msg);
        break;
      }
      // JSON payload types go through their own handle overloads like any other message; dispatch
      // does nothing special for them.
      case 61973: {
        JsonFromServer msg = (JsonFromServer) imsg;
        handler.handle(msg);
        break;
      }
      case 53312: {
        ReplayMessage msg = (ReplayMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61974: {
        JsonFromClient msg = (JsonFromClient) imsg;
        handler.handle(msg);
        break;
      }
      case 64017: {
        TestMessage msg = (TestMessage) imsg;
        handler.handle(msg);
        break;
      }
      // Same code, 521, as the MassQuoteAckMessage case in recycleZeroGCInstance; the two switches
      // must agree on every code.
      case 521: {
        MassQuoteAckMessage msg = (MassQuoteAckMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 53330: {
        BatchesCompletedMessage msg = (BatchesCompletedMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64019: {
        TradeLimitDataMessage msg = (TradeLimitDataMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61667: {
        TradeCaptureMessage msg = (TradeCaptureMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 53314: {
        ReplayDoneMessage msg = (ReplayDoneMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61638: {
        EventReportMessage msg = (EventReportMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64003: {
        SubscribeMessage msg = (SubscribeMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64006: {
        ConfigMessage msg = (ConfigMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61671: {
        OrderRejectedMessage msg = (OrderRejectedMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61677: {
        OrderReceivedMessage msg = (OrderReceivedMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61670: {
        OrderCanceledMessage msg = (OrderCanceledMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61960: {
        MassQuoteMessage msg = (MassQuoteMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64022: {
        RiskResponseMessage msg = (RiskResponseMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61971: {
        TradeCaptureAckMessage msg = (TradeCaptureAckMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61666: {
        DropCopyMessage msg = (DropCopyMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61668: {
        OrderCancelRejectedMessage msg = (OrderCancelRejectedMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 64021: {
        LockUserMessage msg = (LockUserMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61972: {
        OrderTimeoutMessage msg = (OrderTimeoutMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61958: {
        RejectQuoteRequestMessage msg = (RejectQuoteRequestMessage) imsg;
        handler.handle(msg);
        break;
      }
      case 61969: {
        RejectOrderMessage msg = (RejectOrderMessage) imsg;
        handler.handle(msg);
        break;
      }
      // Last case. Any other code falls out of the switch with no call to the handler and no
      // error, so a type added only to recycleZeroGCInstance is decoded but never handled.
      case 61959: {
        CancelQuoteMessage msg = (CancelQuoteMessage) imsg;
        handler.handle(msg);
        break;
      }
    }
  }
}
