/*
 * Turns message objects into framed bytes in a ProtoByteBuffer and back, and hands decoded
 * messages to an IMessageHandler. When reading, the caller first consumes a frame header with
 * readMessageHeader and passes msgType to create. create picks the message class for that code and
 * lets it read the body from the current position. The result then goes to dispatch, which casts
 * it and calls the matching handle overload. When writing, serialize lets the message emit its own
 * header, body and back-filled length. The codes in create and dispatch must agree with each other
 * and with the ID constant each message class writes.
 */
package com.pelsalix.api;

import java.nio.BufferOverflowException;

/** Decodes, encodes and routes the messages of the wire protocol. */
public class Protocol {

    public static String getSignature() {
        return "c622d22c9a1d9f1698e94a287f643c13";
    }

    /** Writes one framed message; false, with the buffer as it was, when the frame does not fit. */
    public static boolean serialize(IMessage msg, ProtoByteBuffer buffer) {
        // The frame start is saved so that a frame cut short by overflow can be discarded by
        // moving the position back. The next put then overwrites the stale bytes.
        final int start = buffer.position();
        try {
            // The message writes its header, body and length itself. A put past the capacity
            // throws BufferOverflowException partway through, after the header has already gone
            // out with its length still zero.
            msg.serialize(buffer);
            return true;
        } catch (BufferOverflowException e) {
            // Rewinding leaves the buffer holding only whole frames. A reader never meets a header
            // whose zero length placeholder was never filled in.
            buffer.byteBuffer.position(start);
            return false;
        }
    }

    /** Decodes the body of the message whose header was just read; null for an unknown type. */
    public static IMessage create(int msgType, ProtoByteBuffer buffer) {
        final IMessage msg;
        // Each case maps a header type code to a fresh message object. For example, type 61957
        // yields a QuoteRequestMessage, whose deserialize reads a QuoteRequest body. The body is
        // read from the current position, so the header must already have been consumed.
        switch (msgType) {
            case 0: msg = new VersionMessage(); break;
            case 521: msg = new MassQuoteAckMessage(); break;
            case 40979: msg = new RuThereMessage(); break;
            case 40980: msg = new ImHereMessage(); break;
            case 40981: msg = new HeartbeatMessage(); break;
            case 45209: msg = new MktDataMessage(); break;
            case 53312: msg = new ReplayMessage(); break;
            case 53313: msg = new LastSequenceIDMessage(); break;
            case 53314: msg = new ReplayDoneMessage(); break;
            case 53328: msg = new BatchRegisterMessage(); break;
            case 53329: msg = new BatchUnregisterMessage(); break;
            case 53330: msg = new BatchesCompletedMessage(); break;
            case 61638: msg = new EventReportMessage(); break;
            case 61639: msg = new DateRolloverMessage(); break;
            case 61666: msg = new DropCopyMessage(); break;
            case 61667: msg = new TradeCaptureMessage(); break;
            case 61668: msg = new OrderCancelRejectedMessage(); break;
            case 61669: msg = new OrderDoneMessage(); break;
            case 61670: msg = new OrderCanceledMessage(); break;
            case 61671: msg = new OrderRejectedMessage(); break;
            case 61672: msg = new OrderSubmittedMessage(); break;
            case 61673: msg = new SubmitOrderMessage(); break;
            case 61674: msg = new CancelOrderMessage(); break;
            case 61675: msg = new CancelAllOrderMessage(); break;
            case 61676: msg = new ModifyOrderMessage(); break;
            case 61677: msg = new OrderReceivedMessage(); break;
            case 61955: msg = new RequestSnapshotMessage(); break;
            case 61957: msg = new QuoteRequestMessage(); break;
            case 61958: msg = new RejectQuoteRequestMessage(); break;
            case 61959: msg = new CancelQuoteMessage(); break;
            case 61960: msg = new MassQuoteMessage(); break;
            case 61968: msg = new NewOrderMessage(); break;
            case 61969: msg = new RejectOrderMessage(); break;
            case 61970: msg = new AcceptOrderMessage(); break;
            case 61971: msg = new TradeCaptureAckMessage(); break;
            case 61972: msg = new OrderTimeoutMessage(); break;
            case 61973: msg = new JsonFromServer(); break;
            case 61974: msg = new JsonFromClient(); break;
            case 64001: msg = new ClientConnectMessage(); break;
            case 64002: msg = new ClientDisconnectMessage(); break;
            case 64003: msg = new SubscribeMessage(); break;
            case 64004: msg = new UnsubscribeMessage(); break;
            case 64005: msg = new UnsubscribeAllMessage(); break;
            case 64006: msg = new ConfigMessage(); break;
            case 64007: msg = new SubscriptionEventMessage(); break;
            case 64009: msg = new InsertLogMessage(); break;
            case 64016: msg = new ConnectResponseMessage(); break;
            case 64017: msg = new TestMessage(); break;
            case 64019: msg = new TradeLimitDataMessage(); break;
            case 64020: msg = new LockResponseMessage(); break;
            case 64021: msg = new LockUserMessage(); break;
            case 64022: msg = new RiskResponseMessage(); break;
            // An unknown type returns null before any body byte is read. The position still sits
            // at the start of that body, and the caller has to move past msgLen bytes to reach the
            // next frame.
            default: return null;
        }
        // A runtime failure while reading the body is wrapped with a message naming the step,
        // keeping the original as its cause. An example is BufferUnderflowException when the
        // fields run past the limit. The buffer position is left wherever the read stopped.
        try {
            msg.deserialize(buffer);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error deserializing message", e);
        }
        return msg;
    }

