/*
 * Round-trips message types through ProtoByteBuffer and Protocol. Each type is filled reflectively
 * with distinct values and serialized back to back into one buffer, then read header by header and
 * rebuilt with Protocol.create. A read matches when toString agrees and the body ends exactly
 * where the header's length said. Further tests cover sentinels and nulls, a frame that arrives in
 * two pieces, and a message too large for its buffer.
 */
package com.pelsalix.api;

import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ProtocolTest {
    /**
     * Counter bumped on every fill call, so each generated value differs; it starts at 0 in each
     * test's own instance.
     */
    private int n;

    /** An instance with every public field set, every third MFFloat/MFDecimal to NA or NDA. */
    private Object fill(Class<?> c) throws Exception {
        n++;
        // The added non-ASCII character means string encoding is exercised beyond plain ASCII.
        if (c == String.class) return "s" + n + "\u00e9";
        if (c == int.class) return n;
        // Shifting by 35 pushes the value past the int range and the minus sign makes it negative;
        // n = 1 gives -34359738368.
        if (c == long.class) return -((long)n << 35);
        if (c == short.class) return (short)n;
        if (c == byte.class) return (byte)n;
        if (c == boolean.class) return true;
        // At n = 3, 6, 9 and so on the sentinel is used instead of a parsed value, so both kinds
        // of value are covered.
        if (c == MFFloat.class) return n % 3 == 0 ? MFFloat.NA : MFFloat.valueOf("-" + n + ".125");
        if (c == MFDecimal.class) return n % 3 == 0 ? MFDecimal.NDA : MFDecimal.valueOf(n + ".5");
        if (c.isEnum()) return c.getEnumConstants()[n % c.getEnumConstants().length];
        if (c.isArray()) {
            Object a = Array.newInstance(c.getComponentType(), 2);
            for (int i = 0; i < 2; i++) Array.set(a, i, fill(c.getComponentType()));
            return a;
        }
        // Needs a public no-argument constructor. Static and final fields are skipped, which
        // leaves constants such as ID alone.
        Object o = c.getDeclaredConstructor().newInstance();
        for (Field f : c.getFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) f.set(o, fill(f.getType()));
        }
        return o;
    }

    /** Writes one filled message of each type back to back and reads them all back. */
    private void roundTrip(Class<?>... types) throws Exception {
        ProtoByteBuffer buf = new ProtoByteBuffer(1 << 16, false);
        List<IMessage> sent = new ArrayList<IMessage>();
        for (Class<?> t : types) {
            IMessage m = (IMessage)fill(t);
            assertTrue(Protocol.serialize(m, buf));
            sent.add(m);
        }
        buf.flip();
        for (IMessage m : sent) {
            assertTrue(buf.readMessageHeader());
            // end marks where this body should stop. The position check below catches a
            // deserialize that reads too few or too many bytes.
            int end = buf.position() + buf.msgLen;
            assertEquals(m.getMsgType(), buf.msgType);
            IMessage back = Protocol.create(buf.msgType, buf);
            assertEquals(m.toString(), back.toString());
            assertEquals(m.getClass() + " body length", end, buf.position());
        }
        // After the last message no further header may be found, so nothing extra was written.
        assertFalse(buf.readMessageHeader());
    }

    @Test
    public void sessionMessages() throws Exception {
        roundTrip(VersionMessage.class, ClientConnectMessage.class, ConnectResponseMessage.class,
                ClientDisconnectMessage.class, RuThereMessage.class, ImHereMessage.class, ConfigMessage.class,
                InsertLogMessage.class, TestMessage.class, ReplayMessage.class, LastSequenceIDMessage.class,
                ReplayDoneMessage.class, EventReportMessage.class, DateRolloverMessage.class);
    }

    @Test
    public void marketDataMessages() throws Exception {
        roundTrip(HeartbeatMessage.class, MktDataMessage.class, SubscribeMessage.class, UnsubscribeMessage.class,
                UnsubscribeAllMessage.class, SubscriptionEventMessage.class, BatchRegisterMessage.class,
                BatchUnregisterMessage.class, BatchesCompletedMessage.class, RequestSnapshotMessage.class);
    }

    @Test
    public void orderMessages() throws Exception {
        roundTrip(SubmitOrderMessage.class, ModifyOrderMessage.class, CancelOrderMessage.class,
                CancelAllOrderMessage.class, OrderReceivedMessage.class, OrderSubmittedMessage.class,
                OrderRejectedMessage.class, OrderCanceledMessage.class, OrderDoneMessage.class,
                OrderCancelRejectedMessage.class, TradeCaptureMessage.class, DropCopyMessage.class);
    }

    @Test
    public void makerMessages() throws Exception {
        roundTrip(QuoteRequestMessage.class, RejectQuoteRequestMessage.class, CancelQuoteMessage.class,
                MassQuoteMessage.class, MassQuoteAckMessage.class, NewOrderMessage.class, AcceptOrderMessage.class,
                RejectOrderMessage.class, TradeCaptureAckMessage.class, OrderTimeoutMessage.class,
                JsonFromServer.class, JsonFromClient.class);
    }

    @Test
    public void adminMessages() throws Exception {
        roundTrip(LockUserMessage.class, LockResponseMessage.class, TradeLimitDataMessage.class,
                RiskResponseMessage.class);
    }

    @Test
    public void sentinelsAndNullsReadBackAsSharedInstancesAndEmptyText() {
        TradeLimit tl = new TradeLimit();
        tl.nopAmount = MFDecimal.NDA;
        ProtoByteBuffer buf = new ProtoByteBuffer(256, true);
        // The limit is written without a frame and read back with deserialize directly. The
        // trailing MFFloat shows that decoding stopped exactly at the end of the limit.
        tl.serialize(buf);
        buf.putMFFloat(null);
        buf.flip();
        TradeLimit back = new TradeLimit();
        back.deserialize(buf);
        assertSame(MFDecimal.NDA, back.nopAmount);
        // dslAmount was null when sent and returns as the shared NA instance; the null limitID
        // returns as an empty string.
        assertSame(MFDecimal.NA, back.dslAmount);
        assertEquals("", back.limitID);
        assertSame(MFFloat.NA, buf.getMFFloat());
    }

    @Test
    public void frameSplitAcrossTwoReadsIsDecodedOnceComplete() throws Exception {
        ProtoByteBuffer out = new ProtoByteBuffer(1024, false);
        SubmitOrderMessage m = (SubmitOrderMessage)fill(SubmitOrderMessage.class);
        Protocol.serialize(m, out);
        out.flip();
        byte[] frame = new byte[out.remaining()];
        out.byteBuffer.get(frame);

        ProtoByteBuffer in = new ProtoByteBuffer(1024, true);
        // Cuts after 5 bytes and again one byte short of the end, so the frame is split both early
        // and late.
        for (int cut : new int[] {5, frame.length - 1}) {
            in.byteBuffer.put(frame, 0, cut);
            in.flip();
            // An incomplete frame is refused without consuming anything, which the position of 0
            // confirms.
            assertFalse(in.readMessageHeader());
            assertEquals(0, in.position());
            // compact keeps the unread prefix so that the rest of the frame can be appended after
            // it.
            in.compact();
            in.byteBuffer.put(frame, cut, frame.length - cut);
            in.flip();
            assertTrue(in.readMessageHeader());
            assertEquals(m.toString(), Protocol.create(in.msgType, in).toString());
            in.compact();
            // A position of 0 after compacting means the whole frame was consumed and nothing is
            // left over.
            assertEquals(0, in.position());
        }
    }

    @Test
    public void messageThatDoesNotFitIsRefusedAndLeavesBufferAsItWas() {
        ProtoByteBuffer buf = new ProtoByteBuffer(32, false);
        RuThereMessage small = new RuThereMessage();
        assertTrue(Protocol.serialize(small, buf));
        ClientConnectMessage big = new ClientConnectMessage();
        big.user = "someone-with-a-long-name";
        // The oversized connect request is refused, and the buffer keeps only the 20 bytes of the
        // first frame, so a failed write leaves no partial frame behind.
        assertFalse(Protocol.serialize(big, buf));
        assertEquals(20, buf.position());
    }
}
