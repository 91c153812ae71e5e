/*
 * Payload for cancelling quotes on a feed and market. It holds two ints, the quote request ID and
 * quote ID as strings, the cancel type as one byte and a client timestamp. It has no header of its
 * own, because CancelQuoteMessage frames it as code 61959. Both directions use the same field
 * order.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class CancelQuote implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public MFString quoteReqID;
    public MFString quoteID;
    /**
     * type defaults to CANCEL_ALL_QUOTES, so a default-constructed quote serializes with that
     * type's byte.
     */
    public QuoteCancelType type = QuoteCancelType.CANCEL_ALL_QUOTES;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        return -1;
    }

    public CancelQuote() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        if (this.quoteReqID == null) this.quoteReqID = new MFString();
        buf.getMFString(this.quoteReqID);
        if (this.quoteID == null) this.quoteID = new MFString();
        buf.getMFString(this.quoteID);
        // The type is rebuilt from its byte with QuoteCancelType.get, which reverses the type.val
        // byte that serialize writes.
        this.type = QuoteCancelType.get(buf.getByte());
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putMFString(this.quoteReqID);
        buf.putMFString(this.quoteID);
        // The cancel type goes on the wire as its single val byte, between quoteID and the
        // timestamp.
        buf.putByte(this.type.val);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<CancelQuote ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("quoteID=");
        wr.write(this.quoteID);
        wr.newfield();
        wr.write_raw("type=");
        // String.valueOf prints "null" for an unset type instead of throwing.
        wr.write_raw(String.valueOf(this.type));
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
