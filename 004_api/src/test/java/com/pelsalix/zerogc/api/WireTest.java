package com.pelsalix.zerogc.api;

import static org.junit.Assert.*;

import com.pelsalix.api.MFDecimal;
import com.pelsalix.api.ProtoByteBuffer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The zerogc codec against com.pelsalix.api's: the same bytes both ways, and the framing. */
public class WireTest {
    private int n;

    /** An api instance with every public field set, every third MFFloat/MFDecimal to NA or NDA. */
    private Object fill(Class<?> c) throws Exception {
        n++;
        if (c == String.class) return "s" + n + "\u00e9";
        if (c == int.class) return n;
        if (c == long.class) return -((long) n << 35);
        if (c == short.class) return (short) n;
        if (c == byte.class) return (byte) n;
        if (c == boolean.class) return true;
        if (c == com.pelsalix.api.MFFloat.class)
            return n % 3 == 0 ? com.pelsalix.api.MFFloat.NA : com.pelsalix.api.MFFloat.valueOf("-" + n + ".125");
        if (c == MFDecimal.class) return n % 3 == 0 ? MFDecimal.NDA : MFDecimal.valueOf(n + ".5");
        if (c.isEnum()) return c.getEnumConstants()[n % c.getEnumConstants().length];
        if (c.isArray()) {
            Object a = Array.newInstance(c.getComponentType(), 2);
            for (int i = 0; i < 2; i++) Array.set(a, i, fill(c.getComponentType()));
            return a;
        }
        Object o = c.getDeclaredConstructor().newInstance();
        for (Field f : c.getFields()) {
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) f.set(o, fill(f.getType()));
        }
        return o;
    }

    /**
     * Each named message, filled and encoded by the api, decodes in zerogc to the same fields and
     * reads its whole body; zerogc encodes it back to the same bytes.
     */
    private void crossFlavour(String... names) throws Exception {
        Protocol zp = new Protocol();
        for (String name : names) {
            com.pelsalix.api.IMessage m = (com.pelsalix.api.IMessage) fill(Class.forName("com.pelsalix.api." + name));
            ProtoByteBuffer ab = new ProtoByteBuffer(1 << 16, false);
            assertTrue(com.pelsalix.api.Protocol.serialize(m, ab));
            ab.flip();
            byte[] sent = new byte[ab.remaining()];
            ab.byteBuffer.get(sent);

            ZeroGCProtoByteBuffer zb = new ZeroGCProtoByteBuffer(1 << 16, true);
            zb.byteBuffer.put(sent);
            zb.flip();
            assertTrue(zb.readMessageHeader());
            IMessage z = zp.recycleZeroGCInstance(zb.msgType, zb);
            assertEquals(m.toString(), z.toString());
            assertEquals(name + " body length", 0, zb.remaining());

            zp.serialize(z, zb);
            zb.flip();
            byte[] back = new byte[zb.remaining()];
            zb.byteBuffer.get(back);
            assertArrayEquals(name, sent, back);
        }
    }

    @Test
    public void sessionMessages() throws Exception {
        crossFlavour("VersionMessage", "ClientConnectMessage", "ConnectResponseMessage", "ClientDisconnectMessage",
                "RuThereMessage", "ImHereMessage", "ConfigMessage", "InsertLogMessage", "TestMessage",
                "ReplayMessage", "LastSequenceIDMessage", "ReplayDoneMessage", "EventReportMessage",
                "DateRolloverMessage");
    }

    @Test
    public void marketDataMessages() throws Exception {
        crossFlavour("HeartbeatMessage", "MktDataMessage", "SubscribeMessage", "UnsubscribeMessage",
                "UnsubscribeAllMessage", "SubscriptionEventMessage", "BatchRegisterMessage", "BatchUnregisterMessage",
                "BatchesCompletedMessage", "RequestSnapshotMessage");
    }

    @Test
    public void orderMessages() throws Exception {
        crossFlavour("SubmitOrderMessage", "ModifyOrderMessage", "CancelOrderMessage", "CancelAllOrderMessage",
                "OrderReceivedMessage", "OrderSubmittedMessage", "OrderRejectedMessage", "OrderCanceledMessage",
                "OrderDoneMessage", "OrderCancelRejectedMessage", "TradeCaptureMessage", "DropCopyMessage");
    }

    @Test
    public void makerMessages() throws Exception {
        crossFlavour("QuoteRequestMessage", "RejectQuoteRequestMessage", "CancelQuoteMessage", "MassQuoteMessage",
                "MassQuoteAckMessage", "NewOrderMessage", "AcceptOrderMessage", "RejectOrderMessage",
                "TradeCaptureAckMessage", "OrderTimeoutMessage", "JsonFromServer", "JsonFromClient");
    }

    @Test
    public void adminMessages() throws Exception {
        crossFlavour("LockUserMessage", "LockResponseMessage", "TradeLimitDataMessage", "RiskResponseMessage");
    }

    @Test
    public void partialFrameIsNotConsumedUntilComplete() {
        LockUserMessage m = new LockUserMessage();
        m.contents = new LockUser(new MFString("r1"), true, new MFString("tr\u00e4der"));
        ZeroGCProtoByteBuffer out = new ZeroGCProtoByteBuffer(256, false);
        m.serialize(out);
        out.flip();
        byte[] frame = new byte[out.remaining()];
        out.byteBuffer.get(frame);

        Protocol zp = new Protocol();
        ZeroGCProtoByteBuffer in = new ZeroGCProtoByteBuffer(256, true);
        for (int cut : new int[] {5, frame.length - 1}) {
            in.byteBuffer.put(frame, 0, cut);
            in.flip();
            assertFalse(in.readMessageHeader());
            assertEquals(0, in.position());
            in.compact();
            in.byteBuffer.put(frame, cut, frame.length - cut);
            in.flip();
            assertTrue(in.readMessageHeader());
            assertEquals(m.toString(), zp.recycleZeroGCInstance(in.msgType, in).toString());
            in.compact();
            assertEquals(0, in.position());
        }
    }
}