    /** Hands the message to the handle overload of its type. */
    public static void dispatch(IMessage msg, IMessageHandler handler) {
        // The overload is chosen by the value getMsgType returns, not by the object's class. A
        // message whose code has no case gets no handler call at all. This includes the body
        // classes, which return -1.
        switch (msg.getMsgType()) {
            case 0: handler.handle((VersionMessage) msg); break;
            case 521: handler.handle((MassQuoteAckMessage) msg); break;
            case 40979: handler.handle((RuThereMessage) msg); break;
            case 40980: handler.handle((ImHereMessage) msg); break;
            case 40981: handler.handle((HeartbeatMessage) msg); break;
            case 45209: handler.handle((MktDataMessage) msg); break;
            case 53312: handler.handle((ReplayMessage) msg); break;
            case 53313: handler.handle((LastSequenceIDMessage) msg); break;
            case 53314: handler.handle((ReplayDoneMessage) msg); break;
            case 53328: handler.handle((BatchRegisterMessage) msg); break;
            case 53329: handler.handle((BatchUnregisterMessage) msg); break;
            case 53330: handler.handle((BatchesCompletedMessage) msg); break;
            case 61638: handler.handle((EventReportMessage) msg); break;
            case 61639: handler.handle((DateRolloverMessage) msg); break;
            case 61666: handler.handle((DropCopyMessage) msg); break;
            case 61667: handler.handle((TradeCaptureMessage) msg); break;
            case 61668: handler.handle((OrderCancelRejectedMessage) msg); break;
            case 61669: handler.handle((OrderDoneMessage) msg); break;
            case 61670: handler.handle((OrderCanceledMessage) msg); break;
            case 61671: handler.handle((OrderRejectedMessage) msg); break;
            case 61672: handler.handle((OrderSubmittedMessage) msg); break;
            case 61673: handler.handle((SubmitOrderMessage) msg); break;
            case 61674: handler.handle((CancelOrderMessage) msg); break;
            case 61675: handler.handle((CancelAllOrderMessage) msg); break;
            case 61676: handler.handle((ModifyOrderMessage) msg); break;
            case 61677: handler.handle((OrderReceivedMessage) msg); break;
            case 61955: handler.handle((RequestSnapshotMessage) msg); break;
            case 61957: handler.handle((QuoteRequestMessage) msg); break;
            case 61958: handler.handle((RejectQuoteRequestMessage) msg); break;
            case 61959: handler.handle((CancelQuoteMessage) msg); break;
            case 61960: handler.handle((MassQuoteMessage) msg); break;
            case 61968: handler.handle((NewOrderMessage) msg); break;
            case 61969: handler.handle((RejectOrderMessage) msg); break;
            case 61970: handler.handle((AcceptOrderMessage) msg); break;
            case 61971: handler.handle((TradeCaptureAckMessage) msg); break;
            case 61972: handler.handle((OrderTimeoutMessage) msg); break;
            case 61973: handler.handle((JsonFromServer) msg); break;
            case 61974: handler.handle((JsonFromClient) msg); break;
            case 64001: handler.handle((ClientConnectMessage) msg); break;
            case 64002: handler.handle((ClientDisconnectMessage) msg); break;
            case 64003: handler.handle((SubscribeMessage) msg); break;
            case 64004: handler.handle((UnsubscribeMessage) msg); break;
            case 64005: handler.handle((UnsubscribeAllMessage) msg); break;
            case 64006: handler.handle((ConfigMessage) msg); break;
            case 64007: handler.handle((SubscriptionEventMessage) msg); break;
            case 64009: handler.handle((InsertLogMessage) msg); break;
            case 64016: handler.handle((ConnectResponseMessage) msg); break;
            case 64017: handler.handle((TestMessage) msg); break;
            case 64019: handler.handle((TradeLimitDataMessage) msg); break;
            case 64020: handler.handle((LockResponseMessage) msg); break;
            case 64021: handler.handle((LockUserMessage) msg); break;
            case 64022: handler.handle((RiskResponseMessage) msg); break;
            default: break;
        }
    }
}
