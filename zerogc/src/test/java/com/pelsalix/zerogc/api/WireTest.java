/*
 * Tests that the zerogc codec and the com.pelsalix.api codec agree on the wire. fill builds api
 * messages by reflection, bytes encodes them with the api Protocol, and crossFlavour decodes them
 * with the zerogc Protocol, compares them as text and re-encodes them, expecting identical bytes.
 * decode gives each call its own zerogc instance, so the later tests can check equals, hashCode,
 * compareTo and deepCopy on separately decoded copies. One test feeds a frame in two pieces to
 * check that readMessageHeader consumes nothing until the frame is complete.
 */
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
    /**
     * Counter bumped on every fill call, nested ones included, so each filled value differs from
     * the others while the sequence stays repeatable.
     */
    private int n;

    /** An api instance with every public field set, every third MFFloat/MFDecimal to NA or NDA. */
    private Object fill(Class<?> c) throws Exception {
        // Incrementing first gives each array element and field its own n: n=3 yields MFFloat.NA
        // and n=4 yields "-4.125".
        n++;
        // The trailing character is outside ASCII, so both codecs must agree on encoding non-ASCII
        // text.
        if (c == String.class) return "s" + n + "\u00e9";
        if (c == int.class) return n;
        // Shifting by 35 pushes the value past int range: n=1 gives -34359738368, so a codec that
        // truncates to 32 bits would fail.
        if (c == long.class) return -((long) n << 35);
        if (c == short.class) return (short) n;
        if (c == byte.class) return (byte) n;
        if (c == boolean.class) return true;
        if (c == com.pelsalix.api.MFFloat.class)
            return n % 3 == 0 ? com.pelsalix.api.MFFloat.NA : com.pelsalix.api.MFFloat.valueOf("-" + n + ".125");
        if (c == MFDecimal.class) return n % 3 == 0 ? MFDecimal.NDA : MFDecimal.valueOf(n + ".5");
        // The constant is chosen by n modulo the constant count: n=7 with three constants picks
        // index 1.
        if (c.isEnum()) return c.getEnumConstants()[n % c.getEnumConstants().length];
        if (c.isArray()) {
            // Arrays always get two elements, which lets the compareTo tests truncate a list to
            // one element and compare.
            Object a = Array.newInstance(c.getComponentType(), 2);
            for (int i = 0; i < 2; i++) Array.set(a, i, fill(c.getComponentType()));
            return a;
        }
        // Any other type needs a no-arg constructor, and its public fields, inherited ones
        // included, are filled recursively.
        Object o = c.getDeclaredConstructor().newInstance();
        for (Field f : c.getFields()) {
            // The mask skips any field that is static or final.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) f.set(o, fill(f.getType()));
        }
        return o;
    }

    /**
     * Each named message, filled and encoded by the api, decodes in zerogc to the same fields and
     * reads its whole body; zerogc encodes it back to the same bytes.
     */
    private void crossFlavour(String... names) throws Exception {
        // zp is shared by every name in the loop.
        Protocol zp = new Protocol();
        for (String name : names) {
            com.pelsalix.api.IMessage m = (com.pelsalix.api.IMessage) fill(Class.forName("com.pelsalix.api." + name));
            byte[] sent = bytes(m);

            // Every message must fit in 1 << 16 bytes.
            ZeroGCProtoByteBuffer zb = new ZeroGCProtoByteBuffer(1 << 16, true);
            zb.byteBuffer.put(sent);
            zb.flip();
            // A complete frame must parse, which sets msgType for the lookup below.
            assertTrue(zb.readMessageHeader());
            IMessage z = zp.recycleZeroGCInstance(zb.msgType, zb);
            // The api and zerogc classes differ, so they are compared through their toString text.
            assertEquals(m.toString(), z.toString());
            // Nothing left means the decoder read exactly the body the api wrote, no less and no
            // more.
            assertEquals(name + " body length", 0, zb.remaining());

            // The re-encoded bytes written into zb must match sent exactly, framing included.
            zp.serialize(z, zb);
            zb.flip();
            byte[] back = new byte[zb.remaining()];
            zb.byteBuffer.get(back);
            assertArrayEquals(name, sent, back);
        }
    }

    /** The api's bytes for the named message, filled as in crossFlavour. */
    private byte[] encoded(String name) throws Exception {
        return bytes((com.pelsalix.api.IMessage) fill(Class.forName("com.pelsalix.api." + name)));
    }

    private static byte[] bytes(com.pelsalix.api.IMessage m) {
        ProtoByteBuffer ab = new ProtoByteBuffer(1 << 16, false);
        // Serialization reports success as a boolean, and the test fails if it returns false.
        assertTrue(com.pelsalix.api.Protocol.serialize(m, ab));
        ab.flip();
        byte[] sent = new byte[ab.remaining()];
        ab.byteBuffer.get(sent);
        return sent;
    }

    /** A zerogc instance of its own, decoded from the bytes by a fresh Protocol. */
    private static <T> T decode(Class<T> c, byte[] sent) {
        ZeroGCProtoByteBuffer zb = new ZeroGCProtoByteBuffer(1 << 16, true);
        zb.byteBuffer.put(sent);
        zb.flip();
        assertTrue(zb.readMessageHeader());
        // cast throws if msgType maps to a class other than c.
        return c.cast(new Protocol().recycleZeroGCInstance(zb.msgType, zb));
    }

    @Test
    public void sessionMessages() throws Exception {
        // Each name must resolve to a class in com.pelsalix.api that implements IMessage and has a
        // no-arg constructor.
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
        // The non-ASCII character makes the string's byte length differ from its character count.
        m.contents = new LockUser(new MFString("r1"), true, new MFString("tr\u00e4der"));
        ZeroGCProtoByteBuffer out = new ZeroGCProtoByteBuffer(256, false);
        m.serialize(out);
        out.flip();
        byte[] frame = new byte[out.remaining()];
        out.byteBuffer.get(frame);

        Protocol zp = new Protocol();
        ZeroGCProtoByteBuffer in = new ZeroGCProtoByteBuffer(256, true);
        // Two cuts are tried: one just past the start of the frame, and one that holds back only
        // the final byte.
        for (int cut : new int[] {5, frame.length - 1}) {
            in.byteBuffer.put(frame, 0, cut);
            in.flip();
            // An incomplete frame must report false and leave the position at 0, so none of it is
            // consumed.
            assertFalse(in.readMessageHeader());
            assertEquals(0, in.position());
            // compact moves the unread partial frame to the start, so the rest can be appended
            // after it.
            in.compact();
            in.byteBuffer.put(frame, cut, frame.length - cut);
            in.flip();
            assertTrue(in.readMessageHeader());
            assertEquals(m.toString(), zp.recycleZeroGCInstance(in.msgType, in).toString());
            in.compact();
            // After the decode and compact, the position must be back at 0, which shows the frame
            // was used up exactly.
            assertEquals(0, in.position());
        }
    }

    @Test
    public void equalsAndHashCodeTreatSeparatelyDecodedValuesAsEqualAndAreSymmetric() throws Exception {
        byte[] b = encoded("ConfigMessage");
        // Each decode builds its own instance, so this checks value equality rather than identity.
        assertEquals(decode(ConfigMessage.class, b), decode(ConfigMessage.class, b));
        b = encoded("MassQuoteMessage");
        assertEquals(decode(MassQuoteMessage.class, b).contents.quotes[0], decode(MassQuoteMessage.class, b).contents.quotes[0]);
        b = encoded("NewOrderMessage");
        assertEquals(decode(NewOrderMessage.class, b).contents, decode(NewOrderMessage.class, b).contents);
        b = encoded("QuoteRequestMessage");
        assertEquals(decode(QuoteRequestMessage.class, b).contents, decode(QuoteRequestMessage.class, b).contents);
        b = encoded("RejectOrderMessage");
        assertEquals(decode(RejectOrderMessage.class, b).contents, decode(RejectOrderMessage.class, b).contents);
        b = encoded("AcceptOrderMessage");
        assertEquals(decode(AcceptOrderMessage.class, b).contents, decode(AcceptOrderMessage.class, b).contents);

        MassQuoteAckMessage ackMsg = decode(MassQuoteAckMessage.class, encoded("MassQuoteAckMessage"));
        MassQuoteAck a = ackMsg.contents;
        // blank copies a's fields but puts null in three of them, so equals must see those fields
        // as different.
        MassQuoteAck blank = new MassQuoteAck(a.feedID, a.marketID, null, a.status, null, a.timeHandler, a.timeApiServer, a.timeApiClient, null);
        assertFalse(blank.equals(a));
        assertFalse(new MassQuoteAckMessage().equals(ackMsg));
        // A default-constructed message hashes to 0 and must not equal a decoded one.
        assertEquals(0, new MassQuoteAckMessage().hashCode());
        assertFalse(new MassQuoteMessage().equals(decode(MassQuoteMessage.class, encoded("MassQuoteMessage"))));
        assertEquals(0, new MassQuoteMessage().hashCode());
    }

    @Test
    public void compareToOrdersListsOfDifferentLengths() throws Exception {
        byte[] b = encoded("ConfigMessage");
        ConfigMessage c = decode(ConfigMessage.class, b), shorter = decode(ConfigMessage.class, b);
        // fill made feedsList two long; cutting it to one must make the original compare greater.
        shorter.feedsList = java.util.Arrays.copyOf(shorter.feedsList, 1);
        assertTrue(c.compareTo(shorter) > 0);
        // An empty ConfigMessage must sort below a filled one.
        assertTrue(new ConfigMessage().compareTo(c) < 0);
        // A shorter marketList in the first feed must make that feed compare lower.
        shorter.feedsList[0].marketList = java.util.Arrays.copyOf(shorter.feedsList[0].marketList, 1);
        assertTrue(shorter.feedsList[0].compareTo(c.feedsList[0]) < 0);

        b = encoded("MassQuoteMessage");
        MFMassQuote q = decode(MassQuoteMessage.class, b).contents, fewer = decode(MassQuoteMessage.class, b).contents;
        fewer.quotes = java.util.Arrays.copyOf(fewer.quotes, 1);
        // A quote list cut to one element must compare lower than the full list of two.
        assertTrue(fewer.compareTo(q) < 0);

        b = encoded("MktDataMessage");
        MarketView v = decode(MktDataMessage.class, b).mvd, less = decode(MktDataMessage.class, b).mvd;
        less.mdEntryList = java.util.Arrays.copyOf(less.mdEntryList, 1);
        // An entry list cut to one element must compare lower than the full one, viewed here from
        // the longer side.
        assertTrue(v.compareTo(less) > 0);
    }

    @Test
    public void deepCopyFillsFreshOrShorterTargets() throws Exception {
        ConfigMessage c = decode(ConfigMessage.class, encoded("ConfigMessage")), cc = new ConfigMessage();
        // Each target starts from a no-arg constructor, so deepCopy must create every nested array
        // and value itself.
        cc.deepCopy(c);
        assertEquals(c, cc);

        MarketView v = decode(MktDataMessage.class, encoded("MktDataMessage")).mvd, vc = new MarketView();
        vc.deepCopy(v);
        assertEquals(v, vc);

        ConnectResponseMessage r = decode(ConnectResponseMessage.class, encoded("ConnectResponseMessage")), rc = new ConnectResponseMessage();
        rc.deepCopy(r);
        assertEquals(r, rc);

        MassQuoteAckMessage m = decode(MassQuoteAckMessage.class, encoded("MassQuoteAckMessage")), mc = new MassQuoteAckMessage();
        MassQuoteAck ac = new MassQuoteAck();
        // The contents type is copied on its own before the whole message, which covers both
        // levels of deepCopy.
        ac.deepCopy(m.contents);
        assertEquals(m.contents, ac);
        mc.deepCopy(m);
        assertEquals(m, mc);
    }
}
